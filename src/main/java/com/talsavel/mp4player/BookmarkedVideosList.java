package com.talsavel.mp4player;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talsavel.DBLayer.TodoDbAdapter;

import java.util.ArrayList;

/**
 * The favourite videos, shown by title from the media store. Picking one ends this screen with
 * RESULT_OK and the file's path in "videofilepath"; back ends it with no result.
 */
public class BookmarkedVideosList extends ListActivity {
	ArrayList<String> paths = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<String> titles = new ArrayList<String>();
		TodoDbAdapter adapter = new TodoDbAdapter(this);
		adapter.open();
		Cursor ids = adapter.fetchBookmarks();
		while (ids.moveToNext()) {
			Cursor video = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA },
					MediaStore.Video.Media._ID + "=?", new String[] { ids.getString(0) }, null);
			// A favourite that has left the media store is not shown.
			if (video.moveToFirst()) {
				titles.add(video.getString(0));
				paths.add(video.getString(1));
			}
			video.close();
		}
		ids.close();
		adapter.close();
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		setResult(RESULT_OK, new Intent().putExtra("videofilepath", paths.get(position)));
		finish();
	}
}
