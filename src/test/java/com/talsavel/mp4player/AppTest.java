package com.talsavel.mp4player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore.Video.Media;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/** Starts the app as Android would, with the device's parts played by Robolectric. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static final String LONG = "gamma-6789012345678901234567890123456789012345678901234567890";
	ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
	List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();
	ActivityController<?> controller;

	/** Each test is a new launch: the app's statics start as in a new process. */
	@Before
	public void freshProcess() {
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		VideoList.sortBy = "TITLE";
		PlayerFragment.pause = PlayerFragment.playPaused = false;
		PlayerFragment.pasuePosition = 1;
	}

	@After
	public void closeCursors() {
		for (ActivityController<?> a : started)
			for (Cursor c : shadowOf(a.get()).getManagedCursors())
				c.close();
	}

	Uri video(String title, int ms, long bytes, int added) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), title + ".mp4");
		new FileOutputStream(file).close();
		Uri uri = scan(file, ms, bytes, added);
		ContentValues v = new ContentValues();
		v.put(Media.RESOLUTION, "640x360");
		resolver.update(uri, v, null, null);
		return uri;
	}

	/** What the media scanner records for a file, and the media player's knowledge of it. */
	Uri scan(File file, int ms, long bytes, long added) {
		ContentValues v = new ContentValues();
		v.put(Media.DISPLAY_NAME, file.getName());
		v.put(Media.DURATION, ms);
		v.put(Media.SIZE, bytes);
		Uri uri = resolver.insert(Media.EXTERNAL_CONTENT_URI, v);
		scanned(uri, file, added);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
		return uri;
	}

	void scanned(Uri uri, File file, long added) {
		ContentValues v = new ContentValues();
		v.put(Media.DATE_ADDED, added);
		v.put(Media.DATA, file.getPath());
		v.put(Media.TITLE, file.getName().replace(".mp4", ""));
		resolver.update(uri, v, null, null);
	}

	/** By title alpha, beta, LONG; by date beta, LONG, alpha; by length LONG, alpha, beta. */
	List<Uri> videos() throws Exception {
		List<Uri> uris = new ArrayList<Uri>();
		uris.add(video("alpha", 65000, 123456789, 3));
		uris.add(video("beta", 3725000, 5000000, 1));
		uris.add(video(LONG, 6000, 15728640, 2));
		return uris;
	}

	<T extends Activity> T start(Class<T> type, Intent intent) {
		controller = Robolectric.buildActivity(type, intent).setup();
		started.add(controller);
		idle(0);
		return type.cast(controller.get());
	}

	VideoList list() {
		return start(VideoList.class, null);
	}

	ListView rows(Activity a) {
		return (ListView) a.findViewById(R.id.listView1);
	}

	View row(VideoList a, int i) {
		return rows(a).getAdapter().getView(i, null, rows(a));
	}

	String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	String title(PlayerFragment p) {
		return p.titleOfVid.getText().toString();
	}

	/** Every text shown under v, one a line. */
	String texts(View v) {
		if (v instanceof TextView)
			return ((TextView) v).length() > 0 ? ((TextView) v).getText() + "\n" : "";
		String all = "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			all += texts(((ViewGroup) v).getChildAt(i));
		return all;
	}

	/** Clicks the view of the latest dialog that shows this text. */
	void click(String text) {
		ArrayList<View> found = new ArrayList<View>();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	int icon(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	PlayerFragment play(int row) throws Exception {
		videos();
		return tap(list(), row);
	}

	/** The player as a tap on a row of the list opens it, once its surface is there. */
	PlayerFragment tap(VideoList a, int row) {
		shadowOf(rows(a)).performItemClick(row);
		return player(shadowOf(a).getNextStartedActivity());
	}

	PlayerFragment player(Intent intent) {
		PlayerFragment p = start(PlayerFragment.class, intent);
		surfaceCreated(p);
		return p;
	}

	/** The device's part: the player's surface is made, as when it shows (again). */
	void surfaceCreated(PlayerFragment p) {
		for (SurfaceHolder.Callback c : shadowOf(p.surfaceView).getFakeSurfaceHolder().getCallbacks())
			c.surfaceCreated(p.surfaceHolder);
		idle(0);
	}

	void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** One finger from (x0, y0) to (x1, y1), still down. */
	void swipe(Activity a, float x0, float y0, float x1, float y1) {
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x0, y0));
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2));
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x1, y1));
	}

	/** An event with one pointer per (x, y) pair. */
	MotionEvent touch(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
