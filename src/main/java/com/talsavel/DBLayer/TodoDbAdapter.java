package com.talsavel.DBLayer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own store of media ids: the videos marked in delete mode, which the lists leave out,
 * and the favourites. The activities create it before they have a context, so nothing is opened
 * until open().
 */
public class TodoDbAdapter {
	public static final String VIDEO_ID = "video_id";
	private static final String DATABASE_NAME = "videos.db";
	private static final int DATABASE_VERSION = 1;
	private static final String DELETED = "deleted";
	private static final String BOOKMARKS = "bookmarks";

	private final Context context;
	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;

	public TodoDbAdapter(Context context) {
		this.context = context;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table " + DELETED + " (" + VIDEO_ID + " text primary key)");
			db.execSQL("create table " + BOOKMARKS + " (" + VIDEO_ID + " text primary key)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public void open() {
		dbHelper = new DatabaseHelper(context);
		db = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/** Marks a media id, so that the lists leave it out. */
	public void deleteVideo(String id) {
		insert(DELETED, id);
	}

	/** Removes the mark from a media id. */
	public void deleteSpecific(String id) {
		db.delete(DELETED, VIDEO_ID + "=?", new String[] { id });
	}

	public Cursor fetchDeleted() {
		return db.query(DELETED, new String[] { VIDEO_ID }, null, null, null, null, null);
	}

	/** Clears every mark; the favourites stay. */
	public void deleteAll() {
		db.delete(DELETED, null, null);
	}

	public void addBookmark(String id) {
		insert(BOOKMARKS, id);
	}

	public Cursor fetchBookmarks() {
		return db.query(BOOKMARKS, new String[] { VIDEO_ID }, null, null, null, null, null);
	}

	private void insert(String table, String id) {
		ContentValues values = new ContentValues();
		values.put(VIDEO_ID, id);
		db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}
}
