/*
 * Checks the player screen from outside, as a user and the device would drive it. Most tests seed
 * the media store through AppTest's helpers, open the list and tap a row. They then press the
 * player's views, send touch events, pick menu items or step its lifecycle. Afterwards they read
 * back the shadow media player, the views' texts and icons, the "settings" preferences and the
 * music stream volume. idle() moves the main looper's clock forward, so seconds of playback pass
 * without waiting. The three default videos sort by title as alpha, beta, LONG, so row 2 is the
 * 6-second LONG video.
 */
package com.talsavel.mp4player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class PlayerFragmentTest extends AppTest {

	/**
	 * Volume of the music stream, the stream that the volume swipe and mute are checked against.
	 */
	int volume(Context context) {
		return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	void setVolume(Context context, int volume) {
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
	}

	@Test
	public void playsWithCutTitleLengthTickingTimeAndPlayPause() throws Exception {
		// Set before playing, so the later check shows that starting playback leaves the volume at
		// 8.
		setVolume(RuntimeEnvironment.getApplication(), 8);
		// delta sorts between beta and LONG by title, so row 3 is LONG, and prev from it reaches
		// delta, whose 3605000 ms read as 01:00:05.
		video("delta", 3605000, 1000000, 4);
		PlayerFragment p = play(3);
		// LONG is longer than 50 characters, so the title is expected cut to its first 50 followed
		// by three dots.
		assertEquals(LONG.substring(0, 50) + "...", title(p));
		assertEquals("00:06", p.vidLenght.getText().toString());
		idle(1);
		String first = p.currentTime.getText().toString();
		idle(1);
		assertNotEquals(first, p.currentTime.getText().toString());
		// The clock shows the seek bar's progress in whole seconds; for example, a progress of
		// 2040 reads 00:02.
		assertEquals(String.format("00:%02d", p.seekBar.getProgress() / 1000), p.currentTime.getText().toString());
		assertTrue(p.seekBar.getProgress() >= 1000);
		p.playPauseVideo.performClick();
		assertFalse(p.mediaPlayer.isPlaying());
		assertEquals(R.drawable.play, icon(p.playPauseVideo));
		p.playPauseVideo.performClick();
		assertTrue(p.mediaPlayer.isPlaying());
		assertEquals(R.drawable.pause, icon(p.playPauseVideo));
		assertEquals(8, volume(p));
		p.prev.performClick();
		assertEquals("01:00:05", p.vidLenght.getText().toString());
	}

	@Test
	public void settingsTimeCountsDownAndFullscreenShowsTheStatusBar() throws Exception {
		videos();
		VideoList a = list();
		// Menu item 5 opens Settings, and the player opened after saving is expected to follow
		// both checked boxes.
		shadowOf(a).clickMenuItem(5);
		Settings settings = start(Settings.class, shadowOf(a).getNextStartedActivity());
		settings.time.setChecked(true);
		settings.fullscreen.setChecked(true);
		settings.findViewById(R.id.save).performClick();
		PlayerFragment p = tap(a, 2);
		idle(1);
		// With time on, the clock counts what is left of the 6-second LONG video: after one second
		// of idle it reads 00:04.
		assertEquals("00:04", p.currentTime.getText().toString());
		// Checking fullscreen is expected to leave FLAG_FULLSCREEN off, so the status bar stays
		// visible.
		assertEquals(0, p.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Test
	public void nextWrapsToTheFirstAndPreviousStopsThere() throws Exception {
		// Row 2 is LONG, the last by title: next wraps to alpha, and prev on alpha stays there and
		// keeps playing.
		PlayerFragment p = play(2);
		p.next.performClick();
		assertEquals("alpha", title(p));
		p.next.performClick();
		assertEquals("beta", title(p));
		p.prev.performClick();
		assertEquals("alpha", title(p));
		p.prev.performClick();
		assertEquals("alpha", title(p));
		assertTrue(p.path.endsWith("/alpha.mp4"));
		assertTrue(p.mediaPlayer.isPlaying());
	}

	@Test
	public void seekBarDragAndHorizontalSwipeMoveThePosition() throws Exception {
		PlayerFragment p = play(1);
		// Down, move and up at the bar's middle x seek there, so the 3725000 ms video should land
		// near 1862500 ms, within 200000.
		int x = p.seekBar.getWidth() / 2;
		p.seekBar.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, 10));
		p.seekBar.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x, 10));
		p.seekBar.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, 10));
		idle(0);
		int middle = p.mediaPlayer.getCurrentPosition();
		assertEquals(3725000 / 2, middle, 200000);
		assertTrue(p.mediaPlayer.isPlaying());
		// A 200-pixel drag to the right with the finger still down shows the seek text; the up
		// that follows moves playback at least 4000 ms past the middle.
		swipe(p, 100, 200, 300, 200);
		assertEquals(View.VISIBLE, p.seektext.getVisibility());
		p.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 300, 200));
		idle(0);
		assertTrue(p.mediaPlayer.getCurrentPosition() >= middle + 4000);
	}

	@Test
	public void verticalSwipeSetsVolumeOnTheRightAndBrightnessOnTheLeft() throws Exception {
		PlayerFragment p = play(1);
		setVolume(p, 5);
		// Both swipes go upward from three quarters to one quarter of the screen height. At three
		// quarters of the width the swipe raises the volume and the bar and its label show the new
		// value; at one quarter it sets the window brightness on a bar whose max is 10.
		int w = p.display.getWidth(), h = p.display.getHeight();
		swipe(p, w * 3 / 4, h * 3 / 4, w * 3 / 4, h / 4);
		assertTrue(volume(p) > 5);
		assertEquals(View.VISIBLE, p.vProgressBar.getVisibility());
		assertEquals(volume(p), p.vProgressBar.getProgress());
		assertEquals("" + volume(p), p.volumeText.getText().toString());
		// The up ends the volume gesture before the brightness swipe begins.
		p.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, w * 3 / 4, h / 4));
		swipe(p, w / 4, h * 3 / 4, w / 4, h / 4);
		assertTrue(p.getWindow().getAttributes().screenBrightness > 0);
		assertEquals(10, p.vProgressBar.getMax());
		assertEquals(View.VISIBLE, p.volumeText.getVisibility());
	}

	@Test
	public void pinchResizesThePictureAndFullAndNormalSetItsSize() throws Exception {
		PlayerFragment p = play(1);
		// Full screen and then normal screen leave the surface at half the video width, the base
		// that the pinch is measured from.
		p.fullScreen.performClick();
		assertEquals(View.VISIBLE, p.normalScreen.getVisibility());
		p.normalScreen.performClick();
		assertEquals(p.vidWidth / 2, p.surfaceView.getLayoutParams().width);
		p.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		// 0x100 puts pointer index 1 in the action's index bits, so this is the second finger
		// going down; the two fingers start 100 px apart.
		p.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 0x100, 100, 100, 200, 100));
		// Spreading the fingers to 200 px apart widens the surface by 15 px; bringing them to 60
		// px apart returns it to half width.
		p.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 100, 250, 100));
		assertEquals(p.vidWidth / 2 + 15, p.surfaceView.getLayoutParams().width);
		p.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 120, 100, 180, 100));
		assertEquals(p.vidWidth / 2, p.surfaceView.getLayoutParams().width);
		// Full screen again sets the surface height to the video's own height.
		p.fullScreen.performClick();
		assertEquals(p.vidheight, p.surfaceView.getLayoutParams().height);
	}

	@Test
	public void muteSavesTheVolumeAndAgainRestoresIt() throws Exception {
		PlayerFragment p = play(1);
		// The volume saved on mute is the one at that moment, 9; the pause and play in between
		// must neither restore it nor clear the mute.
		setVolume(p, 9);
		p.muteImg.performClick();
		p.playPauseVideo.performClick();
		p.playPauseVideo.performClick();
		assertEquals(0, volume(p));
		assertEquals(R.drawable.speaker_click, icon(p.muteImg));
		// The mute state is kept in the "settings" preferences under the key "mute".
		assertTrue(p.getSharedPreferences("settings", 0).getBoolean("mute", false));
		p.muteImg.performClick();
		assertEquals(9, volume(p));
		assertEquals(R.drawable.speaker, icon(p.muteImg));
	}

	@Test
	public void repeatDialogSavesLoopPlaylistWhichPlaysTheNextEntryAtTheEnd() throws Exception {
		PlayerFragment p = play(2);
		// The repeat button opens a dialog of choices; Loop Playlist is stored as 1 under
		// "repeating" and changes the icon.
		p.repeatImg.performClick();
		click("Loop Playlist");
		assertEquals(1, p.getSharedPreferences("settings", 0).getInt("repeating", 0));
		assertEquals(R.drawable.repeat_list, icon(p.repeatImg));
		// Six seconds take the 6-second LONG video to its end; with the playlist loop, the last
		// entry wraps to alpha, which plays.
		idle(6);
		assertEquals("alpha", title(p));
		assertTrue(p.mediaPlayer.isPlaying());
	}

	@Test
	public void atTheEndNoneStopsAndLoopCurrentPlaysItAgain() throws Exception {
		PlayerFragment p = play(2);
		// With no repeat choice, the end stops playback and shows the play icon; Loop Current then
		// starts the same file over, below 1 s.
		idle(6);
		assertFalse(p.mediaPlayer.isPlaying());
		assertEquals(R.drawable.play, icon(p.playPauseVideo));
		p.repeatImg.performClick();
		click("Loop Current Video");
		p.playPauseVideo.performClick();
		idle(6);
		assertTrue(p.mediaPlayer.isPlaying());
		assertTrue(p.mediaPlayer.getCurrentPosition() < 1000);
		assertTrue(p.path.endsWith(LONG + ".mp4"));
	}

	@Test
	public void infoShowsTitleSizeResolutionDurationFormatAndDate() throws Exception {
		PlayerFragment p = play(2);
		p.info.performClick();
		// LONG's 15728640 bytes read as 15.7 Mb, and its DATE_ADDED of 2 seconds is shown as the
		// date of 2000 ms in this format; the title here is not cut.
		assertEquals("Video Details\nTitle:  " + LONG + "\n\nSize: 15.7 Mb\n\nResolution: 640x360\n\nDuration:  00:06\n\nFormat: mp4\n\nDate: "
				+ new SimpleDateFormat("MMM dd,yyyy HH:mm").format(new Date(2000)) + "\n",
				texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
	}

	@Test
	public void playlistShowsThePlayingEntryApartAndPlaysATappedOne() throws Exception {
		PlayerFragment p = play(2);
		// The list button toggles the playlist between visible and invisible.
		p.gotoList.performClick();
		assertEquals(View.VISIBLE, p.lv.getVisibility());
		// Row 2 is the playing LONG video, so its text colour must differ from row 0's.
		TextView playing = (TextView) p.lv.getAdapter().getView(2, null, p.lv);
		TextView other = (TextView) p.lv.getAdapter().getView(0, null, p.lv);
		assertEquals(LONG, playing.getText().toString());
		assertNotEquals(other.getCurrentTextColor(), playing.getCurrentTextColor());
		p.gotoList.performClick();
		assertEquals(View.INVISIBLE, p.lv.getVisibility());
		p.gotoList.performClick();
		shadowOf(p.lv).performItemClick(1);
		assertEquals("beta", title(p));
		assertTrue(p.mediaPlayer.isPlaying());
	}

	@Test
	public void lockIgnoresTouchesMenuAndBackUntilUnlocked() throws Exception {
		PlayerFragment p = play(1);
		setVolume(p, 5);
		// Lock hides both bars and shows the lock layout, whose text is expected to be 0%, three
		// spaces and a 12-hour clock time.
		p.lockedImg.performClick();
		assertEquals(View.INVISIBLE, p.barLayout.getVisibility());
		assertEquals(View.INVISIBLE, p.titleBar.getVisibility());
		assertEquals(View.VISIBLE, p.lockLayout.getVisibility());
		assertTrue(p.lockedDeviceTime.getText().toString().matches("0%   \\d\\d:\\d\\d [AP]M"));
		int w = p.display.getWidth(), h = p.display.getHeight();
		// While the screen is locked, the volume swipe, the options menu and back are all ignored;
		// after unlock, the same swipe raises the volume and back finishes the player.
		swipe(p, w * 3 / 4, h * 3 / 4, w * 3 / 4, h / 4);
		assertEquals(5, volume(p));
		assertFalse(p.onPrepareOptionsMenu(null));
		p.onBackPressed();
		assertFalse(p.isFinishing());
		p.unLock.performClick();
		assertEquals(View.INVISIBLE, p.lockLayout.getVisibility());
		swipe(p, w * 3 / 4, h * 3 / 4, w * 3 / 4, h / 4);
		assertTrue(volume(p) > 5);
		p.onBackPressed();
		assertTrue(p.isFinishing());
		// Locked again, the lifecycle still runs to its end, and destroy must leave the media
		// player in state END.
		p.lockedImg.performClick();
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(p.mediaPlayer).getState());
	}

	@Test
	public void batteryIconFollowsTheLevel() throws Exception {
		PlayerFragment p = play(1);
		// A battery broadcast with level 57 should switch the icon to the 60 one.
		p.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57));
		idle(0);
		assertEquals(R.drawable.ic_battery_60, icon(p.battery));
	}

	@Test
	public void menuAddsAFavouritePlaysAPickedOneSharesAndOpensSettings() throws Exception {
		PlayerFragment p = play(2);
		// Item 1 bookmarks LONG, and next moves to alpha, so picking the favourite must switch
		// back to LONG.
		shadowOf(p).clickMenuItem(1);
		assertEquals("Video Added to Favorites", ShadowToast.getTextOfLatestToast());
		p.next.performClick();
		shadowOf(p).clickMenuItem(2);
		Intent request = shadowOf(p).getNextStartedActivity();
		// The favourites screen is started by hand with the player's request, and its result is
		// handed back as the system would after it finishes.
		BookmarkedVideosList favourites = start(BookmarkedVideosList.class, request);
		shadowOf(favourites.getListView()).performItemClick(0);
		shadowOf(p).receiveResult(request, shadowOf(favourites).getResultCode(), shadowOf(favourites).getResultIntent());
		assertTrue(p.path.endsWith(LONG + ".mp4"));
		assertEquals(LONG.substring(0, 50) + "...", title(p));
		assertTrue(p.mediaPlayer.isPlaying());
		shadowOf(p).clickMenuItem(3);
		// Item 3 starts a chooser whose wrapped intent carries the playing path as its stream.
		Intent share = shadowOf(p).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.parse(p.path), share.getParcelableExtra(Intent.EXTRA_STREAM));
		shadowOf(p).clickMenuItem(5);
		assertEquals(Settings.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void comingBackPreparesTheVideoAgainPausedAtTheSavedPlace() throws Exception {
		videos();
		VideoList a = list();
		PlayerFragment p = tap(a, 0);
		// Row 0 is alpha; next moves to beta, and three seconds of play put its position past 3000
		// ms.
		p.next.performClick();
		idle(3);
		// Stopping releases the wake lock and saves the position in the static pasuePosition,
		// which freshProcess resets before each test.
		controller.pause().stop();
		assertFalse(p.wl.isHeld());
		int saved = PlayerFragment.pasuePosition;
		assertTrue(saved >= 3000);
		// On return the lock is taken again, and the new surface must prepare beta paused at the
		// saved place, within 600 ms, with the play icon.
		controller.restart().start().resume();
		assertTrue(p.wl.isHeld());
		surfaceCreated(p);
		idle(1);
		assertFalse(p.mediaPlayer.isPlaying());
		assertEquals(R.drawable.play, icon(p.playPauseVideo));
		assertEquals(saved, p.mediaPlayer.getCurrentPosition(), 600);
		assertTrue(p.path.endsWith("/beta.mp4"));
		assertEquals("beta", title(p));
		p.playPauseVideo.performClick();
		// Picking alpha from the playlist plays it from its start, which is below the saved place.
		p.gotoList.performClick();
		shadowOf(p.lv).performItemClick(0);
		idle(2);
		assertTrue(p.mediaPlayer.isPlaying());
		assertTrue(p.mediaPlayer.getCurrentPosition() < saved);
		// Once the player is gone, a new tap on the list must play at once, show the pause icon
		// and keep the volume of 8 set in between.
		p.onBackPressed();
		controller.pause().stop().destroy();
		setVolume(a, 8);
		p = tap(a, 2);
		assertEquals(8, volume(p));
		assertTrue(p.mediaPlayer.isPlaying());
		assertEquals(R.drawable.pause, icon(p.playPauseVideo));
	}

	@Test
	public void backStopsPlaybackAndClosesThePlayer() throws Exception {
		PlayerFragment p = play(1);
		p.onBackPressed();
		assertFalse(p.mediaPlayer.isPlaying());
		assertTrue(p.isFinishing());
	}

	@Test
	public void playsAFileThatAnotherAppHandsOverAndNextWalksOnFromIt() throws Exception {
		videos();
		Uri zulu = video("Zulu clip", 7500, 1000000, 4);
		// Emptying VideoList's statics makes the player start as if the list had never run in this
		// process.
		VideoList.size = 0;
		VideoList.videoPaths.clear();
		VideoList.titles.clear();
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(
				Environment.getExternalStorageDirectory(), "Zulu clip.mp4")), "video/mp4");
		// The manifest must route a VIEW of a video/mp4 file to the player.
		assertEquals(PlayerFragment.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(view, 0).get(0).activityInfo.name);
		PlayerFragment p = player(view);
		// The title comes from the media store entry of the handed-over path, and next walks on
		// into the store's videos, here reaching alpha.
		assertEquals("Zulu clip", title(p));
		assertTrue(p.mediaPlayer.isPlaying());
		p.next.performClick();
		assertEquals("alpha", title(p));
		// Once the entry is removed from the store, the title falls back to the file name, info
		// still opens, and adding the file as a favourite shows no toast.
		resolver.delete(zulu, null, null);
		p = player(view);
		assertEquals("Zulu clip.mp4", title(p));
		p.info.performClick();
		shadowOf(p).clickMenuItem(1);
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
