/*
 * Plays one video full-screen, optionally alongside a separate sound track, and reports to native
 * code whether playback reached the end ("1") or was closed early ("0"). getContentView reads the
 * launch extras and builds the view tree. onResume starts or resumes video and sound, and onPause
 * saves the position and pauses both. Screen-off broadcasts call onPause directly and are
 * remembered in the static receiveAction, which onResume checks before restarting. soundHandler
 * (-1 when no sound is active) is shared by the lifecycle methods, the button handlers and
 * onPlayFinish, and every exit path posts its result before finishing with a fade animation.
 */
package com.jalnoren.bbmodule.plugin.videoview.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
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

/**
 * 全屏视频播放Activity
 * 
 * @ClassName: BoxVideoActivity
 * 
 */
public class BoxVideoActivity extends BBThirdNoFrameworkActivity implements
		BBVideoView.PlayerViewCallback {
	private BBVideoView mBBVideoView;
	private String mVideoPath;
	/**
	 * Position saved by onPause and sought back to in onResume; it is 0 on the first resume, so
	 * playback starts from the beginning.
	 */
	private int mCurrentPosition;
	private String mSoundPath;
	private MediaController mMediaController;
	private FrameLayout mRootLayout;
	private RelativeLayout mRePlayBtnLayout;
	/**
	 * Holds the handle returned by playSound, or -1 when no sound is active; the close and finish
	 * paths reset it to -1 after stopping.
	 */
	private int soundHandler = -1;
	private boolean isShowButtonClose;// 是否显示关闭按钮
	private boolean isShowControllerBar;// 是否显示暂停播放的进度条

	/**
	 * Static, so it is shared by both receivers and by every instance; it holds the action of the
	 * most recent broadcast of either kind.
	 */
	private static String receiveAction = "";

	private final BroadcastReceiver receiverPowerBtn = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			doReceivePowerBtn(context, intent);
		}

		public void doReceivePowerBtn(Context context, Intent intent) {
			receiveAction = intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(receiveAction)) {
			} else if (Intent.ACTION_SCREEN_OFF.equals(receiveAction)) {
				// Pauses at once on screen-off, saving the position, without waiting for the
				// activity's own pause.
				onPause();
			}
		}
	};

	private final BroadcastReceiver receiverPhone = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			doReceivePhone(context, intent);
		}

		public void doReceivePhone(Context context, Intent intent) {
			// A phone-state broadcast also overwrites receiveAction, so onResume's screen-off
			// check sees whichever broadcast arrived last.
			receiveAction = intent.getAction();

			if ("android.intent.action.PHONE_STATE".equals(receiveAction)) {
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				switch (tm.getCallState()) {
				case TelephonyManager.CALL_STATE_RINGING:
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					break;
				case TelephonyManager.CALL_STATE_IDLE:
					break;
				}
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Publishes this instance through a static field of PluginVideoView.
		PluginVideoView.movieActivity = this;
		IntentFilter filterPhone = new IntentFilter(
				"android.intent.action.PHONE_STATE");
		filterPhone.setPriority(9000);

		IntentFilter filterActionScreenOff = new IntentFilter(
				Intent.ACTION_SCREEN_OFF);
		filterActionScreenOff.setPriority(9002);

		IntentFilter filterActionScreenOn = new IntentFilter(
				Intent.ACTION_SCREEN_ON);
		filterActionScreenOn.setPriority(9003);

		registerReceiver(receiverPhone, filterPhone);
		registerReceiver(receiverPowerBtn, filterActionScreenOff);
		// The same receiver is registered under two filters; the single unregisterReceiver in
		// onDestroy removes both registrations.
		registerReceiver(receiverPowerBtn, filterActionScreenOn);
	}

	@Override
	public void handlerBefore() {
	}

	@Override
	public View getContentView(LinearLayout.LayoutParams params) {
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Extras and videoPath must be non-null, or the startsWith call below throws; missing
		// boolean flags read as false.
		mVideoPath = extras.getString("videoPath");
		mSoundPath = extras.getString("soundPath");
		isShowButtonClose = extras.getBoolean("isShowButtonClose");
		isShowControllerBar = extras.getBoolean("isShowControllerBar");

		mRootLayout = new FrameLayout(this);
		mRootLayout.setLayoutParams(params);

		mBBVideoView = new BBFullScreenVideoView(this);

		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mRootLayout.addView(mBBVideoView, p);
		if (isShowControllerBar) {
			mMediaController = new MediaController(this);
			mBBVideoView.setMediaController(mMediaController);// 设置控制类
			mMediaController.setMediaPlayer(mBBVideoView);
			mBBVideoView.requestFocus();
		}

		if (isShowButtonClose) {
			addBackBtn(mRootLayout);
		}

		mBBVideoView.setPlayerViewCallback(this);
		// Paths beginning with "res/mov" load through the asset setter; every other path goes to
		// setVideoPath.
		if (mVideoPath.startsWith("res/mov")) {
			mBBVideoView.setVideoAssetsPath(mVideoPath);
		} else {
			mBBVideoView.setVideoPath(mVideoPath);
		}

		return mRootLayout;
	}

	private void addBackBtn(final ViewGroup rootLayout) {
		// Both scaling constants are read by reflection from a framework class.
		int baseHeight = (int) ReflectFrameworkConstUtil
				.getStaticPropertyI_S("BASE_HEIGHT");
		int gameViewHeight = (int) ReflectFrameworkConstUtil
				.getStaticPropertyI_S("GAMEVIEW_HEIGHT");
		int bitmapWidth = 0;
		int bitmapHeight = 0;

		int height = 0;
		int width = 0;

		Bitmap bitmap = BitmapUtil.getBitmapFromResId(this,
				BBResources.getIdentifier(this, "btnback", "drawable"));
		bitmapWidth = bitmap.getWidth();
		bitmapHeight = bitmap.getHeight();

		// Halves the bitmap and scales it by gameViewHeight/baseHeight in integer math, e.g. 120
		// px high, 1280 and 960 gives 60*1280/960 = 80; the margins are 1/40 of that, 80/40 = 2.
		height = ((bitmapHeight / 2) * gameViewHeight) / baseHeight;
		width = ((bitmapWidth / 2) * gameViewHeight) / baseHeight;

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,
				height);
		params.topMargin = height / 40;
		params.leftMargin = width / 40;
		Button backbtn = new Button(this);
		backbtn.setLayoutParams(params);

		backbtn.setBackgroundResource(BBResources.getIdentifier(this,
				"btnback", "drawable"));
		backbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling the button stops a second tap from posting the result twice.
				v.setEnabled(false);
				if (mBBVideoView != null) {
					mBBVideoView.destroyDrawingCache();
				}
				// Resetting the handle keeps onDestroy from stopping the same sound again.
				if (soundHandler != -1) {
					MediaPlayerUtil.getInstance().stopSound(soundHandler);
					soundHandler = -1;
				}
				postPlayMovieResult("0");

				BoxVideoActivity.this.finish();
				BoxVideoActivity.this.overridePendingTransition(
						BBResources.getIdentifier(BoxVideoActivity.this,
								"fade_in", "anim"),
						BBResources.getIdentifier(BoxVideoActivity.this,
								"fade_out", "anim"));
			}
		});
		rootLayout.addView(backbtn);
	}

	private void addRePlayBtn(final ViewGroup rootLayout) {

		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		int baseHeight = 960;

		int bitmapWidth = 0;
		int bitmapHeight = 0;

		int height = 0;
		int width = 0;

		Bitmap bitmap = BitmapUtil.getBitmapFromResId(this,
				BBResources.getIdentifier(this, "btnreplay", "drawable"));
		bitmapWidth = bitmap.getWidth();
		bitmapHeight = bitmap.getHeight();

		// Sizes against the real screen height over a fixed 960 base, e.g. a 200 px bitmap on a
		// 1920 px screen gives 100*1920/960 = 200.
		height = ((bitmapHeight / 2) * screenHeight) / baseHeight;
		width = ((bitmapWidth / 2) * screenHeight) / baseHeight;

		mRePlayBtnLayout = new RelativeLayout(this);
		Button rePlayBtn = new Button(this);

		rePlayBtn.setBackgroundResource(BBResources.getIdentifier(this,
				"btnreplay", "drawable"));

		RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(
				width, height);
		// The button is centred inside a full-screen overlay that covers the video until it is
		// removed.
		btnParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		mRePlayBtnLayout.addView(rePlayBtn, btnParams);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		rootLayout.addView(mRePlayBtnLayout, layoutParams);

		rePlayBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setEnabled(false);
				if (mBBVideoView != null) {
					// Acts only when the video is stopped: it starts the video, starts the sound
					// if no handle exists yet, then removes the overlay.
					if (!mBBVideoView.isPlaying()) {
						mBBVideoView.start();

						if (soundHandler == -1) {
							if (mSoundPath != null
									&& !"".equals(mSoundPath)) {
								try {
									// MediaPlayerUtil is initialised on first use, when its player
									// map is still null.
									if (MediaPlayerUtil.playerHashMap == null)
										MediaPlayerUtil.getInstance().onInit(BoxVideoActivity.this);
									soundHandler = MediaPlayerUtil.getInstance().playSound(
											mSoundPath, false);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}

						mRootLayout.removeView(mRePlayBtnLayout);
					}
				}
			}
		});
	}

	@Override
	public void handlerAfter() {
	}

	@Override
	public void handlerExit() {
	}

	@Override
	public void onBackPressed() {
		// 监听到按返回键关闭视频
		// Like the close button, tells native code that playback ended early with "0".
		postPlayMovieResult("0");
		// The sound is not stopped here; onDestroy stops it through the still-set handle.
		finish();
		overridePendingTransition(
				BBResources.getIdentifier(this, "fade_in", "anim"),
				BBResources.getIdentifier(this, "fade_out", "anim"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After a screen-off the video stays paused until another broadcast, such as screen-on,
		// replaces receiveAction.
		if (!Intent.ACTION_SCREEN_OFF.equals(receiveAction)) {
			if (null != mBBVideoView) {
				if (!mBBVideoView.isPlaying()) {
					mBBVideoView.seekTo(mCurrentPosition);
					mBBVideoView.start();
					// With no handle yet, the sound starts fresh, which happens on the first
					// resume; otherwise the paused handle is resumed.
					if (soundHandler == -1) {
						if (mSoundPath != null && !"".equals(mSoundPath)) {
							try {
								if (MediaPlayerUtil.playerHashMap == null)
									MediaPlayerUtil.getInstance().onInit(this);
								soundHandler = MediaPlayerUtil.getInstance().playSound(
										mSoundPath, false);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					} else {
						MediaPlayerUtil.getInstance().resumeSound(soundHandler);
					}
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (null != mBBVideoView) {
			// Acting only while playing means a second onPause, after the screen-off one, does not
			// overwrite the saved position.
			if (mBBVideoView.isPlaying()) {
				mCurrentPosition = mBBVideoView.getCurrentPosition();
				mBBVideoView.pause();
				if (soundHandler != -1) {
					MediaPlayerUtil.getInstance().pauseSound(soundHandler);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiverPhone != null) {
			unregisterReceiver(receiverPhone);
		}
		if (receiverPowerBtn != null) {
			unregisterReceiver(receiverPowerBtn);
		}
		// Stops any remaining sound when the activity ends, for example after the back key.
		if (soundHandler != -1) {
			MediaPlayerUtil.getInstance().stopSound(soundHandler);
		}
	}

	@Override
	public void onPlayFinish() {
		// The sound is stopped and its handle cleared before "1" is posted and the activity
		// closes.
		if (soundHandler != -1) {
			MediaPlayerUtil.getInstance().stopSound(soundHandler);
			soundHandler = -1;
		}
		// 播放完成
		if (mBBVideoView != null) {
			mBBVideoView.destroyDrawingCache();
		}
		postPlayMovieResult("1");
		finish();
		overridePendingTransition(
				BBResources.getIdentifier(this, "fade_in", "anim"),
				BBResources.getIdentifier(this, "fade_out", "anim"));
	}

	/** Tells native code how playback ended: "1" at the movie's end, "0" when closed early. */
	private void postPlayMovieResult(String result) {
		// Loads the native bridge class by name and calls its notify method with three strings;
		// any failure, such as a missing class or method, is printed and swallowed, so the caller
		// still finishes.
		try {
			Object callnative = ReflectUtil
					.newInstance("com.jalnoren.bbmodule.system.jni.CallNative");
			ReflectUtil.invokeMethod(callnative,
					"postNotificationWithKeyAndValue", new Object[] {
							"PLAY_MOVIE_CALLBACK",
							"GLOBAL_PLAY_MOVIE_OK", result });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
