/*
 * Shows a full-screen video from an asset path given in the launching intent's extras, with an
 * optional controller bar, an optional close button and an optional sound played through
 * MediaPlayerUtil. getContentView builds the layout and hands the path to the video view, while
 * onPause and onResume pause and restart video and sound together through the shared
 * mCurrentPosition and soundHandler. A screen-off broadcast stores its action in the static
 * receiveAction and pauses playback, and onResume will not restart while that value is screen-off.
 * Closing by button or back key, or reaching the end of playback, posts a PLAY_MOVIE_CALLBACK
 * notification through a CallNative object created by reflection ("0" for a user close, "1" for
 * the end) and finishes with a fade.
 */
package com.jalnoren.bbmodule.plugin.videoview.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import com.jalnoren.bbmodule.plugin.sound.util.MediaPlayerUtil;
import com.jalnoren.bbmodule.plugin.videoview.PluginVideoView;
import com.jalnoren.bbmodule.utils.BBResources;
import com.jalnoren.bbmodule.utils.BitmapUtil;
import com.jalnoren.bbmodule.utils.ReflectUtil;
import com.jalnoren.bbmodule.utils.frameworkutils.ReflectFrameworkConstUtil;
import com.jalnoren.common.wiget.BBFullScreenVideoView;
import com.jalnoren.common.wiget.BBThirdNoFrameworkActivity;
import com.jalnoren.common.wiget.BBVideoView;

import java.io.IOException;
import java.io.InputStream;

public class VideoActivity extends BBThirdNoFrameworkActivity implements BBVideoView.PlayerViewCallback{

	private RelativeLayout mRePlayBtnLayout;
	private BBVideoView mBBVideoView;
	private MediaController mMediaController;
	private String mVideoPath;
	private boolean isShowButtonClose;
	private boolean isShowControllerBar;
	private String mSoundPath;
	/**
	 * Handle from MediaPlayerUtil.playSound; -1 means no sound has been started, and it is set
	 * back to -1 after stopSound on close or finish.
	 */
	private int soundHandler = -1;
	/**
	 * Static, so it keeps its value across instances; both receivers write the latest broadcast
	 * action here and onResume reads it.
	 */
	private static String receiveAction = "";
	/**
	 * Asset path of a custom close image; null or empty falls back to the btnback drawable.
	 */
	private String mPathClose = "";
	/**
	 * Read from the extras with default 0, and passed to the view only when greater than 0.
	 */
	private int mPlayCount = 0;
	private RelativeLayout mRootLayout;
	/**
	 * Saved in onPause and sought to in onResume, so the first resume seeks to 0.
	 */
	private int mCurrentPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Publishes this instance through the static PluginVideoView.movieActivity field.
		PluginVideoView.movieActivity = this;
		IntentFilter postfilter = new IntentFilter("android.intent.action.PHONE_STATE");
		postfilter.setPriority(9000);
		IntentFilter offact = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		offact.setPriority(9002);
		IntentFilter onact = new IntentFilter(Intent.ACTION_SCREEN_ON);
		onact.setPriority(9003);
		this.registerReceiver(receiverPhone,postfilter);
		this.registerReceiver(receiverPowerBtn, offact);
		// The same receiver is registered under two filters; the single unregisterReceiver call in
		// onDestroy removes both registrations.
		this.registerReceiver(receiverPowerBtn, onact);
	}
	
	@Override
	public View getContentView(LinearLayout.LayoutParams params) {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Missing booleans in the extras read as false and a missing playCount as 0, so the
		// controller bar and close button are off by default.
		mVideoPath = bundle.getString("videoPath");
		mSoundPath = bundle.getString("soundPath");
		isShowButtonClose =  bundle.getBoolean("isShowButtonClose");
		isShowControllerBar =  bundle.getBoolean("isShowControllerBar");
		mRootLayout = new RelativeLayout(this);
		mRootLayout.setLayoutParams(params);
		mPathClose = bundle.getString("pathClose");
		mPlayCount = bundle.getInt("playCount");
		mBBVideoView = new BBFullScreenVideoView(this);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		p.addRule(RelativeLayout.CENTER_IN_PARENT);
		mRootLayout.addView(mBBVideoView,p);
		// The controller and the view are wired both ways so the bar can drive playback and show
		// its state.
		if (isShowControllerBar){
			mMediaController = new MediaController(this);
			mBBVideoView.setMediaController(mMediaController);
			mMediaController.setMediaPlayer(mBBVideoView);
			mBBVideoView.requestFocus();	
		}
		if (isShowButtonClose){
			addBackBtn(mRootLayout);
		}
		// The callback is set before the asset path, so the view already has this activity as its
		// PlayerViewCallback when the video is loaded.
		mBBVideoView.setPlayerViewCallback(this);
		if (mPlayCount > 0){
			mBBVideoView.setPlayCount(mPlayCount);
		}
		mBBVideoView.setVideoAssetsPath(mVideoPath);
		return mRootLayout;
	}

	private void addBackBtn(final ViewGroup rootLayout){
		// Both heights are read by reflection and used as a scale factor; a baseHeight of 0 would
		// make the divisions below throw ArithmeticException.
		int baseHeight = (int) ReflectFrameworkConstUtil.getStaticPropertyI_S("BASE_HEIGHT");
		int gameViewHeight = (int) ReflectFrameworkConstUtil.getStaticPropertyI_S("GAMEVIEW_HEIGHT");
		Bitmap bmp = BitmapUtil.getBitmapFromResId(this,
				BBResources.getIdentifier(this, "btnback", "drawable"));
		int orgWidth = bmp.getWidth();
		int orgHeight = bmp.getHeight();
		// The bitmap is halved before scaling, with integer division, e.g. 120x80 with game height
		// 1280 and base 960 gives height 40*1280/960 = 53 and width 60*1280/960 = 80, then margins
		// 53/40 = 1 and 80/40 = 2.
		int desHeight = (orgHeight / 2) * gameViewHeight / baseHeight;
		int desWidth = (orgWidth / 2) * gameViewHeight / baseHeight;
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(desWidth,desHeight);
		layoutParams.topMargin =  desHeight / 40;
		layoutParams.leftMargin = desWidth / 40;
		ImageView backbtn = new ImageView(this);
		backbtn.setLayoutParams(layoutParams);
		// A custom image is decoded from assets and set as the image; otherwise the drawable
		// becomes the background.
		if (mPathClose != null && !"".equals(mPathClose)){
			Bitmap bitmap;
			InputStream assetFile = getCustomBtnFile(mPathClose);
			bitmap = BitmapFactory.decodeStream(assetFile);
			// getCustomBtnFile returns null when the asset cannot be opened, so the stream is
			// closed only when one was opened.
			if (assetFile != null) {
				try {
					assetFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			backbtn.setImageBitmap(bitmap);
		}else{
			backbtn.setBackgroundResource(BBResources.getIdentifier(this, "btnback", "drawable"));
		}
		backbtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// Disabling the button stops a second tap from posting the callback twice.
				v.setEnabled(false);
				if (mBBVideoView != null){
					mBBVideoView.destroyDrawingCache();	
				}
				if (soundHandler != -1){
					MediaPlayerUtil.getInstance().stopSound(soundHandler);
					soundHandler = -1;
				}
				try {
					Object callnative = ReflectUtil.newInstance("com.jalnoren.bbmodule.system.jni.CallNative");
					// "0" marks a close by the user, as in onBackPressed.
					ReflectUtil.invokeMethod(callnative, "postNotificationWithKeyAndValue", new Object[] {"PLAY_MOVIE_CALLBACK", "GLOBAL_PLAY_MOVIE_OK","0"});
				} catch (Exception e) {
					e.printStackTrace();
				} 
				finish();	
				// The fade must be requested right after finish so it applies to this activity's
				// exit.
				overridePendingTransition(BBResources.getIdentifier(VideoActivity.this, "fade_in", "anim"), 
						BBResources.getIdentifier(VideoActivity.this, "fade_out", "anim"));
			}
		});
		rootLayout.addView(backbtn);
	}
	
	
	/**
	 * Prints the stack trace and returns null when the asset cannot be opened.
	 */
	private InputStream getCustomBtnFile(String path){
		InputStream im = null;
		try {
			im =  getAssets().open(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return im;
	}
	
	@SuppressWarnings("deprecation")
	private void addRePlayBtn(final ViewGroup rootLayout){
		// Scales against the real screen height with a fixed base of 960, e.g. a 200x100 bitmap on
		// a 1920-pixel screen gives 100*1920/960 = 200 wide and 50*1920/960 = 100 high.
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		int baseHeight = 960;
		Bitmap bmp = BitmapUtil.getBitmapFromResId(this,
				BBResources.getIdentifier(this, "btnreplay", "drawable"));
		int orgWidth = bmp.getWidth();
		int orgHeight = bmp.getHeight();
		int desHeight = (orgHeight / 2) * screenHeight / baseHeight;
		int desWidth = (orgWidth / 2) * screenHeight / baseHeight;
		mRePlayBtnLayout = new RelativeLayout(this);
		Button rePlayBtn = new Button(this);
		rePlayBtn.setBackgroundResource(BBResources.getIdentifier(this, "btnreplay", "drawable"));
		RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(desWidth,desHeight);
		btnParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mRePlayBtnLayout.addView(rePlayBtn,btnParams);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		// The overlay fills the root so the centred button sits over the video.
		rootLayout.addView(mRePlayBtnLayout,layoutParams);
		rePlayBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				v.setEnabled(false);
			 	// The click acts only while the video is stopped; it restarts the video, starts
			 	// the sound if none is running, and removes the overlay from mRootLayout.
			 	if (mBBVideoView != null && !mBBVideoView.isPlaying()){
			 		mBBVideoView.start();
					if (soundHandler == -1 && mSoundPath != null && !"".equals(mSoundPath)){
						try {
							// MediaPlayerUtil is initialised on demand when its player map is
							// still null.
							if (MediaPlayerUtil.playerHashMap == null)
								MediaPlayerUtil.getInstance().onInit(VideoActivity.this);
							soundHandler = MediaPlayerUtil.getInstance().playSound(mSoundPath,false);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					mRootLayout.removeView(mRePlayBtnLayout);
			 	}
			}
		});
	}
	
	@Override
	public void handlerExit() {}

	@Override
	protected void onResume() {
		super.onResume();
		// After a screen-off broadcast the video stays paused here; a later broadcast from either
		// receiver overwrites the value and allows restarting.
		if (!Intent.ACTION_SCREEN_OFF.equals(receiveAction)){
			if (mBBVideoView != null && !mBBVideoView.isPlaying()){
				// Restores the position saved by onPause before starting.
				mBBVideoView.seekTo(mCurrentPosition);
				mBBVideoView.start();
				// With no sound handle yet the sound is started fresh; otherwise the paused sound
				// is resumed so it stays with the video.
				if (soundHandler == -1){
					if (mSoundPath != null && !"".equals(mSoundPath)){
						try {
							if (MediaPlayerUtil.playerHashMap == null)
								MediaPlayerUtil.getInstance().onInit(VideoActivity.this);
							soundHandler = MediaPlayerUtil.getInstance().playSound(mSoundPath,false);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}	
				}else{
					MediaPlayerUtil.getInstance().resumeSound(soundHandler);
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The position is saved before pausing, and only while playing, so a stopped video keeps
		// its last saved position.
		if(mBBVideoView != null && mBBVideoView.isPlaying()){
			mCurrentPosition = mBBVideoView.getCurrentPosition();
			mBBVideoView.pause();
			if(soundHandler != -1){
				MediaPlayerUtil.getInstance().pauseSound(soundHandler);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiverPhone != null)
		unregisterReceiver(receiverPhone);	
		if (receiverPowerBtn != null)
		unregisterReceiver(receiverPowerBtn);
		// The sound is stopped, but soundHandler is not reset here.
		if(soundHandler != -1){
			MediaPlayerUtil.getInstance().stopSound(soundHandler);
		}
	}

	private final BroadcastReceiver receiverPowerBtn = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			doReceivePowerBtn(context,intent);
		}
		
		public void doReceivePowerBtn(Context context, Intent intent) {
		    String action = intent.getAction();  
		    // Writing the action here is what onResume checks to stay paused after the screen
		    // turns off.
		    VideoActivity.receiveAction = action;
		    if (Intent.ACTION_SCREEN_ON.equals(action))  {  
		    } else if (Intent.ACTION_SCREEN_OFF.equals(action))  {  
		        // Screen-off pauses video and sound by calling onPause directly; screen-on does
		        // nothing in this receiver.
		        onPause();
		    }  
		    
		}
	};
	
	private final BroadcastReceiver receiverPhone = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			doReceivePhone(context,intent);
		}
		public void doReceivePhone(Context context, Intent intent) {
		    String action = intent.getAction();  
		    // Any phone-state broadcast overwrites a stored screen-off action, which lets the next
		    // onResume restart playback.
		    VideoActivity.receiveAction = action;
		    if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action))  {
		        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(TELEPHONY_SERVICE);
		       // Every call-state case only breaks, so calls neither pause nor resume playback
		       // here.
		       switch (telephonyManager.getCallState()) {
		       case TelephonyManager.CALL_STATE_IDLE:
		    	   break;
		       case TelephonyManager.CALL_STATE_OFFHOOK:
		        	break;
		       case TelephonyManager.CALL_STATE_RINGING:
		        	break;
		       }
		        
		    }
		}
	
	};
	
	@Override
	public void handlerBefore() {

	}

	@Override
	public void handlerAfter() {

	}

	/**
	 * super.onBackPressed is not called; the activity posts "0" and finishes itself with the fade.
	 */
	@Override
	public void onBackPressed() {
		try {
			Object callnative = ReflectUtil.newInstance("com.jalnoren.bbmodule.system.jni.CallNative");
			ReflectUtil.invokeMethod(callnative, "postNotificationWithKeyAndValue", new Object[] {"PLAY_MOVIE_CALLBACK", "GLOBAL_PLAY_MOVIE_OK","0"});
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
		overridePendingTransition(BBResources.getIdentifier(this, "fade_in", "anim"),
				BBResources.getIdentifier(this, "fade_out", "anim"));
	}

	@Override
	public void onPlayFinish() {
		// The sound is stopped and its handle cleared before finishing, so no sound outlives the
		// video.
		if (soundHandler != -1){
			MediaPlayerUtil.getInstance().stopSound(soundHandler);
			soundHandler = -1;
		}
		if (mBBVideoView != null){
			mBBVideoView.destroyDrawingCache();	
		}
		try {
			Object callnative = ReflectUtil.newInstance("com.jalnoren.bbmodule.system.jni.CallNative");
			// "1" marks that the video reached its end, unlike the "0" posted on a user close.
			ReflectUtil.invokeMethod(callnative, "postNotificationWithKeyAndValue", new Object[] {"PLAY_MOVIE_CALLBACK", "GLOBAL_PLAY_MOVIE_OK","1"});
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
		overridePendingTransition(BBResources.getIdentifier(VideoActivity.this, "fade_in", "anim"), 
				BBResources.getIdentifier(VideoActivity.this, "fade_out", "anim"));
	}
}
