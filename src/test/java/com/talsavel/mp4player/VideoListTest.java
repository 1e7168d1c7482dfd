/*
 * Checks the list screen: which media store entries it shows and how, plus search, sorting, delete
 * mode, renaming, favourites, settings and the back dialog. Each test seeds the store through
 * AppTest, opens the list with list() and drives it through its public views, menu items and
 * dialogs. Rows are read back by asking the adapter for their views. VideoList.titles is static
 * and outlives one list activity, so its size is checked across activities.
 */
package com.talsavel.mp4player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.talsavel.DBLayer.TodoDbAdapter;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class VideoListTest extends AppTest {

	@Test
	public void listsEveryMp4ByTitleWithDurationAndSize() throws Exception {
		videos();
		// Rescans the "clip" entry so that its DATA path ends in .3gp; it must not be listed, so
		// three rows remain.
		scanned(video("clip", 1000, 1000, 4), new File(Environment.getExternalStorageDirectory(), "clip.3gp"), 4);
		VideoList a = list();
		assertEquals(3, rows(a).getCount());
		// Height and child count show that the rows were laid out, not only held by the adapter.
		assertTrue(rows(a).getHeight() > 0);
		assertEquals(3, rows(a).getChildCount());
		// Each row shows title, length and size: 123456789 bytes read as 123 MB, 5000000 as 5.0 MB
		// and 15728640 as 15.7 MB, while 3725000 ms reads 01:02:05.
		assertEquals("alpha\n01:05\n123 MB\n", texts(row(a, 0)));
		assertEquals("beta\n01:02:05\n5.0 MB\n", texts(row(a, 1)));
		assertEquals(LONG + "\n00:06\n15.7 MB\n", texts(row(a, 2)));
	}

	@Test
	public void toastsWhenStorageIsMissingOrHoldsNoVideo() throws Exception {
		// With storage removed, the list gets no adapter and only the storage toast, although the
		// store holds videos; mounted but empty, it shows the no-items toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		List<Uri> uris = videos();
		assertNull(rows(list()).getAdapter());
		assertTrue(ShadowToast.showedToast("No External Storage Found"));
		assertFalse(ShadowToast.showedToast("No Items Are Available"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (Uri uri : uris)
			resolver.delete(uri, null, null);
		list();
		assertTrue(ShadowToast.showedToast("No Items Are Available"));
	}

	@Test
	public void searchFiltersByTitleAndClearBringsBackTheList() throws Exception {
		videos();
		VideoList a = list();
		// Typing filters at once: only beta contains "et".
		a.search.setText("et");
		assertEquals(1, rows(a).getCount());
		assertEquals("beta", text(row(a, 0), R.id.FilePath));
		a.clear.performClick();
		assertEquals(3, rows(a).getCount());
	}

	@Test
	public void rowTappedAfterSearchOrRefreshPlaysUnderItsOwnTitle() throws Exception {
		videos();
		VideoList a = list();
		// After a search, row 0 is beta and the player shows beta; next walks on to LONG.
		a.search.setText("et");
		PlayerFragment p = tap(a, 0);
		assertEquals("beta", title(p));
		p.next.performClick();
		assertEquals(LONG.substring(0, 50) + "...", title(p));
		a.clear.performClick();
		// Hiding alpha in delete mode and then refreshing must keep paths and titles paired, so
		// row 0 plays alpha's file under alpha's title.
		shadowOf(a).clickMenuItem(2);
		row(a, 0).findViewById(R.id.checkBox1).performClick();
		a.ok.performClick();
		a.refresh.performClick();
		p = tap(a, 0);
		assertTrue(p.path.endsWith("/alpha.mp4"));
		assertEquals("alpha", title(p));
	}

	@Test
	public void sortChoiceReordersAtOnceAndIsPreselectedNextTime() throws Exception {
		videos();
		VideoList a = list();
		shadowOf(a).clickMenuItem(1);
		// Dialog item 2 sorts by length, with LONG first and beta last; reopening the dialog
		// preselects it, and item 1 sorts by date, with beta first.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(LONG, text(row(a, 0), R.id.FilePath));
		assertEquals("beta", text(row(a, 2), R.id.FilePath));
		shadowOf(a).clickMenuItem(1);
		assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("beta", text(row(a, 0), R.id.FilePath));
	}

	@Test
	public void deleteModeHidesCheckedRowsOnOkUntilRefresh() throws Exception {
		videos();
		VideoList a = list();
		// Menu item 2 enters delete mode, which shows ok and each row's edit button and checkbox.
		shadowOf(a).clickMenuItem(2);
		assertEquals(View.VISIBLE, a.ok.getVisibility());
		View alpha = row(a, 0);
		assertEquals(View.VISIBLE, alpha.findViewById(R.id.edit).getVisibility());
		alpha.findViewById(R.id.checkBox1).performClick();
		CheckBox beta = (CheckBox) row(a, 1).findViewById(R.id.checkBox1);
		// Two clicks leave beta unchecked, so ok hides only alpha and leaves delete mode; refresh
		// brings alpha back with a toast.
		beta.performClick();
		beta.performClick();
		a.ok.performClick();
		assertEquals(View.INVISIBLE, a.ok.getVisibility());
		assertEquals(View.INVISIBLE, row(a, 0).findViewById(R.id.checkBox1).getVisibility());
		assertEquals(2, rows(a).getCount());
		assertEquals("beta", text(row(a, 0), R.id.FilePath));
		a.refresh.performClick();
		assertEquals(3, rows(a).getCount());
		assertEquals("List Refreshed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void closingTheListClearsTheMarksButKeepsTheFavourites() throws Exception {
		videos();
		VideoList a = list();
		shadowOf(a).clickMenuItem(2);
		row(a, 0).findViewById(R.id.checkBox1).performClick();
		a.ok.performClick();
		PlayerFragment p = tap(a, 0);
		assertEquals("beta", title(p));
		assertEquals(2, VideoList.titles.size());
		// Beta is made a favourite, then the first list activity is destroyed; a new list must
		// show all three videos again, and the favourite must remain.
		shadowOf(p).clickMenuItem(1);
		started.get(0).pause().stop().destroy();
		p = tap(list(), 0);
		assertEquals("alpha", title(p));
		assertEquals(3, VideoList.titles.size());
		BookmarkedVideosList favourites = start(BookmarkedVideosList.class, null);
		assertEquals(1, favourites.getListAdapter().getCount());
		assertEquals("beta", favourites.getListAdapter().getItem(0));
	}

	@Test
	public void renameRenamesTheFileAndReloadsOnceScanned() throws Exception {
		Uri alpha = videos().get(0);
		File dir = Environment.getExternalStorageDirectory();
		VideoList a = list();
		shadowOf(a).clickMenuItem(2);
		// Edit opens the rename dialog filled in with the title; save renames the file on disk and
		// shows a scanning dialog.
		row(a, 0).findViewById(R.id.edit).performClick();
		Dialog rename = ShadowDialog.getLatestDialog();
		EditText name = (EditText) rename.findViewById(R.id.editText1);
		assertEquals("alpha", name.getText().toString());
		name.setText("delta");
		rename.findViewById(R.id.save).performClick();
		assertTrue(new File(dir, "delta.mp4").exists());
		assertFalse(new File(dir, "alpha.mp4").exists());
		Dialog scanning = ShadowDialog.getLatestDialog();
		assertTrue(texts(scanning.getWindow().getDecorView()).contains("Media Scanning"));
		// Acts as the media scanner: the entry is pointed at delta.mp4, then the scanner-finished
		// broadcast closes the dialog and reloads the list, putting delta between beta and LONG.
		scanned(alpha, new File(dir, "delta.mp4"), 3);
		a.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.fromFile(dir)));
		idle(0);
		assertFalse(scanning.isShowing());
		assertEquals("delta", text(row(a, 1), R.id.FilePath));
		row(a, 0).findViewById(R.id.edit).performClick();
		// The button with id cencel closes the rename dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.cencel).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void pickedFavouritePlaysWhenItIsInTheList() throws Exception {
		Uri beta = videos().get(1);
		// Bookmarks beta by its media store id, writing straight through the adapter before the
		// list opens.
		TodoDbAdapter db = new TodoDbAdapter(RuntimeEnvironment.getApplication());
		db.open();
		db.addBookmark(String.valueOf(ContentUris.parseId(beta)));
		db.close();
		VideoList a = list();
		shadowOf(a).clickMenuItem(3);
		Intent request = shadowOf(a).getNextStartedActivity();
		BookmarkedVideosList favourites = start(BookmarkedVideosList.class, request);
		shadowOf(favourites.getListView()).performItemClick(0);
		assertTrue(favourites.isFinishing());
		// The result is handed back by hand, and the list then starts the player on beta.
		shadowOf(a).receiveResult(request, shadowOf(favourites).getResultCode(), shadowOf(favourites).getResultIntent());
		PlayerFragment p = player(shadowOf(a).getNextStartedActivity());
		assertEquals("beta", title(p));
		assertTrue(p.mediaPlayer.isPlaying());
	}

	@Test
	public void settingsTextSizeReachesTheReloadedRows() throws Exception {
		videos();
		VideoList a = list();
		Adapter before = rows(a).getAdapter();
		shadowOf(a).clickMenuItem(5);
		Intent request = shadowOf(a).getNextStartedActivity();
		Settings settings = start(Settings.class, request);
		assertEquals("18", settings.textSize.getText().toString());
		settings.textSize.setText("30");
		settings.findViewById(R.id.save).performClick();
		// The size field starts at the default of 18; saving 30 and returning must rebuild the
		// adapter, giving rows a title of 30 sp, which is 30 times scaledDensity in pixels.
		shadowOf(a).receiveResult(request, shadowOf(settings).getResultCode(), null);
		idle(0);
		assertNotSame(before, rows(a).getAdapter());
		TextView title = (TextView) row(a, 0).findViewById(R.id.FilePath);
		assertEquals(30 * a.getResources().getDisplayMetrics().scaledDensity, title.getTextSize(), 0.01);
	}

	@Test
	public void backAsksForARatingWhereRateOpensTheStoreAndExitCloses() {
		VideoList a = list();
		// Back first opens a dialog instead of finishing; Rate opens this package's store page,
		// and Exit finishes the list.
		a.onBackPressed();
		assertFalse(a.isFinishing());
		click("Rate MP4 Video Player");
		assertEquals("market://details?id=com.talsavel.mp4player", shadowOf(a).getNextStartedActivity().getDataString());
		a.onBackPressed();
		click("Exit");
		assertTrue(a.isFinishing());
	}

	@Test
	public void tappedRowPlaysThatRowsFileUnderItsTitle() throws Exception {
		// Row 1 is beta by title, so the player gets its path, its title and the 01:02:05 length.
		PlayerFragment p = play(1);
		assertTrue(p.path.endsWith("/beta.mp4"));
		assertEquals("beta", title(p));
		assertEquals("01:02:05", p.vidLenght.getText().toString());
		assertTrue(p.mediaPlayer.isPlaying());
	}
}
