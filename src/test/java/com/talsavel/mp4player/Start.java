package com.talsavel.mp4player;

import android.view.View;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Not a test: starts the app on the .mp4 files of a folder, as Android launches it, and prints
 * what the list screen shows. mvn -q test -Dtest=Start -Dvideos=DIR
 */
public class Start extends AppTest {

	@Test
	public void start() throws Exception {
		// The device's part: the media scanner's record of each file (storage is mounted).
		for (File file : new File(System.getProperty("videos")).getAbsoluteFile().listFiles())
			if (file.getName().endsWith(".mp4"))
				scan(file, duration(file), file.length(), file.lastModified() / 1000);
		VideoList list = list();
		for (int i = 0; rows(list).getAdapter() != null && i < rows(list).getCount(); i++) {
			View row = row(list, i);
			System.out.println(text(row, R.id.FilePath) + "  " + text(row, R.id.duration) + "  " + text(row, R.id.size));
		}
		if (ShadowToast.getLatestToast() != null)
			System.out.println(ShadowToast.getTextOfLatestToast());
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
