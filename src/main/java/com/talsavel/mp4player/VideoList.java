package com.talsavel.mp4player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.talsavel.DBLayer.TodoDbAdapter;
import com.inapp.sdk.AdCallbackListener;
import com.inapp.sdk.AdCallbackListener.AdType;
import com.inapp.sdk.AirPlay;

import java.io.File;
import java.util.ArrayList;

public class VideoList extends Activity implements OnClickListener,AdCallbackListener{ 
	private static final int MENU_ITEM_1 = 1;
	private static final int MENU_ITEM_2 = 2;
	private static final int MENU_ITEM_3 = 3;

	private static final int MENU_ITEM_5 = 5;

	private static final int MENU_ITEM_6 = 6;

	private static final int MENU_ITEM_4 = 4;
	/**
	 * Set here and read nowhere in the code shown.
	 */
	Boolean appwall=false;
	/**
	 * True while the list is in marking mode: each row shows its checkbox and rename icon. The
	 * delete menu item sets it and the ok button clears it.
	 */
	boolean showCheckBOx=false;
	/**
	 * Once a row is checked this turns true, and from then on init_phone_video_grid leaves out the
	 * marked ids. Refresh turns it false again.
	 */
	boolean deletePerform=false;
	boolean set=true;
	boolean searchBool=false;
	ArrayList<Integer> deleted=new ArrayList<Integer>();
	/**
	 * Comma-joined _ID values built in init_phone_video_grid for the NOT IN clause, for example
	 * "3,7".
	 */
	String id_array="";
	ImageView clear,refresh;
	Typeface typeFace;
	EditText search;
	/**
	 * Row count that VideoAdapter.getCount reports. It is set both by init_phone_video_grid and by
	 * the search watcher, so it matches whichever query ran last.
	 */
	int count;
	CountDownTimer cdt1,cdt2;
	private int video_column_index;
	private static String APP_TITLE;
	String[] pkg;
	ImageView bannerAd;
	private AirPlay airPlay;
	/**
	 * Passed to addTestDevice together with the emulator id when the banner request is built.
	 */
	private  String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.main);
		AdView mAdView = (AdView) findViewById(R.id.adView1);
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		.addTestDevice(MY_AD_UNIT_ID)
		.build();
		mAdView.loadAd(adRequest);
		// Opens the marks database, which stays open until onDestroy closes it.
		adapter.open();
		// The AirPlay instance is created only once per activity. It is reused by the Exit button
		// in showRateDialog.
		if (airPlay == null) {
			airPlay = new AirPlay(VideoList.this, VideoList.this, true);
		}
		airPlay.startSmartWallAd();
		airPlay.showCachedAd(VideoList.this, AdType.smartwall);
		APP_TITLE=getResources().getString(R.string.app_name);
		pkg = getResources().getStringArray(R.array.AppsURL);
		typeFace=Typeface.createFromAsset(getAssets(),"fonts/Engravers  Gothic BT.ttf");
		videolist =(ListView)findViewById(R.id.listView1); 
		isSdPresent = android.os.Environment.getExternalStorageState().equals( android.os.Environment.MEDIA_MOUNTED );
		videolist.setOnItemClickListener(videogridlistener);
		android.view.WindowManager.LayoutParams layout = getWindow().getAttributes();
		// A brightness of 1F asks for full screen brightness while this window is shown.
		layout.screenBrightness = 1F;
		getWindow().setAttributes(layout); 
		ok=(Button)findViewById(R.id.ok);
		search=(EditText)findViewById(R.id.search);
		clear=(ImageView)findViewById(R.id.clear);
		refresh=(ImageView)findViewById(R.id.refresh);
		refresh.setOnClickListener(this);
		clear.setOnClickListener(this);
		ok.setOnClickListener(this);
		search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {
					// Runs again on every edit of the search box. The typed text is wrapped as
					// "%text%" for a LIKE on TITLE, so "cat" matches any title containing "cat",
					// and only .mp4 paths are kept. This query replaces videocursor and count and
					// ignores the hidden-id filter. Clearing the box with the clear button matches
					// every .mp4 again.
					videocursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, "TITLE"+ " like ?"+" and "+MediaStore.Files.FileColumns.DATA+" like '%.mp4'", new String[]{"%"+search.getText().toString()+"%"}, sortBy);
					count = videocursor.getCount();
					videoPaths.clear();
					titles.clear();
					for(int i=0;i<count;i++){
					videocursor.moveToPosition(i);
					int dataColumn = videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
					String path = videocursor.getString(dataColumn);
					String title=videocursor.getString(videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
					videoPaths.add(path);
					titles.add(title);
					}
					// A new adapter is needed because rows are read from the replaced videocursor
					// by position.
					videolist.setAdapter(new VideoAdapter(getApplicationContext()));
			}
		});
		// With no mounted external storage nothing is loaded, count stays 0 and the list is empty.
		if (isSdPresent ) { 
			new PrepareAdapter().execute();
		} else {
			Toast.makeText(this, "No External Storage Found",Toast.LENGTH_LONG).show();
		} 
		// Ask the launcher to remove the app's home screen shortcut
		 Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);

		    shortcutIntent.setClassName(getApplication().getPackageName(), "SampleIntent");
		    shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    shortcutIntent.putExtra("someParameter", "HelloWorld");

		    Intent removeIntent = new Intent();
		    removeIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		    removeIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, ">MP4 Video Player");
		    // The "duplicate" extra set to false is passed along with the shortcut name, which
		    // must match the name the shortcut was created with for the launcher to find it.
		    removeIntent.putExtra("duplicate", false);
		    removeIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
		    sendBroadcast(removeIntent);
	}  
	/**
	 * Reads the storage state on each call, unlike the isSdPresent field, which holds the value
	 * read once in onCreate. onPrepareOptionsMenu uses this method to hide the menu when storage
	 * goes away.
	 */
	public static  boolean isSdPresent() { 
		  return android.os.Environment.getExternalStorageState().equals( android.os.Environment.MEDIA_MOUNTED );

	}
	 static int size=0; 
	 /**
	  * These static lists hold the file path and title for each row, in cursor order. A row's
	  * position is its index here, and that index is the value sent to PlayerFragment as
	  * "videofilename".
	  */
	 static ArrayList<String> videoPaths=new ArrayList<String>();
	 static ArrayList<String> titles=new ArrayList<String>();
	 /**
	  * Column name used as the ORDER BY of every list query. Because it is static, it keeps its
	  * value for as long as the process lives.
	  */
	 static String sortBy="TITLE";
	 protected static final Uri Uri = null;
	 /**
	  * Projection shared by every list query. getView and editDialog look up columns by name, so
	  * the order of entries here does not matter.
	  */
	 static String [] proj=new String[]{  
			 	MediaStore.Video.Media._ID, 
			 	MediaStore.Video.Media.DATA, 
			 	MediaStore.Video.Media.DISPLAY_NAME, 
			 	MediaStore.Video.Media.SIZE, 
			 	MediaStore.Video.Media.TITLE,  
			 	MediaStore.Video.Media.MINI_THUMB_MAGIC, 
			 	MediaStore.Video.Media.DATE_ADDED, 
				MediaStore.Video.VideoColumns.DATE_MODIFIED,
				MediaStore.Video.Media.SIZE,
				MediaStore.Video.VideoColumns.DURATION,
				MediaStore.Video.VideoColumns.RESOLUTION};
				 
	 public static Cursor videocursor;
	 Boolean isSdPresent;
	 ListView videolist; 
	 Button ok;
	/**
	 * Reloads the list from the MediaStore. The cursor is replaced, but no adapter is set here, so
	 * callers set a new VideoAdapter afterwards. onResume is the exception: it only reloads.
	 */
	void init_phone_video_grid() {
		titles.clear();
	System.gc();
	if(deletePerform==true){
		// Exclude the videos that were marked as deleted
		id_array="";
		// Marked ids come back from fetchDeleted. For ids 3 and 7 the loop builds "3,7," and the
		// substring drops the final comma, giving "_ID not in(3,7) and ... like '%.mp4'".
		Cursor cursor=adapter.fetchDeleted();
		if (cursor.moveToFirst()) {
		    do{
			    id_array+=cursor.getString(cursor
	                    .getColumnIndexOrThrow(TodoDbAdapter.VIDEO_ID))+",";
		    }while (cursor.moveToNext());
		    id_array=id_array.substring(0, id_array.length() - 1);
		    
		    }
		cursor.close();
		videocursor=managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, "_ID"+" not in("+id_array+")"+" and "+MediaStore.Files.FileColumns.DATA+" like '%.mp4'", null, sortBy);
		}
	else{
		videocursor=managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, MediaStore.Files.FileColumns.DATA+" like '%.mp4'", null, sortBy);
	}
	// When the query returns null, count and size keep their earlier values, while titles has
	// already been cleared and videoPaths is cleared next.
	if(videocursor!=null){
	count = size=videocursor.getCount();
	}
	videoPaths.clear();
	for(int i=0;i<size;i++){
		 videocursor.moveToPosition(i);
		 int dataColumn = videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
		 String path = videocursor.getString(dataColumn);
		 String title=videocursor.getString(videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
		 videoPaths.add(path);
		 titles.add(title);
	}
	if(size==0){
		// Shown whenever the filtered query matches no rows, including when every .mp4 has been
		// marked.
		Toast.makeText(this, "No Items Are Available", Toast.LENGTH_LONG).show();
	}
	} 

	 /**
	  * Builds each row from videocursor moved to the row's position. Item and id are the position
	  * itself. count comes from the enclosing activity, so the adapter needs no data of its own.
	  */
	 public class VideoAdapter extends BaseAdapter {

		 private Context vContext; 

		  public VideoAdapter(Context c) {
			vContext = c; 
		} 

		@Override
		public int getCount() {
			return count;
		} 

		@Override
		public Object getItem(int position) {
			return position;
		} 

		@Override
		public long getItemId(int position) {
			return position;
		} 

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) { 
			
			LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh row is inflated on every call and convertView is never reused, so listeners
			// are attached to new views each time.
			View rowView = vi.inflate(R.layout.row, null);
			System.gc();
			final TextView titleTV= (TextView) rowView.findViewById(R.id.FilePath);
			final TextView duration=(TextView)rowView.findViewById(R.id.duration);
			final TextView sizeTv=(TextView)rowView.findViewById(R.id.size);
			SharedPreferences sf=PreferenceManager.getDefaultSharedPreferences(VideoList.this);
			// Title size comes from the "textSize" default preference, which the Settings screen
			// can change, with 18 when unset. Returning from Settings reloads the list so that new
			// rows pick up the size.
			int sz=sf.getInt("textSize", 18);
			titleTV.setTextSize(sz);
			ImageView img = (ImageView) rowView.findViewById(R.id.Thumbnail);
			ImageView edit=(ImageView)rowView.findViewById(R.id.edit);
			edit.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Passes the title on screen and the row position. editDialog rebuilds the
					// file name from the title, so it relies on the title matching the file name.
					editDialog(titleTV.getText().toString(),position);
				}
			});
			if(rowView==null){ 
				vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = vi.inflate(R.layout.row, null);
			} else{
				videocursor.moveToPosition(position);
				CheckBox cb=(CheckBox)rowView.findViewById(R.id.checkBox1);
				if(showCheckBOx)
				{
				cb.setVisibility(View.VISIBLE);
				edit.setVisibility(View.VISIBLE);
				}
				else
				{
					cb.setVisibility(View.INVISIBLE);
					edit.setVisibility(View.INVISIBLE);
				}
				
				cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// The cursor is moved again inside the listener because other rows move
						// the shared cursor between drawing and this click. The row's _ID is then
						// read from the cursor.
						videocursor.moveToPosition(position);
						String id=videocursor.getString(videocursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
						if(isChecked)
						{
							// Checking a row passes its id to adapter.deleteVideo and turns on the
							// exclusion filter. Unchecking passes the id to adapter.deleteSpecific
							// instead. The file itself is not touched here.
							adapter.deleteVideo(id);
							deletePerform=true;
						}
						else
						{
							adapter.deleteSpecific(id);
						}
					}
				});
				
			// Any failure while reading this row's columns, parsing the duration or loading the
			// thumbnail shows a toast. The row then keeps whatever was filled in before the
			// failure.
			try {
			
				String dur=videocursor.getString(videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
				dur=getTimeString(Long.parseLong(dur));
				duration.setTypeface(typeFace);
				duration.setText(dur);
				String title=videocursor.getString(videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));	
				titleTV.setTypeface(typeFace);
				titleTV.setText(title);
				sizeTv.setTypeface(typeFace);
				String size=videocursor.getString(videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
				// Converts bytes to decimal megabytes and keeps at most 4 characters, or the whole
				// number when it is longer, dropping a trailing dot. For example, 123456789 bytes
				// gives "123.45679", then "123.", then "123 MB". 5000000 bytes gives "5.0 MB", and
				// 12345678901 bytes "12345 MB".
				size=String.valueOf(Float.parseFloat(size)/1000000);
				size=size.substring(0, Math.max(size.indexOf('.'), Math.min(4, size.length())));
				if(size.endsWith(".")){
					size=size.substring(0, size.length() - 1);
				}
				sizeTv.setText(size+" MB");
				// Fetches the small (MICRO_KIND) thumbnail by the row's _ID through the content
				// resolver, on the main thread, for every row drawn.
				Bitmap bitmapThumb = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(),videocursor.getInt(videocursor. getColumnIndexOrThrow(MediaStore.Video.Media._ID)), MediaStore.Video.Thumbnails.MICRO_KIND, null);
				img.setImageBitmap(bitmapThumb); 
			} catch(Exception e){
				Toast.makeText(getApplicationContext(), "Please Refresh List",Toast.LENGTH_SHORT).show(); 
			}
			} 
		    return rowView; 
		}
	} 
	 
	 /**
	  * Splits milliseconds into hours, minutes and seconds, and writes hours only when there is at
	  * least one. For example, 3725000 ms gives 1 h, 2 min, 5 s, shown as "01:02:05". 65000 ms
	  * gives "01:05".
	  */
	 private String getTimeString(long l) {
		StringBuffer buf = new StringBuffer(); 
		int hours = (int) (l / (3600*1000)); 
		int minutes = (int) ((l % (3600 * 1000)) / (60 * 1000)); 
		int seconds = (int) (((l % (3600 * 1000)) % (60 * 1000))/ 1000);
		
		if (hours > 0) { 
			buf.append(String.format("%02d", hours))
				.append(":")
				.append(String.format("%02d", minutes))
				.append(":")
				.append(String.format("%02d", seconds)); 
		} else { 
			  buf.append(String.format("%02d", minutes))
				.append(":")  
				.append(String.format("%02d", seconds));
		}
		  return buf.toString(); 
	 }
		/**
		 * The database helper is created when the activity object is built, so it exists before
		 * onCreate opens it.
		 */
		TodoDbAdapter adapter=new TodoDbAdapter(this);


		public void removeItems(int id) {
			
		}
		/**
		 * Shows a rename dialog for the row at position. The cursor is moved to that row first,
		 * because Save reads the file extension from the cursor's current row.
		 */
		public void editDialog(final String currentName,final int position){
			final Dialog dialog=new Dialog(VideoList.this);
		
			videocursor.moveToPosition(position);
			
			 dialog.getWindow().getAttributes().windowAnimations = android.R.style.Animation;
			dialog.setTitle("Rename Video");
			dialog.setContentView(R.layout.rename);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
				final EditText rename=(EditText)dialog.findViewById(R.id.editText1);
				rename.setText(currentName);
				
				Button save=(Button)dialog.findViewById(R.id.save);
				Button cancel=(Button)dialog.findViewById(R.id.cencel);
				save.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Derives the folder by cutting the title and extension off the stored
						// path. For "/sdcard/Movies/clip.mp4" (23 chars) and the title "clip" (4),
						// real becomes 19 and substring(0, 15) gives "/sdcard/Movies/". The last
						// four characters of DATA, here ".mp4", are then added to both the old and
						// the new name.
						int length=currentName.length();
						int real=videoPaths.get(position).length();
						real=real-length;
						String path=videoPaths.get(position).substring(0, real-4);
						String format=videocursor.getString(videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
						format=format.substring(format.length()-4);
						File f1=new File(path,currentName+format);
						File f2=new File(path,rename.getText().toString()+format);
						f1.renameTo(f2);
						// Announces the external storage as mounted, so that the media scanner
						// rescans it and the renamed file gets a fresh MediaStore entry.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,android.net.Uri.parse("file://" + android.os.Environment.getExternalStorageDirectory())));
						final ProgressDialog pDialog=new ProgressDialog(VideoList.this);
						pDialog.setMessage("Media Scanning");
						pDialog.setIndeterminate(true);
						pDialog.setCancelable(false);
						pDialog.show();
						// Reload the list once the media scanner has finished. A receiver from an
						// earlier rename is let go first.
						if(receiver!=null)
							unregisterReceiver(receiver);
						receiver=new BroadcastReceiver() {
							
							@Override
							public void onReceive(Context context, Intent intent) {
								pDialog.dismiss();
								new PrepareAdapter().execute();
							}
						};
						IntentFilter intentFilter=new IntentFilter(Intent.ACTION_MEDIA_SCANNER_FINISHED);
						intentFilter.addDataScheme("file");
						// The receiver needs the "file" data scheme because the scanner-finished
						// broadcast carries a file URI, and a filter without a scheme would not
						// match it.
						registerReceiver(receiver, intentFilter);
						dialog.dismiss();
					}
				});
				cancel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			dialog.show();
		}
	/**
	 * Option 0, 1 and 2 sort by TITLE, DATE_ADDED and DURATION. Any other value keeps the previous
	 * order. The list is reloaded and a new adapter is set right away.
	 */
	public void sortVideos(int option){
		switch(option){
		case 0:sortBy="TITLE";break;
		case 1:sortBy="DATE_ADDED";break;
		case 2:sortBy="DURATION";break;
		}
		init_phone_video_grid();
		videolist.setAdapter(new VideoAdapter(getApplicationContext()));
		
	}
	public void sortList(){
		// The last choice is stored in the "sorting" preferences, so that the next dialog opens
		// with it preselected. It does not change which order the list loads with at startup.
		final SharedPreferences pref=getSharedPreferences("sorting", MODE_PRIVATE);
		final Editor editor=pref.edit();
		 final String [] items = {"Sort by Name", "Sort by Date","Sort by Length"};
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Sort List");
			int selected = pref.getInt("last_selected", 0);
			builder.setCancelable(true)
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			}).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
			{
					public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
			});
		  // Each tap on a choice sorts the list at once and saves the choice. Ok and Cancel only
		  // close the dialog.
		  builder.setSingleChoiceItems(items, selected, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				sortVideos(which);
				editor.putInt("last_selected", which);
				editor.commit();
					

				}
		    });
		  AlertDialog alert = builder.create();
		  alert.show();
	}	 
	 @Override
	protected void onPause() {
		super.onPause();
	}
	

	 @Override
	protected void onResume() {
		super.onResume();
		// The shared cursor and lists are reloaded without setting a new adapter. The current
		// adapter keeps reading count and the replaced videocursor.
		init_phone_video_grid();
	} 

	public Object onRetainNonConfigurationInstance() { 
		return super.onRetainNonConfigurationInstance();
	} 
	 @Override
	 protected void onSaveInstanceState(Bundle outState) {
	     super.onSaveInstanceState(outState);
	    }

	 @Override
	 protected void onRestoreInstanceState(Bundle savedInstanceState) {
	     super.onRestoreInstanceState(savedInstanceState);
	 } 
	 @Override
	 public boolean onPrepareOptionsMenu(Menu menu) { 
		 // With no mounted storage the menu is not shown at all.
		 if (!isSdPresent()) {
			 return false;
		 }
		 return super.onPrepareOptionsMenu(menu);
	} 
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
		 super.onCreateOptionsMenu(menu); 		 
		 // The ids passed to menu.add are the ones switched on in onOptionsItemSelected.
		 menu.add(0, MENU_ITEM_1, 0, R.string.MENU_SORT).setIcon(R.drawable.sort);
		 menu.add(0, MENU_ITEM_2, 0, R.string.MENU_DELETE).setIcon(R.drawable.del);
			menu.add(0, MENU_ITEM_3, 0, R.string.MENU_SHOWBOOKMARK).setIcon(R.drawable.open);
			menu.add(0, MENU_ITEM_5, 0, R.string.MENU_SETTINGS).setIcon(R.drawable.settings);
		 return true;
	} 

	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
		 		 
		 switch (item.getItemId()) { 		 
		 case MENU_ITEM_1: 
			 sortList();
		 	break;
		 case MENU_ITEM_2:
			 // Enters marking mode. Reloading and setting a new adapter redraws every row with its
			 // checkbox and rename icon showing.
			 showCheckBOx=true;
			 ok.setVisibility(View.VISIBLE);
			 init_phone_video_grid();
			 videolist.setAdapter(new VideoAdapter(getApplicationContext()));
			 break;
		case MENU_ITEM_3: showBookMarks();
					break;
		case MENU_ITEM_5:
				         Intent i = new Intent(this,Settings.class);
				         // Request codes 1 (bookmarks) and 2 (settings) choose the branch taken in
				         // onActivityResult.
				         startActivityForResult(i, 2);
						 break;
				
		default: return super.onOptionsItemSelected(item);
		 } 
		 return true;
	 }
	 
	 @Override
		protected void onDestroy() {
			super.onDestroy();
			// Calls deleteAll on the marks before closing the database, and then lets go of the
			// cursor and of any rename receiver still registered.
			adapter.deleteAll();
			adapter.close();
			if(videocursor!=null)
				videocursor.close();
			if(receiver!=null)
				unregisterReceiver(receiver);
		}

	public void showBookMarks() {
		Intent i=new Intent(this,BookmarkedVideosList.class);
		startActivityForResult(i, 1);
		
	}
	/**
	 * Shown in place of the normal back action. Rate opens the app's store page, falling back to a
	 * web search page and then to a toast. Exit shows the smart wall ad and finishes the activity.
	 */
	public void showRateDialog(){
		final Dialog dialog=new Dialog(this);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setTitle("Rate "+APP_TITLE);
		dialog.setCancelable(true);
		LinearLayout ll=new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ScrollView sv=new ScrollView(this);
		sv.setBackgroundColor(Color.BLACK);
		  bannerAd=new ImageView(this);
		  bannerAd.setLayoutParams(new LayoutParams(480,72));
		  bannerAd.setPadding(0, 0, 0, 10);
		  TextView tv=new TextView(this);
		  tv.setText("If you enjoy using "+APP_TITLE+", please take a moment to rate it. Thanks for your support!");
		  tv.setWidth(480);
		  tv.setTextSize(18f);
		  tv.setPadding(4, 0, 4, 10);
		  ll.addView(tv);
		  ll.addView(bannerAd);
		
		Button b2=new Button(this);
		b2.setText("Rate "+APP_TITLE);
		b2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
				Intent mintent=new Intent(Intent.ACTION_VIEW);
				// The first attempt uses the market: scheme. If no activity handles it,
				// startActivity throws, and the catch tries the web address instead.
				mintent.setData(android.net.Uri.parse("market://details?id="+getApplicationContext().getPackageName()));
				startActivity(mintent);
				}catch(Exception e){
					try {
					android.net.Uri uriUrl = android.net.Uri.parse("https://market.android.com/search?"+getApplicationContext().getPackageName()+"&c=apps");
					Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
					startActivity(launchBrowser);
					}catch(Exception e1){
						Toast.makeText(VideoList.this, "No Application Found to open link", Toast.LENGTH_SHORT).show();
					}
				}			
				dialog.dismiss();
			}
		});
		ll.addView(b2);
		Button b3=new Button(this);
		b3.setText("Exit");
		b3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				airPlay.startSmartWallAd();
				airPlay.showCachedAd(VideoList.this, AdType.smartwall);
				finish();
			}     
		});
		ll.addView(b3);
		
		sv.addView(ll);	
		// The scroll view is made square, with a side of half the display width. On a
		// 1280-pixel-wide screen that is 640 by 640.
		final int w=(((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth())/2;
		sv.setLayoutParams(new LayoutParams(w,w));
	
		dialog.setContentView(sv);
		dialog.show();
			}

	/**
	 * Opens the store page for the given package name. If no activity can handle the market: link,
	 * a toast is shown instead.
	 */
	public void goToApps(String packageName)
	{
		try
		{
			Intent mintent=new Intent(Intent.ACTION_VIEW);
			mintent.setData(android.net.Uri.parse("market://details?id="+packageName));
			startActivity(mintent);
		}
		catch(Exception e)
		{
			Toast.makeText(this, "No Application Found to open link", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * At most one rename receiver is kept registered at a time. It is replaced on each save and
	 * unregistered in onDestroy.
	 */
	BroadcastReceiver receiver;
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
					if (resultCode == RESULT_OK) {
						// A bookmarked path is played only if it is still in the current list,
						// because the player is sent its index in videoPaths.
						String path=data.getExtras().getString("videofilepath");
						if(videoPaths.contains(path.toString())){
				       Intent intent = new Intent(VideoList.this, PlayerFragment.class);
						intent.putExtra("videofilepath", path);
						intent.putExtra("videofilename", videoPaths.indexOf(path));
						startActivity(intent);
						}
				    }
					break;
		// Returning from Settings reloads the list, so that rows are drawn again with the stored
		// text size.
		case 2: new PrepareAdapter().execute();
				                 break;

		default:     break;
		}
    }

	/**
	 * The loading happens in onPreExecute on the main thread while the progress dialog is shown.
	 * doInBackground returns at once, and onPostExecute sets a new adapter over the freshly loaded
	 * cursor and closes the dialog.
	 */
	public class PrepareAdapter extends AsyncTask<Void, Void, Void> {
		ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(VideoList.this);
     	   dialog.setMessage("Fetching Files... \nIt may take few seconds");
      	   dialog.setIndeterminate(true);
           dialog.setCancelable(false);
           dialog.show();
           init_phone_video_grid();
		}
		

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
		protected void onPostExecute(Void result) {
			videolist.setAdapter(new VideoAdapter(getApplicationContext()));
			dialog.dismiss();
			

	  }
	}
	@Override
	public void onBackPressed() {
		showRateDialog();
	}
	 private OnItemClickListener videogridlistener = new OnItemClickListener() { 
	     @Override
		public void onItemClick(AdapterView parent, View v, int position, long id) {
	     	System.gc();
	     	
	     	// The position from the click is the index into videoPaths. PlayerFragment receives
	     	// both the path and that index.
	     	video_column_index =videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA); 
	     	videocursor.moveToPosition(position);
	     	Intent video_intent = new Intent(VideoList.this, PlayerFragment.class);
			video_intent.putExtra("videofilepath", videoPaths.get(position));
			video_intent.putExtra("videofilename", position);
			startActivity(video_intent);
	    }
	};
	 
	@Override
	public void onClick(View v) {
		// The ok case has no break, so after leaving marking mode it also runs the search case and
		// enables the search field.
		switch(v.getId())
		{
		case R.id.ok:showCheckBOx=false;
					 ok.setVisibility(View.INVISIBLE);
					 init_phone_video_grid();
					 videolist.setAdapter(new VideoAdapter(getApplicationContext()));
		case R.id.search:
			search.setEnabled(true);
			break;
		case R.id.clear:
			search.setText("");
			break;
		case R.id.refresh:
			// Stops excluding marked ids and clears the marks, so the full .mp4 list returns, and
			// the player's list is the one shown.
			deletePerform=false;
			adapter.deleteAll();
			init_phone_video_grid();
			videolist.setAdapter(new VideoAdapter(getApplicationContext()));
			search.setText("");
			Toast.makeText(getApplicationContext(), "List Refreshed", Toast.LENGTH_SHORT).show();
			break;
		}
		
	}
	
	/**
	 * These are AdCallbackListener callbacks required by the AirPlay instance. None of them reacts
	 * to ad events.
	 */
	@Override
	public void onAdError(String arg0) {
		
	}
	
	@Override
	public void onAdCached(AdType adType) {
	}
	@Override
	public void onSmartWallAdShowing() {
		
	}
	@Override
	public void onSmartWallAdClosed() {
		
	}
	@Override
	public void onVideoAdShowing() {
		
	}
	@Override
	public void onVideoAdFinished() {
		
	}
	@Override
	public void onSDKIntegrationError(String arg0) {
	}

}
