package com.talsavel.mp4player;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore.Video.Media;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Not a test: starts the app on the .mp4 files of a folder, as Android launches it, and prints
 * what the list screen shows. mvn -q test -Dtest=Start -Dvideos=DIR
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// The device's part: mounted storage, and the media scanner's record of each file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		for (File file : new File(System.getProperty("videos")).listFiles()) {
			String name = file.getName();
			if (!name.endsWith(".mp4"))
				continue;
			int ms = duration(file);
			ContentValues v = new ContentValues();
			v.put(Media.DISPLAY_NAME, name);
			v.put(Media.SIZE, file.length());
			v.put(Media.DURATION, ms);
			Uri uri = resolver.insert(Media.EXTERNAL_CONTENT_URI, v);
			v = new ContentValues();
			v.put(Media.DATA, file.getAbsolutePath());
			v.put(Media.TITLE, name.substring(0, name.length() - 4));
			v.put(Media.DATE_ADDED, file.lastModified() / 1000);
			resolver.update(uri, v, null, null);
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
		}
		VideoList list = Robolectric.buildActivity(VideoList.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView rows = (ListView) list.findViewById(R.id.listView1);
		for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			System.out.println(text(row, R.id.FilePath) + "  " + text(row, R.id.duration) + "  " + text(row, R.id.size));
		}
		if (ShadowToast.getLatestToast() != null)
			System.out.println(ShadowToast.getTextOfLatestToast());
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The movie's length from the mvhd box inside moov: duration / timescale, in ms. */
	static int duration(File file) throws IOException {
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			while (true) {
				long size = in.readInt() & 0xffffffffL;
				String type = new String(new byte[] { in.readByte(), in.readByte(), in.readByte(), in.readByte() }, "ISO-8859-1");
				long header = 8;
				if (size == 1) {
					size = in.readLong();
					header = 16;
				}
				if (type.equals("moov"))
					continue;
				if (type.equals("mvhd")) {
					boolean wide = in.readInt() >>> 24 == 1;
					in.skipBytes(wide ? 16 : 8);
					long timescale = in.readInt() & 0xffffffffL;
					long duration = wide ? in.readLong() : in.readInt() & 0xffffffffL;
					return (int) (duration * 1000 / timescale);
				}
				in.skip(size - header);
			}
		} finally {
			in.close();
		}
	}
}
