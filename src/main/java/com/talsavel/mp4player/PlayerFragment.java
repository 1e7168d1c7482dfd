/*
 * Plays local MP4 files full screen in landscape on a SurfaceView through one MediaPlayer, using
 * the static lists in VideoList (paths, titles and a media-store cursor) as the playlist. Playback
 * waits for surfaceCreated, which either rebuilds the list on a background task and then calls
 * playVideo, or reopens the current file at once. playVideo prepares the file and starts a
 * one-second loop that reposts itself; the loop refreshes the seek bar and time labels and detects
 * the end by comparing formatted time strings with length. Touches go two ways: onTouchEvent
 * resizes the surface on a pinch, and a gesture listener turns vertical drags into volume (right
 * half) or brightness (left half) and horizontal drags into seeks. Mute, the saved volume and the
 * repeat mode live in the "settings" preferences, and onPause/onResume carry the position across
 * interruptions in the static fields pause and pasuePosition.
 */
package com.talsavel.mp4player;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.MediaStore.Video;
import android.text.format.DateFormat;
import android.util.FloatMath;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.talsavel.DBLayer.TodoDbAdapter;
import com.talsavel.progressBars.VerticalProgressBar;
import com.inapp.sdk.AdCallbackListener;
import com.inapp.sdk.AirPlay;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Implements SurfaceHolder.Callback so that playback can begin in surfaceCreated, OnClickListener
 * for every control registered in init, and the ad SDK's callback listener, whose methods here are
 * empty.
 */
public class PlayerFragment extends Activity implements SurfaceHolder.Callback,View.OnClickListener,AdCallbackListener {

	/**
	 * Runs the progress updater's delayed runnables on the main thread; onDestroy and the
	 * end-of-video check call removeMessages(0) on it.
	 */
	private final Handler handler = new Handler();
	/**
	 * One player serves the activity's whole life: created in onCreate, reset and reused for each
	 * file, released in onDestroy.
	 */
	MediaPlayer mediaPlayer;
	/**
	 * The display size read in onCreate, used as the full-screen surface size and as the upper
	 * bound when pinching out.
	 */
	int vidWidth;
	int vidheight;
	String path ;
	/**
	 * Set when playback is interrupted (onPause or the focus key) and cleared in onDestroy; it
	 * makes onResume and surfaceCreated reopen the current file. Being static, it outlives this
	 * instance.
	 */
	static boolean pause=false;
	/**
	 * Read again from the "time" preference on each currentVideoTime call; true shows remaining
	 * time instead of elapsed time.
	 */
	static boolean remaingPassedTime=false;
	/**
	 * True after the user pauses with the button or after onResume reopens a file; touch release
	 * and seek-bar release restart playback only when it is false.
	 */
	static boolean playPaused=false;
	SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;
	TextView deviceTime,currentTime,vidLenght,volumeText,seektext;
	ImageView playPauseVideo,fullScreen,normalScreen,info,next,prev,battery,repeatImg,ext,muteImg,sound,gotoList,lockedImg,unLock;
	RelativeLayout barLayout,videoView,relative,lockLayout,videoLayout,titleBar;
	TextView titleOfVid;
 	SeekBar seekBar;
	ListView lv;
	/**
	 * length is the formatted duration of the current file and curTime the formatted position; the
	 * end of a video is detected only when these two strings are equal. videoRunningTime is the
	 * text for the position label.
	 */
	String  length = null,curTime="0",videoRunningTime="0";
	
	/**
	 * Position of path in VideoList.videoPaths, or -1 when playVideo cannot find it there; next,
	 * prev and the loop-playlist mode step it.
	 */
	int index;
	AudioManager audioManager;
	/**
	 * Only ever set to true, in onResume, so from the first resume on playVideo seeks to any saved
	 * pasuePosition.
	 */
	boolean resume=false;
	/**
	 * Locks a drag to one axis: a scroll that starts changing volume, brightness or position
	 * clears the other two flags, and ACTION_UP in onTouchEvent sets all three back to true.
	 */
	boolean flagSeek=true;
	boolean flagBright=true;
	boolean flagVol=true;
	VerticalProgressBar vProgressBar;
	
	/**
	 * curVolume is the music-stream level that the volume drag steps by one; Bprog is brightness
	 * on the 0..10 scale shown in the vertical bar.
	 */
	int curVolume,Bprog;
	/**
	 * Window brightness in 0..1, moved by 0.02 for each brightness-drag step.
	 */
	float curBrightness;
	Display display;
	/**
	 * Current surface size; a pinch grows it by 15 by 10 and shrinks it by 15 by 9 per move event,
	 * clamped between 150 and the display size.
	 */
	int w,h;
	/**
	 * When true, onPause does not save the position; back and the playlist button set it, and
	 * onResume and unlock clear it.
	 */
	boolean aboutFlag=false;
	/**
	 * Whether the playlist view has been slid down by the playlist button.
	 */
	boolean playlist=false;
	boolean mute=false;
	/**
	 * True while the control bars count as hidden; each confirmed single tap flips it and the
	 * bars.
	 */
	boolean singleTap=true;
	/**
	 * While true, onTouchEvent returns false at once, back does nothing and the options menu is
	 * not shown.
	 */
	boolean locked =false;
	protected MyGestureListener myGestureListener;
	
	
	
	/**
	 * The "settings" preferences, which hold "mute", "curVol" and "repeating".
	 */
	SharedPreferences repeatingPref;
	/**
	 * Row count of the media-store cursor, written together with VideoList.size by
	 * init_phone_video_grid.
	 */
	static int size=0;
	int sizeOfArray;
	/**
	 * Repeat mode: 0 none, 1 loop the playlist, 2 loop the current video; init loads it and the
	 * repeat dialog sets it.
	 */
	static int repeating=0;
	/**
	 * Saved position in ms. A value of 0 or 1 means start from the beginning: onResume turns 1 or
	 * less into 0, and playVideo seeks and schedules a pause only when it is above 1.
	 */
	static int pasuePosition=1;
	String title;
	CountDownTimer cdt1,cdt2;
	/**
	 * Keyguard lock made in onCreate; the lock button disables the keyguard with it and onDestroy
	 * enables it again.
	 */
	KeyguardLock lock;
	PrepareAdapter1 async;


	/**
	 * Runs before onCreate, so the database adapter exists, with this activity as its context,
	 * before init opens it.
	 */
	public PlayerFragment(){
		index=0;
	
		
		adapter=new TodoDbAdapter(this);
			
		
		
	}
	/**
	 * Window flags and orientation are set before setContentView; init then needs mediaPlayer,
	 * audioManager and the display size, so they are made before it runs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		setContentView(R.layout.playerlayout);

		getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
		// Records how many paths the shared list held when this screen was created.
		sizeOfArray=VideoList.videoPaths.size();
		
		mediaPlayer = new MediaPlayer();
        AdView adView = (AdView) findViewById(R.id.adView1);
        // Builds a banner request that marks the emulator and MY_AD_UNIT_ID as test devices, then
        // loads it into adView1.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice(MY_AD_UNIT_ID)
                .build();
        adView.loadAd(adRequest);
        // The ad helper is made once per instance; onBackPressed uses it to show a cached
        // smart-wall ad.
        if(airPlay==null)
		airPlay=new AirPlay(this,this,true);
		
		Intent i=getIntent();
		Bundle extras=i.getExtras();
		// The list screen passes its list position under "videofilename" and the file under
		// "videofilepath"; playVideo works index out again from path.
		if(extras!=null){
			index=extras.getInt("videofilename");
			path=extras.getString("videofilepath");
			
		}
		audioManager=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
		

		display = getWindowManager().getDefaultDisplay(); 
		// w and h start at full display size, the same size init gives the surface.
		w=vidWidth=display.getWidth();
		h=vidheight=display.getHeight();
		init();
		
		
		// Runs when playback reaches the end; the repeat mode decides what plays next.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Completion is the end of the video, so curTime takes length and the repeat mode
				// runs.
				curTime=length;
				if(curTime!=null){
					if(curTime.equals(length)){
						switch (repeating) {
						case 0:
							
							// Repeat off: only the icon changes, and the player stays stopped at
							// the end.
							playPauseVideo.setImageResource(R.drawable.play);
							
							break;
						case 1:
							// Loop playlist wraps after the last entry, so index 4 with
							// VideoList.size 5 goes to 0; pasuePosition 0 keeps playVideo from
							// seeking or pausing.
							index++;
							if(index>=VideoList.size){
								index=0;
							}
							path=VideoList.videoPaths.get(index);
							pasuePosition=0;
							// A completed player must be reset to the idle state before
							// setDataSource will accept a file again.
							mediaPlayer.reset();
							playVideo();
							break;
						case 2:
							// Loop current video: same path, from the start.
							pasuePosition=0;
							mediaPlayer.reset();
							playVideo();
							break;
						default:
							break;
						}
					}
					}
				
			}
		});
		
		 // Maps the battery percentage to a battery icon: the level is divided by 10 and rounded
		 // up as a float, so 45 gives 4.5 then 5 (ic_battery_40), 7 gives 0.7 then 1
		 // (ic_battery_0) and 100 gives 10. A missing extra of -1 rounds to 0 and also shows
		 // ic_battery_0.
		 batteryReceiver = new BroadcastReceiver() {
		        float level = -1;

		        @Override
		        public void onReceive(Context context, Intent intent) {

		            level =  intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		            // The raw percentage, kept for the text that the lock button shows.
		            batteryLevelAfterLocked= intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		            Log.i("BatteryManager", "level is "+level);
		            level=level/10;
		            level = (int) Math.ceil(level);
		            Log.i("level", ""+level);
		            switch ((int)level) {
					case 0:
						battery.setImageResource(R.drawable.ic_battery_0);
						break;
					case 1:
						battery.setImageResource(R.drawable.ic_battery_0);
						break;
					case 2:
						battery.setImageResource(R.drawable.ic_battery_10);
						break;
					case 3:
						battery.setImageResource(R.drawable.ic_battery_20);
						break;
					case 4:
						battery.setImageResource(R.drawable.ic_battery_40);
						break;
					case 5:
						battery.setImageResource(R.drawable.ic_battery_40);
						break;
					case 6:
						battery.setImageResource(R.drawable.ic_battery_60);
						break;
					case 7:
						battery.setImageResource(R.drawable.ic_battery_60);
						break;
					case 8:
						battery.setImageResource(R.drawable.ic_battery_80);
						break;
					case 9:
						battery.setImageResource(R.drawable.ic_battery_80);
						break;
					case 10:
						battery.setImageResource(R.drawable.ic_battery_100);
						break;
					default:
						break;
					}
		           
		        }
		    };
	      Window win = getWindow();
	      // Lets the window appear over the lock screen, dismiss a non-secure keyguard, turn the
	      // screen on and keep it on while visible.
	      win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	      win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	      IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
	         // battery level updates
	      this.registerReceiver(batteryReceiver, filter);
	     PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
	        wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Tag");
	        // onPause releases it and onResume takes it again, however often it was taken.
	        wl.setReferenceCounted(false);
	        wl.acquire();
KeyguardManager mm = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
          // Made here but used only when the lock button is pressed.
          lock = mm.newKeyguardLock(KEYGUARD_SERVICE);
          
          
	
	}
	
	
	/**
	 * Looks up the views, wires the click, touch and list listeners, sizes the surface to the
	 * display and applies the saved mute and repeat settings. The surface callback is added here,
	 * so playback cannot start before init has run.
	 */
	public void init(){
		
	
			repeatingPref= getSharedPreferences("settings",MODE_PRIVATE);
			
			// Opened here and closed in onDestroy; init_phone_video_grid and addBookmark use it in
			// between.
			adapter.open();
		
			if(VideoList.videocursor!=null){
				// Refreshes the shared cursor so that rows read later match the media store as it
				// is now.
				VideoList.videocursor.requery();
			
				
			}
			volumeText=(TextView)findViewById(R.id.volumText);
			seektext=(TextView)findViewById(R.id.seekText);
			vidLenght=(TextView)findViewById(R.id.totalTime);
			currentTime=(TextView)findViewById(R.id.currentTime);
			titleOfVid=(TextView)findViewById(R.id.vidTitle);
			lockLayout=(RelativeLayout)findViewById(R.id.lockedBar);
			deviceTime=(TextView)findViewById(R.id.time);
			// These overlays show only during a drag; ACTION_UP in onTouchEvent hides them again.
			volumeText.setVisibility(View.INVISIBLE);
			sound=(ImageView)findViewById(R.id.sound);
			sound.setVisibility(View.INVISIBLE);
			playPauseVideo=(ImageView)findViewById(R.id.play_pause);
			next=(ImageView)findViewById(R.id.next);
			prev=(ImageView)findViewById(R.id.prev);
			fullScreen=(ImageView)findViewById(R.id.full);
			normalScreen=(ImageView)findViewById(R.id.normal);
			info=(ImageView)findViewById(R.id.info);
			battery=(ImageView)findViewById(R.id.battery);
			repeatImg=(ImageView)findViewById(R.id.repeatingVid);
			muteImg=(ImageView)findViewById(R.id.mute);
			gotoList=(ImageView)findViewById(R.id.gotoList);
			lockedImg=(ImageView)findViewById(R.id.lock);
			unLock=(ImageView)findViewById(R.id.unlock);
			lockedVideoTime=(TextView)findViewById(R.id.afterLockedShowTime);
			lockedDeviceTime=(TextView)findViewById(R.id.afterLockedShowDeviceTime);
			fullScreen.setOnClickListener(this);
			normalScreen.setOnClickListener(this);
			info.setOnClickListener(this);
			next.setOnClickListener(this);
			prev.setOnClickListener(this);
			playPauseVideo.setOnClickListener(this);
			repeatImg.setOnClickListener(this);
			muteImg.setOnClickListener(this);
			gotoList.setOnClickListener(this);
			lockedImg.setOnClickListener(this);
			unLock.setOnClickListener(this);
			
			
			myGestureListener = new MyGestureListener(this);
			relative=(RelativeLayout)findViewById(R.id.mainRelative);
			barLayout=(RelativeLayout)findViewById(R.id.barLayout);
			titleBar=(RelativeLayout)findViewById(R.id.titleBar);
			barLayout.setVisibility(View.INVISIBLE);
			// Touches on the main layout go to the gesture listener; onTouchEvent also hands each
			// event to the same detector after its own pinch and release handling.
			relative.setOnTouchListener(myGestureListener);
			
			getWindow().setFormat(PixelFormat.UNKNOWN);
			surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		    // The surface starts at the full display size, matching w and h.
		    surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(vidWidth,vidheight)); 
	
			surfaceHolder = surfaceView.getHolder();
			surfaceHolder.addCallback(this);
			// Push-buffer type, which older platforms need for a surface that MediaPlayer draws
			// video into.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			
			vProgressBar=(VerticalProgressBar)findViewById(R.id.ProgressBar01);
			curVolume=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			// The vertical bar starts at the music-stream volume and is shared by the volume and
			// brightness drags.
			vProgressBar.setProgress(curVolume);
			vProgressBar.setVisibility(View.INVISIBLE);
			
			// The playback bar: playVideo sets its max to the duration in ms, so its progress is a
			// position in ms.
			seekBar = (SeekBar) findViewById(R.id.volbar);

			// Scrubbing by touch: the player pauses on press, seeks to the bar's progress on each
			// event and, on release, resumes unless at the end or paused by the user. Returning
			// false lets the SeekBar still handle the touch and move its thumb.
			seekBar.setOnTouchListener(new View.OnTouchListener() {
				
				

                 @Override
                 public boolean onTouch(View v, MotionEvent event) {
                	 if(event.getAction()==MotionEvent.ACTION_DOWN){
                		
           	  		   mediaPlayer.pause();
                	 }
                     seekChange(v);
                 
                      seektext.setText(getTimeString(seekBar.getProgress()));
                    seektext.setVisibility(View.VISIBLE);
                    
                     if(event.getAction()==MotionEvent.ACTION_UP){
                    	
// short pause before resuming playback after the seek
                  
                    	 try {
                     		Thread.sleep(500);
                         } catch (Exception e) {
                         }
                    
                   	  // curTime equal to length means the end was reached, so playback is not
                   	  // restarted there.
                   	  if (!curTime.equals(length)&& !playPaused) {
                   		 mediaPlayer.start();
                   		 currentTime.setText(videoRunningTime);
                		 
                	}
                    	// Restarts the one-second update loop, which ends by itself once the
                    	// player is not playing.
                    	startPlayProgressUpdater();
                    	 seektext.setVisibility(View.INVISIBLE);
                   
                    }
                    return false;
                 }
           });
// start from the current system brightness, scaled to 0..1
			try {

                curBrightness = android.provider.Settings.System.getInt(getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS);

                // The setting runs 0..255, so 128 gives about 0.50. If the setting is missing,
                // curBrightness stays 0, and the first brightness step takes it to the 0.1 floor
                // or to 0.02.
                curBrightness = curBrightness / 255;

            } catch (android.provider.Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
			
			// Restores the mute state and repeat mode from the last session.
			repeatingPref= getSharedPreferences("settings",MODE_PRIVATE);
			 mute=repeatingPref.getBoolean("mute", false);
			 repeating=repeatingPref.getInt("repeating",0);
			
			if(mute){
				
				// muteOn saves the current stream volume as "curVol" and sets the stream to 0, so
				// a saved mute applies as soon as the screen opens.
				muteOn();
			}
			
					// The icon for each repeat mode; the repeat dialog uses the same mapping.
					switch (repeating) {
					case 0:
						repeatImg.setImageResource(R.drawable.repeat_click);
							break;
					case 1:
						repeatImg.setImageResource(R.drawable.repeat_list);
						break;
					case 2:
						repeatImg.setImageResource(R.drawable.repeat);
						break;
					
					default:
						break;
					}
			
			
			
			
			lv=(ListView)findViewById(R.id.listView1);
			// Picking a row plays that entry from the start and slides the list away; the rows
			// come from VideoList.titles, so pos is also the index into videoPaths.
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> arg0, View arg1,
                    int pos, long arg3) {
              
				
			
					index=pos;
				
			 path=VideoList.videoPaths.get(index);
			 pasuePosition=0;
			 mediaPlayer.pause();
			 // Reset returns the player to idle so that playVideo can set the new file.
			 mediaPlayer.reset();
			 playlist=false;
			 doSlideUp();
			playVideo();
			
			
			
				}
            });
			
			// The clock label is set once here; the lock button shows its own time.
			deviceTime.setText(getDeviceTime());
	}
	
	/**
	 * Seeks to the bar's progress, which is in ms because the bar's max is the duration.
	 */
	private void seekChange(View v) {
	    SeekBar sb = (SeekBar) v;
	    mediaPlayer.seekTo(sb.getProgress());
	}
	
	  /**
	   * Moves the seek bar to the player's position and, while playing, posts a runnable for 1 s
	   * later that calls this method again and then updates curTime, the labels and the end check.
	   * Once the player is not playing, no runnable is posted and the loop stops.
	   */
	  public void startPlayProgressUpdater() {
		  seekBar.setProgress(mediaPlayer.getCurrentPosition());
		     
          

	        if (mediaPlayer.isPlaying()) {
	            Runnable notification = new Runnable() {
	                public void run() {
	                    startPlayProgressUpdater();
	                    // curTime is what the touch handlers compare with length to decide whether
	                    // the video has ended.
	                    curTime=getTimeString(mediaPlayer.getCurrentPosition());
	                  
	                     videoRunningTime=currentVideoTime();
	                   if(curTime!=null){
	                     	// Equality holds to the whole second: with a duration of 125900
	                     	// (length "02:05"), a position of 125000 already matches, so the play
	                     	// icon can show up to a second before completion.
	                     	if(curTime.equals(length)){
                            // stop pending progress updates
	                     		handler.removeMessages(0);
		                     	
		                     		 playPauseVideo.setImageResource(R.drawable.play);
		                     		
	                     	}
	                     	
	                   }
	                   currentTime.setText(videoRunningTime);
	                   // The lock overlay shows position and duration, such as "00:45/02:05".
	                   lockedVideoTime.setText(videoRunningTime+"/"+length);
	                  
	                }
	            };
	            handler.postDelayed(notification,1000);
	        } else {
	            mediaPlayer.pause();
	            seekBar.setProgress(seekBar.getProgress());
	            Log.i("paused","true");
	        }
	    }  
	
	
	/**
	 * Defers to the superclass; the playback position is kept in the static pasuePosition instead
	 * of the bundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		super.onSaveInstanceState(outState);
		
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		
		super.onRestoreInstanceState(savedInstanceState);
		
		
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The caller must set path. index becomes path's place in VideoList.videoPaths, where the title
	 * is read; a path that the list leaves out gets -1 and shows its file name. Errors from
	 * setDataSource/prepare are only logged, and the steps below still run.
	 */
	public void playVideo(){
		index=VideoList.videoPaths.indexOf(path);

		// Only a playing player is paused and reset here; callers that switch files reset the
		// player themselves before calling.
		if(mediaPlayer.isPlaying()){
			
			mediaPlayer.pause();
			mediaPlayer.reset();
		}
		
		

		  mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		  mediaPlayer.setDisplay(surfaceHolder);
  
		  try {
			  
			  mediaPlayer.setDataSource(path);		
			mediaPlayer.prepare();
		
		
			// The bar's range becomes the duration in ms, so its progress and seekTo use the same
			// units.
			seekBar.setMax(mediaPlayer.getDuration());
			  } catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		 
		  // After onResume, when a spot is saved, the player restarts half a second before it. A
		  // pause at 42000 ms resumes at 41500.
		  if(resume&&pasuePosition>1){
			  
			  mediaPlayer.seekTo(pasuePosition-500);	
			  seekBar.setProgress(pasuePosition-500);
		  }
	

		      // With a saved position, playback starts and a one-shot 1 s timer pauses it again,
		      // so the restored frame is drawn and the player then waits; onResume sets the play
		      // icon. Without one, the icon shows pause for normal playback.
		      if(pasuePosition>1){
		    	new CountDownTimer(1000,1000){

					@Override
					public void onTick(long millisUntilFinished) {

					}

					@Override
					public void onFinish() {
				mediaPlayer.pause();
					
				
					}
					
		    	}.start();
		    	
		      }
		      
		      else {
		    	  playPauseVideo.setImageResource(R.drawable.pause);
		    	
		    	
				}
		
		     mediaPlayer.start();
		    
				// index -1 means the file is not in the list, so its file name stands in for the
				// title.
				title=index<0?new File(path).getName():VideoList.titles.get(index);
			
				// Titles over 50 characters are cut to 50 and get "...", so a 60-character title
				// shows as 53 characters.
				if(title.length()>50){
					title=title.substring(0,50);
					title=title+"...";
				}
				
				
				titleOfVid.setText(title);
		  
		 
			
			       
				// length must be set before the update loop starts, because the loop's end check
				// compares against it.
				length= getTimeString(mediaPlayer.getDuration());
				vidLenght.setText(length);
				startPlayProgressUpdater();
			
      
  }
 
	 /**
	  * Formats milliseconds for every time label. Under one hour the result is "mm:ss", so 125000
	  * gives "02:05". From one hour up it is "hh:mm:ss", so 3725000 gives "01:02:05" and 3605000
	  * gives "01:00:05". End-of-video checks compare these strings with length, so changing the format
	  * also changes when playback counts as finished. The match is only to the whole second.
	  */
	 private String getTimeString(long millis) {
        StringBuffer buf = new StringBuffer();

        // For 7384000 ms: hours is 2, the remainder 184000 gives 3 minutes, and 4000 gives 4
        // seconds, so the result is "02:03:04".
        int hours = (int) (millis / (1000 * 60 * 60));
        int minutes = (int) ((millis % (1000 * 60 * 60)) / (1000 * 60));
        int seconds = (int) (((millis % (1000 * 60 * 60)) % (1000 * 60)) / 1000);
        if(hours<=0){
        	   buf.append(String.format("%02d", minutes))
        .append(":")
        .append(String.format("%02d", seconds));
        	   return buf.toString();
        }
        else if(minutes<=0){
          
            // Gives the same hh:mm:ss layout as the last branch.
            buf.append(String.format("%02d:%02d:%02d", hours, minutes, seconds));
               return buf.toString();
            }
         
        else{
        
        buf
        .append(String.format("%02d", hours))
        .append(":")
        .append(String.format("%02d", minutes))
        .append(":")
        .append(String.format("%02d", seconds));
        
        return buf.toString();
        
        }
        
        
    }
	 /**
	  * Formats epoch ms with the default locale and time zone as a short month, day, year and
	  * 24-hour time; showDetails passes DATE_ADDED times 1000.
	  */
	 public String getMiliToDate(long time){
		 SimpleDateFormat sdf = new SimpleDateFormat("MMM dd,yyyy HH:mm");
		 Calendar calendar = Calendar.getInstance();
		 calendar.setTimeInMillis(time);
		 return sdf.format(calendar.getTime());
	 }
	 /**
	  * 12-hour clock with an am/pm marker, such as "02:05 pm".
	  */
	 public String getDeviceTime() {
		  return (String) DateFormat.format("hh:mm aaa",Calendar.getInstance().getTime());
		}
	/**
	 * Size changes are not handled; the surface size comes only from the layout params set in
	 * init, by a pinch or by the screen buttons.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	/**
	 * Playback waits for the surface, because setDisplay in playVideo needs a live holder. When
	 * the intent has neither extras nor a data URI, nothing is started here. index and path are
	 * the ones onCreate read or the player moved to since, so a surface made again resumes the
	 * file that was playing.
	 */
	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
		Intent i=getIntent();
		final Bundle extras=i.getExtras();
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(extras!=null||getIntent().getData()!=null){
					// No path in the extras means the file came as a view intent's data URI, so
					// its path is taken and the list is rebuilt before playing.
					if(path==null||path.equals("")){
						pause=false;
						Intent i=getIntent();
						Uri videoUri=i.getData();
						path=videoUri.getPath();
						index=VideoList.videoPaths.indexOf(path);
						new PrepareAdapter1().execute();
						
						
						
					}
					else if(pause){
						// pause true means the list is already loaded and the file was
						// interrupted, so it is reopened directly.
						playVideo();
					}
					else{
						// First start with a path from the list screen: rebuild the list off the
						// UI thread, then play in onPostExecute.
						new PrepareAdapter1().execute();
					}
					
				}
				
				
			}
		});
	 
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	
		
	}
	public void onError(MediaPlayer mediaPlayer, int what, int extra) {
		
		}
	
	/**
	 * This reads the cursor row at index, which matches the list entry because
	 * init_phone_video_grid fills the lists in cursor order. A file that the list leaves out
	 * (index -1) has no row, and its figures stay empty.
	 */
	public void showDetails(){
		Dialog dialog = new Dialog(this);
		// The standard window animation for the dialog; the display lookup after it is not kept.
		dialog.getWindow().getAttributes().windowAnimations = android.R.style.Animation;
		dialog.setTitle("Video Details");
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		getWindowManager().getDefaultDisplay();
		
		 LinearLayout ll = new LinearLayout(this);
		 ll.setOrientation(LinearLayout.VERTICAL);
		
		TextView sizeTV=new TextView(this);
		TextView nameTV=new TextView(this);
		TextView formatTV=new TextView(this);
		TextView resolutionTV=new TextView(this);
		TextView dateTV=new TextView(this);
		TextView timeTV=new TextView(this);
		sizeTV.setTextSize(18f);
		  nameTV.setTextSize(18f);
		  formatTV.setTextSize(18f);
		  resolutionTV.setTextSize(18f);
		  dateTV.setTextSize(18f);
		  timeTV.setTextSize(18f);
		  String size="",title="",format="",resolution="",date="",time="";
		
			  // The fields stay "" when there is no cursor or the file is outside the list.
			  if(VideoList.videocursor!=null&&index>=0){
				  VideoList.videocursor.requery();
				  VideoList.videocursor.moveToPosition(index);
				  size=VideoList.videocursor
				  .getString(VideoList.videocursor
				  .getColumnIndexOrThrow(Video.Media.SIZE));
				  title=VideoList.videocursor
				  .getString(VideoList.videocursor
				  .getColumnIndexOrThrow(Video.Media.TITLE));
				  resolution=VideoList.videocursor
				  .getString(VideoList.videocursor
				  .getColumnIndexOrThrow(Video.Media.RESOLUTION));
				  time=VideoList.videocursor
				  .getString(VideoList.videocursor
				  .getColumnIndexOrThrow(Video.Media.DURATION));
				  format=VideoList.videocursor
				  .getString(VideoList.videocursor
				  .getColumnIndexOrThrow(Video.Media.DATA));
				  date=VideoList.videocursor
				  .getString(VideoList.videocursor
				  .getColumnIndexOrThrow(Video.Media.DATE_ADDED));
				
				  // DATE_ADDED is in seconds.
				  date=getMiliToDate(Long.parseLong(date)*1000);
				  // The format is the last three characters of the file path, so "/sdcard/a.mp4"
				  // gives "mp4".
				  format=format.substring(format.length()-3);
				  long s=Long.parseLong(time);
				 
				  // DURATION is in ms, so 125000 shows as "02:05".
				  time=getTimeString(s); 
				  // Bytes are shown as megabytes cut to four characters, or to the whole number when
				  // it is longer: 15728640 becomes "15.72864", which is cut to "15.7". 123456789
				  // becomes "123." and loses the dot, and 12345678901 becomes "12345".
				  size=String.valueOf(Float.parseFloat(size)/1000000);
				  size=size.substring(0,Math.max(size.indexOf('.'),Math.min(4,size.length())));
				  if(size.endsWith(".")){
					  size=size.substring(0,size.length()-1);
				  }
		
		 	
		  }
		

	
		 nameTV.setText("Title:  "+title);
		 sizeTV.setText("\nSize: "+size+" Mb");
		// RESOLUTION can be null in the media store; when the cursor was not read the value is ""
		// and not null, so the label is left empty.
		if(resolution!=null){
			resolutionTV.setText("\nResolution: "+resolution);
		}
		else{
			resolutionTV.setText("\nResolution: Not Availble");
		}
		
		timeTV.setText("\nDuration:  "+time);
		formatTV.setText("\nFormat: "+format);
		 dateTV.setText("\nDate: "+date);
		 
		 ll.addView(nameTV);
		 ll.addView(sizeTV);
		 
		 ll.addView(resolutionTV);
		 ll.addView(timeTV);
		 ll.addView(formatTV);
		 ll.addView(dateTV);
		// A transparent window background, so only the text views show over the video.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
		 dialog.setContentView(ll);  
		
		
		 dialog.show();
	}
	
	 
	/**
	 * Minimum scroll distance per event, in pixels, before a drag acts. ACTION_UP sets it to 20;
	 * once a drag is under way it drops to 2 for volume and brightness, 3 for seeking forward and
	 * 1 for seeking back, so a continuing drag reacts to small moves.
	 */
	int thresh=10;

	
	/**
	 * dist0 is the spacing of the two fingers when the second one lands, distCurrent the spacing
	 * during a move; since dist0 is not updated during moves, the surface keeps growing for as
	 * long as the fingers stay wider apart than at the start.
	 */
	float dist0, distCurrent;
	
	int startX,startY;
	/**
	 * Finger count: 1 on press, the pointer count when another finger lands, 0 on release. Scroll
	 * gestures act only when it is 1, so a pinch does not also change the volume.
	 */
	int count=1; 
	final int IDLE=0;
	final int TOUCH =1;
	final int PINCH =2;

	/**
	 * IDLE, TOUCH or PINCH; only PINCH does anything on a move.
	 */
	int touchState;
	/**
	 * Handles pinch resizing and release cleanup itself, then passes the event to the gesture
	 * detector for drags and taps. In locked mode it returns false before either runs.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		final int action = event.getAction();
		
	if(!locked){
	        switch (action&MotionEvent.ACTION_MASK) {     
            case MotionEvent.ACTION_MOVE:
            	
            	videoLayout=(RelativeLayout)findViewById(R.id.linearLayout1);
		switch (touchState) {
                   case IDLE: // NO FINGERS ARE ON THE SCREEN
                       break;
                   case TOUCH: // ONE FINGER IS ON THE SCREEN
                       break;
                   case PINCH: // TWO FINGERS ARE ON THE SCREEN
                	 
                	   // With fewer than two pointers, getX(1) throws; the exception is caught,
                	   // and distCurrent keeps its last value.
                	   try{
                		   float dx = event.getX(0) - event.getX(1);
                		   float dy = event.getY(0) - event.getY(1);
                		   distCurrent = FloatMath.sqrt(dx * dx + dy * dy);
                			   }catch (Exception e) {
                				   try{
                			float dx = event.getX(0) - event.getX(1);
                			float dy = event.getY(0) - event.getY(1);
                			distCurrent = FloatMath.sqrt(dx * dx + dy * dy);
                				   }catch (Exception x) {
                					
                				}
                					}
                       
                       // Growing is clamped to the display, so a surface already at 800x480 on an
                       // 800x480 display stays there. Shrinking from there gives 785x471, then
                       // 770x462, down to 150x150.
                       if(dist0 < distCurrent) {
                    	  w+=15;
                    	   h+=10;
                    	   
                    	   if(w>vidWidth){
                    		   w=vidWidth;
                    	   }
                    	   if(h>vidheight){
                    		   h=vidheight;
                    	   }
                    	   
                    	   surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(w,h)); 
                    	   
                       } else{
                    	  w-=15;
                    	   h-=9;
                    	   
                    	  if(w<150){
                    		
                    		   w=150;
                    	   }
                    	  if(h<150){
                    		  
                    		   h=150;
                    	   }
                    	   
                    	   
                             
                    	   surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(w,h)); 
                      
                         }
                       
                       break;
                   }
                   break;
                   
                case MotionEvent.ACTION_DOWN:
                	count=1;
                	break;
            case MotionEvent.ACTION_UP: {
                   // After a volume or seek drag (both clear flagBright, and seeking pauses),
                   // playback restarts here unless at the end or paused by the user.
                   if(curTime!=null){
                	if (!flagBright && !curTime.equals(length) && !playPaused) {
	                		 mediaPlayer.start();
                             startPlayProgressUpdater();
                	}
                   }
                	 flagBright = true;
                     flagSeek = true;
                     flagVol = true;
                     // The next drag must first move 20 pixels in one event before it acts.
                     thresh=20;
                    seektext.setVisibility(View.INVISIBLE);
                    vProgressBar.setVisibility(View.INVISIBLE);
                    sound.setVisibility(View.INVISIBLE);
                    volumeText.setVisibility(View.INVISIBLE);
                    
                    // singleTap true means the bars count as hidden, so the bottom bar that a seek
                    // drag showed is hidden again.
                    if(singleTap){
            	    	 barLayout.setVisibility(View.INVISIBLE);
                		 
                	}
                    // isPlaying throws IllegalStateException when the player is in an error or
                    // released state, hence the try.
                    try{
                    if(!mediaPlayer.isPlaying())
                	
            	    	 barLayout.setVisibility(View.INVISIBLE);
                    }
                    catch (Exception e) {
					}
                    
                	// Release ends any pinch, so the next move starts from a single-finger state.
                	count=0;
                	touchState=TOUCH;
                	break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                break;

            case MotionEvent.ACTION_POINTER_DOWN:

                //location of the 2 fingers
                count=event.getPointerCount();
                // A pinch only starts with exactly two fingers; a third finger leaves touchState
                // as it was.
                if(count==2){
                	touchState=PINCH;
                }
               //snapshot of the root view (result is not used)
                
                View root = findViewById(android.R.id.content);
                root.getRootView().setDrawingCacheEnabled(true);
                root.setDrawingCacheEnabled(true);
                Bitmap.createBitmap(root.getDrawingCache());
                root.setDrawingCacheEnabled(false);
                
                    float x = event.getX(0) - event.getX(1);
                    float y = event.getY(0) - event.getY(1);
                    //getting distance between two fingers
                    dist0 = FloatMath.sqrt(x * x + y * y);
                
                
                break;
        }


	
	// The detector sees every event, pinch moves included; the scroll code ignores those because
	// count is 2 during a pinch.
	return myGestureListener.getDetector().onTouchEvent(event);
	        }
 else {
	 return false;

}
}
    
	@Override
	public void onBackPressed() {
		// aboutFlag keeps the coming onPause from saving a position for an activity that is
		// finishing. In locked mode back does nothing, though aboutFlag stays set until unlock or
		// onResume.
		aboutFlag=true;
		if(!locked){
		mediaPlayer.pause();
		finish();
		
		airPlay.startSmartWallAd();
		airPlay.showCachedAd(this, AdCallbackListener.AdType.smartwall);
		}
	}
    @Override
    protected void onPause() {
        super.onPause();
        	// Saves the position and sets pause, unless the user is leaving on purpose through
        	// back or the playlist button.
        	if(!aboutFlag){
        	mediaPlayer.pause();
        	pause=true;
        	pasuePosition=mediaPlayer.getCurrentPosition();
        	}
        	
        	// The receiver and the wake lock are taken again in onResume for each visible period.
        	unregisterReceiver(batteryReceiver);
        	wl.release();
       
    }
    
 
	/**
	 * A "fullscreen" preference of true clears the full-screen flag and false sets it; locked mode
	 * clears it as well.
	 */
	@Override
    protected void onResume() {
    	super.onResume();
    	SharedPreferences sharedPrefs =  PreferenceManager.getDefaultSharedPreferences(this);
        boolean fullscr  = sharedPrefs.getBoolean("fullscreen", false);
        if(fullscr){
        	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }else{
        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if(locked){
        	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
      
         IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
         this.registerReceiver(batteryReceiver, filter);
        	resume=true;
        	// 1 or less means no saved position; 0 makes playVideo start from the beginning.
        	if(pasuePosition<=1){
        		pasuePosition=0;}
        	    			wl.acquire();

    	// Back from an interruption: the stream volume goes to 0, the file is reopened, seeks back
    	// and is paused by the 1 s timer; the bars show and playPaused stops a touch from starting
    	// it again. The play button puts the volume back.
    	if(pause){
    		
    		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
    		playVideo();
    			barLayout.setVisibility(View.VISIBLE);
    			titleBar.setVisibility(View.VISIBLE);
    			
    			playPaused=true;
	     		 // curTime is refreshed so that the end check reflects the restored position.
	     		 curTime=getTimeString(mediaPlayer.getCurrentPosition());
	     		playPauseVideo.setImageResource(R.drawable.play);
	     			
    		}
    	if(aboutFlag){
    		aboutFlag=false;
    	}
    	
    }
	/**
	 * The full wake lock from onCreate, released in onPause and taken again in onResume.
	 */
	PowerManager.WakeLock wl;
    /**
     * Resets the static pause state so that the next instance starts fresh, then releases the
     * player, drops pending progress runnables and closes the database.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        lock.reenableKeyguard();
        lv.clearTextFilter();
        pasuePosition=0;
        pause=false;
       mediaPlayer.release();
       handler.removeMessages(0);
       adapter.close();
    
    }
    
    /**
     * Puts back the volume that muteOn saved under "curVol", or 10 when none was saved, and clears
     * the mute preference.
     */
    public void muteOff(){
 	   repeatingPref= getSharedPreferences("settings",MODE_PRIVATE);
    	SharedPreferences.Editor editor= repeatingPref.edit();
    	 mute=false;
    	editor.putBoolean("mute", false);
    	editor.commit();
    	muteImg.setImageResource(R.drawable.speaker);
    	 curVolume=repeatingPref.getInt("curVol", 10); 
  
    	    	  audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curVolume, 0);
    	      
       }
    /**
     * Saves the current music volume under "curVol" before setting it to 0, so that muteOff can
     * restore it; if the stream is already at 0, 0 is what gets saved.
     */
    public void muteOn(){
    	repeatingPref= getSharedPreferences("settings",MODE_PRIVATE);
 	    SharedPreferences.Editor editor= repeatingPref.edit();
 	     mute=true;
 	    editor.putBoolean("mute", true);
 		curVolume=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
 		editor.putInt("curVol", curVolume);
 		editor.commit();
    	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
    	muteImg.setImageResource(R.drawable.speaker_click);
       }
    
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play_pause:
			
			// Pausing shows both bars so the controls stay reachable.
			if(mediaPlayer.isPlaying()){
				 playPauseVideo.setImageResource(R.drawable.play);
				mediaPlayer.pause();
				barLayout.setVisibility(View.VISIBLE);
				titleBar.setVisibility(View.VISIBLE);
				playPaused=true;
				
				
			}
			else {
				playPauseVideo.setImageResource(R.drawable.pause);
				mediaPlayer.start();
				
				  startPlayProgressUpdater();
				playPaused=false;
				// This restores the volume that onResume set to 0, unless mute is on. curVolume is the
				// stream's volume read in init(), or the last value read from a volume scroll or set
				// by mute.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mute?0:curVolume, 0);
				
			}
			break;
		// Wraps to 0 after the last entry; from index -1 (a file outside the list) it also gives
		// 0.
		case R.id.next:
			mediaPlayer.pause();
			mediaPlayer.reset();
			index++;
			if(index>=VideoList.size){
				index=0;
			}
			path=VideoList.videoPaths.get(index);
			pasuePosition=0;
			playVideo();
			
			break;
		// Stops at 0 instead of wrapping; from -1 it gives 0 as well.
		case R.id.prev:
			mediaPlayer.pause();
			mediaPlayer.reset();
			pasuePosition=0;
			
			
			index--;
			if(index<0){
				index=0;
			}
			path=VideoList.videoPaths.get(index);
			playVideo();
			
			break;
		// w and h are reset too, so a later pinch starts from full size.
		case R.id.full:
			surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(vidWidth,vidheight)); 
			w=vidWidth;
			h=vidheight;
			Toast.makeText(this,"Full Screen Enabled", Toast.LENGTH_SHORT).show();
			 fullScreen.setVisibility(View.INVISIBLE);
			 normalScreen.setVisibility(View.VISIBLE);
			break;
		
		// Half the display in each direction, so 800x480 becomes 400x240.
		case R.id.normal:
			
			 fullScreen.setVisibility(View.VISIBLE);
			 normalScreen.setVisibility(View.INVISIBLE);
			   w=vidWidth/2;
	           h=vidheight/2;
	            surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(w,h)); 
			break;
		
		case R.id.mute:
			 // The stored preference, not the field, decides which way mute toggles.
			 repeatingPref= getSharedPreferences("settings",MODE_PRIVATE);
			mute=repeatingPref.getBoolean("mute", false);
			if(mute){
				muteOff();
				Toast.makeText(this,"Mute Off", Toast.LENGTH_SHORT).show();
			}
			else{
				muteOn();
				Toast.makeText(this,"Mute On", Toast.LENGTH_SHORT).show();
			}
			
			break;	
		case R.id.info:
			showDetails();
			break;
		case R.id.repeatingVid:
			repeatingVideo();
			break;	
		case R.id.gotoList:
			// aboutFlag is set as for back, so a pause while the list is in use saves no position.
			// A fresh adapter is built on each press with the current index.
			aboutFlag=true;
			CustomListView adapter = new CustomListView(this, VideoList.titles,index);
		    lv.setAdapter(adapter);
		    
		    if(!playlist){
             	doSlideDown();
             	lv.setVisibility(View.VISIBLE);
             	playlist=true;
             	
             }
             else{
              	 lv.setVisibility(View.INVISIBLE);
              	 doSlideUp();
              	
              	
              	 playlist=false;
              	
             }
			break;	
		// Lock mode hides the controls and shows the lock overlay, with the raw battery percentage
		// and the clock taken at this moment.
		case R.id.lock:
		
			locked=true;
			unLock.setVisibility(View.VISIBLE);
			barLayout.setVisibility(View.INVISIBLE);
			
			titleBar.setVisibility(View.INVISIBLE);
			lockLayout.setVisibility(View.VISIBLE);
			lockedDeviceTime.setText(batteryLevelAfterLocked+"%   "+getDeviceTime());
			getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
		    	// The lock made in onCreate, which onDestroy enables again.
		    	lock.disableKeyguard();            
            	
			
			break;	
		// Unlock only hides the overlay; the keyguard stays disabled until onDestroy.
		case R.id.unlock:
			unLock.setVisibility(View.INVISIBLE);
			locked=false;
			aboutFlag=false;
			lockLayout.setVisibility(View.INVISIBLE);
			break;	
		default:
			break;
		}

		
	}	
   
    public void doSlideDown(){

    	Animation slidedown=setLayoutAnim_slidedown(); 
    	lv.startAnimation(slidedown);
    	

    }    	


    public void doSlideUp(){ 
			            
    	

    	Animation slideup=setLayoutAnim_slideup(); 
    	lv.startAnimation(slideup);
    	}
	

	
	/**
	 * Moves the list from one of its own heights above into place over 800 ms.
	 */
	public Animation setLayoutAnim_slidedown() {   


		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, 
				Animation.RELATIVE_TO_SELF, -1.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f 
		);
		animation.setDuration(800); 

		animation.setAnimationListener(new AnimationListener() {


			@Override
			public void onAnimationStart(Animation animation) {
				
			
				
			}


			public void onAnimationRepeat(Animation animation) {
			}


			@Override
			public void onAnimationEnd(Animation animation) {
				
				
			}
		});




		return animation;
	}   
	/**
	 * Moves the list from its place to one height above over 800 ms, then hides it.
	 */
	public Animation setLayoutAnim_slideup() {
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f
		);
		animation.setDuration(800);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Clearing the animation before hiding stops the list from snapping back into
				// view.
				lv.clearAnimation();
				lv.setVisibility(View.INVISIBLE);
			}
		});

	return animation;
	}

	TextView lockedVideoTime, lockedDeviceTime;
	  int level;
	 TodoDbAdapter adapter;
	 private static final int MENU_ITEM_1=Menu.FIRST;
	 private static final int MENU_ITEM_2=Menu.FIRST+1;
	 private static final int MENU_ITEM_3=Menu.FIRST+2;
	 private static final int MENU_ITEM_5=Menu.FIRST+4;
	 BroadcastReceiver batteryReceiver;
	 /**
	  * The raw battery percentage from the receiver, shown in the lock overlay.
	  */
	 int batteryLevelAfterLocked;
	 
	/**
	 * Stores the current row's media-store _ID through the database adapter; the row at index is
	 * the current file because the cursor and the lists share one order.
	 */
	public void addBookmark(){
		VideoList.videocursor.requery();
		// A file that the list leaves out has no row, and no media id to keep.
		if(!VideoList.videocursor.moveToPosition(index))
			return;
		String id=VideoList.videocursor.getString(VideoList.videocursor
		.getColumnIndexOrThrow(Video.Media._ID));
		
		adapter.addBookmark(id);
		Toast.makeText(this, "Video Added to Favorites", Toast.LENGTH_SHORT).show();
	}
	/**
	 * Request code 1 marks the result that onActivityResult handles.
	 */
	public void showBookMarks(){
		Intent i=new Intent(this,BookmarkedVideosList.class);
		startActivityForResult(i, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {

		// Request code 1 comes from showBookMarks. playVideo moves index to the picked path.
		if ((requestCode == 1) && (resultCode == RESULT_OK)){
			mediaPlayer.pause();
			mediaPlayer.reset();
			// Runs just before onResume, which still finds pause set from onPause.
			seekBar.setProgress(0);
			mediaPlayer.seekTo(0);
			Bundle extras = data.getExtras();
			path = extras.getString("videofilepath");
			playVideo();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For the focus key, the position is saved and pause is set, as in onPause.
		if(event.getKeyCode() == KeyEvent.KEYCODE_FOCUS)
		{
			pasuePosition=mediaPlayer.getCurrentPosition();
			mediaPlayer.pause();
			pause=true;
		
		}
		if(event.getKeyCode() == KeyEvent.KEYCODE_POWER){
			// swallow the power key
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Every power key event passes here first, down and up alike: the window type is set again and
	 * a toast shows, then normal dispatch goes on, where onKeyDown consumes the key-down.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
	    // power key
	
	    if(event.getKeyCode() == KeyEvent.KEYCODE_POWER){
    
	    	getWindow().setType(
	    			WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
	    	Toast.makeText(this, "left to righ", Toast.LENGTH_SHORT).show();
	    }

	    return super.dispatchKeyEvent(event);
	}

	 
	 /**
	  * Returning false while locked keeps the menu from opening.
	  */
	 @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		 if(!locked){
		return super.onPrepareOptionsMenu(menu);}
	else return false;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(0,MENU_ITEM_1,0,
		R.string.MENU_BOOKMARK)
		.setIcon(R.drawable.bmk);
		menu.add(0,MENU_ITEM_2,0,
		R.string.MENU_SHOWBOOKMARK)
		.setIcon(R.drawable.open);
		 menu.add(0,MENU_ITEM_3,0,
		 R.string.MENU_SHARE)
		 .setIcon(R.drawable.share);

		 menu.add(0,MENU_ITEM_5,0,
		 R.string.MENU_SETTINGS)
		 .setIcon(R.drawable.settings);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ITEM_1:
			 addBookmark();
		break;
		case MENU_ITEM_2:
			 showBookMarks();
		break;
		 case MENU_ITEM_3:
		 // Shares the current path, parsed as a URI, through the system chooser.
		 Intent share= new Intent(	android.content.Intent.ACTION_SEND);
		 share.setType("video/mp4/3gp");
		 share.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse(path));
		 startActivity(Intent.createChooser(share, "Share Video"));
		 break;
		 case MENU_ITEM_5:
		 Intent i2 = new Intent(this, com.talsavel.mp4player.Settings.class); 
		 startActivity(i2);
		
		 break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	private AirPlay airPlay;
	/**
	 * Turns drags into volume, brightness or seek steps and single taps into bar toggles; it is
	 * both the listener of its GestureDetector and the touch listener that feeds events to it.
	 */
	class MyGestureListener extends GestureDetector.SimpleOnGestureListener 
	implements View.OnTouchListener {
	Context 		   context;
	GestureDetector    gDetector;
	 
	public MyGestureListener() {
	    super();
	 }
	 
	 public MyGestureListener(Context context) {
	     this(context, null);
	 }
	 
	 /**
	  * A null detector makes a new one with this object as its listener.
	  */
	 public MyGestureListener(Context context, GestureDetector gDetector) {
	     if (gDetector == null)
	         gDetector = new GestureDetector(context, this);
	 
	     this.context   = context;
	     this.gDetector = gDetector;
	    }
	 
	 /**
	  * Returning true consumes flings without acting on them.
	  */
	 @Override
	  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	     return true;
	 }
	
	 /**
	  * distanceX and distanceY are the movement since the previous scroll event, positive when the
	  * finger moves left or up. Right half: vertical drags change the volume unless muted. Left
	  * half: brightness. Horizontal: seek 4 s per event. Each branch needs a move of at least
	  * thresh, and a branch acts only while its flag is still set.
	  */
	 @SuppressWarnings("deprecation")
	@Override
	  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
	            int width = display.getWidth();
	       
	        repeatingPref= getSharedPreferences("settings",MODE_PRIVATE);
       	 mute=repeatingPref.getBoolean("mute", false);
       	if(!mute){
       	curVolume=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	        
	        // Finger moving down on the right half lowers the volume by one step; the bar's max is
	        // the stream's own maximum.
	        if (((thresh+distanceY <= 0.0)&&count==1)&&((e2.getX()>width/2))&&flagVol){
	        	thresh=2;
	               flagVol = true;
	                flagSeek= false;
	                flagBright = false;
	               
                   
                	 int maxVolume= audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                     vProgressBar.setMax(maxVolume);
                    vProgressBar.setVisibility(View.VISIBLE);
                   
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, --curVolume,0);
                    
                    // curVolume is clamped after the call, so the bar and the label do not go
                    // below 0.
                    if(curVolume<0){
                    	curVolume=0;
                    }
             
                         
               vProgressBar.setProgress(curVolume);
               volumeText.setText(""+curVolume);
              sound.setImageResource(R.drawable.volume);
               sound.setVisibility(View.VISIBLE);
              volumeText.setVisibility(View.VISIBLE);

                
	        }else if ((((distanceY - thresh >= 0.0))&&count==1)&&(e2.getX()>width/2)&& flagVol) {
	        	
	        		
	        		thresh=2;
	             flagVol = true;
	                flagSeek = false;
	                flagBright = false;
            	 int maxVolume= audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                 vProgressBar.setMax(maxVolume);
              	 vProgressBar.setVisibility(View.VISIBLE);
               
               audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ++curVolume,0);
                	
                // The bar and label stop at 15, a fixed cap not read from getStreamMaxVolume.
                if(curVolume>15){
                	curVolume=15;
                }
                    
                   
            
                vProgressBar.setProgress(curVolume);
                volumeText.setText(""+curVolume);
                sound.setImageResource(R.drawable.volume);
             sound.setVisibility(View.VISIBLE);
                volumeText.setVisibility(View.VISIBLE);

                	}
	        }
       	
	        
	        // Finger moving down on the left half: Bprog comes from the brightness before each
	        // step, so at 0.55 Bprog is 5, then 4, while brightness becomes 0.53; the floor is
	        // 0.1.
	        if (((thresh+distanceY <= 0.0)&&count==1)&&(e2.getX()<width/2)&&flagBright) {
	        	thresh=2;
	        	
	               flagBright = true;
	                flagSeek = false;
	                flagVol = false;	
                
	               	vProgressBar.setMax(10);
                    vProgressBar.setVisibility(View.VISIBLE);
                	
		Bprog=(int) (curBrightness*10);
                    WindowManager.LayoutParams layout = getWindow().getAttributes();
                   
                    curBrightness =(float) (curBrightness-0.02);
                    Bprog--;
						if (curBrightness < 0.1)
								curBrightness = 0.1f;
						
						 if (Bprog < 0){
							 Bprog = 0;
							 
						 }
                         
                         // screenBrightness on the window's attributes changes only this window,
                         // not the system setting.
                         layout.screenBrightness = curBrightness;

                        getWindow().setAttributes(layout);



                    vProgressBar.setProgress(Bprog);
                    volumeText.setText(""+Bprog);
                    sound.setImageResource(R.drawable.brightness);
                    sound.setVisibility(View.VISIBLE);
                    volumeText.setVisibility(View.VISIBLE);

                	

	        } else if (((distanceY - thresh > 0.0)&&count==1)&&(e2.getX()<width/2)&& flagBright) {
	        	thresh=2;
	        	
		               flagBright = true;
		                flagSeek = false;
		                flagVol = false;	
	                
		               	vProgressBar.setMax(10);
	                    vProgressBar.setVisibility(View.VISIBLE);
	                   
	                	
			Bprog=(int) (curBrightness*10);
	                    WindowManager.LayoutParams layout = getWindow().getAttributes();
	                   
	                    curBrightness =(float) (curBrightness+0.02);
	                    Bprog++;
	  			if (curBrightness > 1)
	  				curBrightness = 1f;
					if (Bprog > 10){
						Bprog = 10;
				     }
	                    
	                
	                
	                       
	                         layout.screenBrightness = curBrightness;

	                        getWindow().setAttributes(layout);


	                    vProgressBar.setProgress(Bprog);
	                    volumeText.setText(""+Bprog);
	                    volumeText.setVisibility(View.VISIBLE);
	                    sound.setImageResource(R.drawable.brightness);
	                    sound.setVisibility(View.VISIBLE);
	                

	                	}
	            
	        
	        
	        else if (((thresh+distanceX <= 0.0)&&count==1)&&flagSeek) {
	        	
	        	 seektext.setText(getTimeString(seekBar.getProgress()));
	        	 
                 seektext.setVisibility(View.VISIBLE);
               
                 mediaPlayer.pause();
                 thresh=3;
	        	 flagSeek = true;
	              flagBright = false;
	               flagVol = false;
	                barLayout.setVisibility(View.VISIBLE);
	                
	                seektext.setText(getTimeString(seekBar.getProgress()));
	                seektext.setVisibility(View.VISIBLE);
	                int p=seekBar.getProgress();
	                p+=2000;
	                p+=2000;
	                seekBar.setProgress(p);
	            mediaPlayer.seekTo(p);
	                
	        }else if (((distanceX - thresh >= 0.0)&&count==1)&& flagSeek) {
	        	
	        	seektext.setText(getTimeString(seekBar.getProgress()));
	        	 
	                 seektext.setVisibility(View.VISIBLE);
	                
	        	    mediaPlayer.pause();
	                seektext.setText(getTimeString(seekBar.getProgress()));
	                seektext.setVisibility(View.VISIBLE);
	                barLayout.setVisibility(View.VISIBLE);
	               
	        	    thresh=1;
	               flagSeek = true;
	                flagBright = false;
	                flagVol = false;
	                barLayout.setVisibility(View.VISIBLE);
	                
	                int p=seekBar.getProgress();
	                p-=2000;
	                p-=2000;
	                seekBar.setProgress(p);
	                mediaPlayer.seekTo(p);
	        		
	        	}
	               
         // Consumes every scroll, whether or not a branch acted.
         return true;
	        }

	/**
	 * Fires only once the detector has ruled out a double tap; shows or hides both bars and flips
	 * singleTap.
	 */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		
		if(singleTap){
	    	 barLayout.setVisibility(View.VISIBLE);
	    	 titleBar.setVisibility(View.VISIBLE);
         	
         	singleTap=false;

	    }
	    else{
	    	 barLayout.setVisibility(View.INVISIBLE);
	    	 titleBar.setVisibility(View.INVISIBLE);
	    	
	    	singleTap=true;
	    }
		
        	
    	return true;
        }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
	
		// Feeds raw touches from the main layout into the detector.
		return  gDetector.onTouchEvent(event);
	
	}
	public GestureDetector getDetector() {
	    return gDetector;
	  }
}



	/**
	 * Remaining time is duration minus position, so 125000 and 45000 give "01:20"; the "time"
	 * preference chooses it over the elapsed "00:45". Called once a second by the update loop.
	 */
	public String currentVideoTime(){
		 long s= mediaPlayer.getDuration();
		long p= mediaPlayer.getCurrentPosition();
	    String rem=getTimeString(s-p);
		String curr=getTimeString(p);
		 SharedPreferences sharedPrefs =  PreferenceManager.getDefaultSharedPreferences(this);
         remaingPassedTime  = sharedPrefs.getBoolean("time", false);
         
    	if(remaingPassedTime)
		return rem;

       		return curr;
	
}
	
	/**
	 * Shows three radio buttons whose ids 0, 1 and 2 are the repeat modes, so checkedId is saved
	 * directly as "repeating". Returns the mode stored before the dialog opened, since the choice
	 * arrives later in the listener.
	 */
	public int repeatingVideo(){
		final Dialog dialog   = new Dialog(this,R.style.Theme_CustomDialog);
		dialog.setTitle("Choose Repeating Options");
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
	
		
		LinearLayout ll = new LinearLayout(this);
		RadioGroup radioGroup = new RadioGroup(this); 
		RadioButton rb1 = new RadioButton(this);
		RadioButton rb2 = new RadioButton(this);
		RadioButton rb3 = new RadioButton(this);
		
		
		// Ids equal to the mode numbers; the listener and the icon switch rely on this.
		rb1.setId(0);
		rb2.setId(1);
		rb3.setId(2);
		rb1.setText("None");
		
		rb2.setText("Loop Playlist");
		
		rb3.setText("Loop Current Video");
		

		radioGroup.addView(rb1);
		radioGroup.addView(rb2);
		radioGroup.addView(rb3);
		
		ll.addView(radioGroup);

				dialog.setContentView(ll);
		
		SharedPreferences preferences= getSharedPreferences("settings",MODE_PRIVATE);
			int id =preferences.getInt("repeating", 0);
			// The stored mode is checked before the listener is attached, so this setChecked
			// neither saves nor dismisses.
			switch (id) {
			case 0:
				rb1.setChecked(true);
				break;
			case 1:
				rb2.setChecked(true);
				break;
			case 2:
				rb3.setChecked(true);
				break;
			
			default:
				break;
			}
			
			
			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
	            //on selecting radio button save the choice and dismiss dialog

	            @Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
	            	SharedPreferences sharedPreferences = getSharedPreferences("settings",MODE_PRIVATE);
	               	Editor editor=sharedPreferences.edit();
	               	editor.putInt("repeating", checkedId);
	                repeating =checkedId;
	               	editor.commit();
	                	// Closes on the first change; the new icon is set after.
	                	dialog.dismiss();
	                	switch (checkedId) {
						case 0:
							repeatImg.setImageResource(R.drawable.repeat_click);
							break;
						case 1:
							repeatImg.setImageResource(R.drawable.repeat_list);
							break;
						case 2:
							repeatImg.setImageResource(R.drawable.repeat);
							break;
						
						default:
							break;
	                	}
	            }         
	        });
			
			
			dialog.show();
	            		
	return id;
	}
	
	
	
	/**
	 * Rebuilds VideoList's cursor, paths and titles from the media store: MP4 rows only, without
	 * the ids returned by fetchDeleted. It runs on the AsyncTask's background thread, and paths
	 * and titles follow cursor order, which index, showDetails and addBookmark rely on.
	 */
	private void init_phone_video_grid() {
		VideoList.titles.clear();
		System.gc();
		// Ids 12 and 40 build "12,40," and, with the last comma cut, the query "_ID not in(12,40)
		// and _data like '%.mp4'".
		String id_array="";
		
		Cursor cursor= adapter.fetchDeleted();
		
		if (cursor.moveToFirst()) {
			
			do
			{
				id_array +=cursor.getString(cursor.getColumnIndexOrThrow(TodoDbAdapter.VIDEO_ID)).toString() +",";
			
			} while(cursor.moveToNext());
			id_array=id_array.substring(0, id_array.length()-1);
			VideoList.videocursor = managedQuery(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VideoList.proj,"_ID not in("+id_array+") and _data like '%.mp4'", null,VideoList.sortBy);
			
		}
		else
			VideoList.videocursor = managedQuery(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VideoList.proj,"_data like '%.mp4'", null,VideoList.sortBy);
		cursor.close();

		 if (  VideoList.videocursor != null){
			  
			 // size and VideoList.size both take the row count; the loop reads that many rows.
			 size = VideoList.size = VideoList.videocursor.getCount();
		    }
		  
		  
		  VideoList.videoPaths.clear();
	      
		    
		  for (int i = 0; i < size; i++) {

			  VideoList.videocursor.moveToPosition(i);

			  int dataColumn = VideoList.videocursor.getColumnIndexOrThrow(Video.Media.DATA); 
			 String path= VideoList.videocursor.getString(dataColumn);
			String title= VideoList.videocursor.getString(VideoList.videocursor.getColumnIndexOrThrow(Video.Media.TITLE));
			
			
			
			
			  VideoList.videoPaths.add(path);
			VideoList.titles.add( title);
			  
		  }
		
	}

	 
	 /**
	  * Shows a progress dialog that cannot be cancelled, rebuilds the list in the background, then
	  * plays path on the UI thread.
	  */
	 class PrepareAdapter1 extends AsyncTask<Void,Void,VideoList.VideoAdapter>{
			
		 ProgressDialog dialog;
			@Override
			protected void onPreExecute() {
				dialog = new ProgressDialog(PlayerFragment.this);
				dialog.setMessage("Loading...");
				dialog.setIndeterminate(true);
				dialog.setCancelable(false);
				dialog.show();
			}

			@Override
			protected VideoList.VideoAdapter doInBackground(Void... params) {
				init_phone_video_grid();
			
				return null;
			}
			@Override
			protected void onPostExecute(VideoList.VideoAdapter result) {
				super.onPostExecute(result);
				dialog.dismiss();
				
				
				
				// Playing only after the list is built lets playVideo find index in the fresh
				// videoPaths.
				playVideo();
				Log.i("sdcard run", path+" "+index);
				
				
			}
		}

	 /**
	  * Passed to the banner request as a test-device id.
	  */
	 private String MY_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	/**
	 * The ad SDK callbacks from here on take no action.
	 */
	@Override
	public void onAdCached(AdCallbackListener.AdType arg0) {
		
	}
	@Override
	public void onAdError(String arg0) {
		
	}
	@Override
	public void onSDKIntegrationError(String arg0) {
		
	}
	@Override
	public void onSmartWallAdClosed() {
		
	}
	@Override
	public void onSmartWallAdShowing() {
		
	}
	@Override
	public void onVideoAdFinished() {
		
	}
	@Override
	public void onVideoAdShowing() {
		
	}
	 
}
