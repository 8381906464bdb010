/*
 * Wraps a full-screen video view that plays an ad video and reports its duration and position once
 * a second to a countdown listener. videoStart shows the view, rewinds and starts playback; when
 * the player is prepared, a Timer task samples the MediaPlayer and posts to a Handler, which calls
 * the listener. Playback stops when fewer than one whole second remains. onPlayFinish marks
 * success and passes the folder and timestamp from setAdIdFolderAndStamp to the success listener.
 * onPause and onResume save and restore the position until success. The countdown and success
 * listeners are called without null checks, so they must be set before videoStart.
 */
package com.jalnoren.bbmodule.plugin.babybusad.widgets;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.jalnoren.bbmodule.utils.BBResources;
import com.jalnoren.common.wiget.BBFullScreenVideoView;
import com.jalnoren.common.wiget.BBVideoView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Description : 播放视频  倒计时
 */
public class BBAdVideoView extends RelativeLayout implements BBVideoView.PlayerViewCallback{
    //视频播放控件
    private BBFullScreenVideoView mBBVideoView;
    //倒计时Timer对象
    private Timer countDownTimer;

    /**
     * Latest sample in milliseconds, written on the Timer thread and read by the Handler on the
     * view's thread.
     */
    private long totalTime;
    private long currentTime;
    //视频链接地址
    private String mVideoPath;

    //视频播放的位置。用于暂停和销毁操作
    private int mVideoCurrentPosition;
    //用于判断视频播放是否已经结束。如果结束后就不需要进行再次的倒计时任务了
    private boolean videoPlayIsSuccess;
    private IBBAd.OnVideoCountDownListener mOnVideoCountDownListener;
    private IBBAd.OnVideoPlaySuccessListener mOnVideoPlaySuccessListener;
    private IBBAd.OnVideoPlayErrorListener mOnVideoPlayErrorListener;

    private String adIdFolder;       // 广告ID目录
    private String timeStamp;

    public BBAdVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public BBAdVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, -1);
    }

    public BBAdVideoView(Context context) {
        super(context);
        init(context, null, -1);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Casts getContext() to Activity, so the view must be created with an Activity context.
        // The layout and id are looked up by name at runtime.
        LayoutInflater.from(context).inflate(BBResources.getIdentifier((Activity)getContext(), "bb_bbad_video_view", "layout"), this);
        mBBVideoView = (BBFullScreenVideoView)findViewById(BBResources.getIdentifier((Activity)getContext(), "bb_bbad_video_view_bbvideoview", "id"));
        mBBVideoView.setPlayerViewCallback(this);
    }

    /**
     * Stored only to be handed unchanged to the success listener in onPlayFinish.
     */
    public void setAdIdFolderAndStamp(String adIdFolder, String timestamp){
        this.adIdFolder = adIdFolder;
        this.timeStamp = timestamp;
    }

    /**
     * 设置视频链接地址，在不使用这个控件的时候已经需要对视频进行停止播放和销毁操作
     *
     * @param mVideoPath
     */
    public void setVideoPath(String mVideoPath) {
        this.mVideoPath = mVideoPath;
        mBBVideoView.setVideoPath(mVideoPath);
    }

    /**
     * 设置倒计时回调的监听器
     *
     * @param l
     */
    public void setOnVideoCountDownListener(IBBAd.OnVideoCountDownListener l) {
        this.mOnVideoCountDownListener = l;
    }

    /**
     * 设置视频播放成功回调的监听事件 返回的是广告ID目录和时间戳
     *
     * @param l
     */
    public void setOnVideoPlaySuccessListener(IBBAd.OnVideoPlaySuccessListener l) {
        this.mOnVideoPlaySuccessListener = l;
    }

    public void setOnVideoPlayErrorListener(IBBAd.OnVideoPlayErrorListener l) {
        this.mOnVideoPlayErrorListener = l;
    }

    /**
     * 从暂停的位置恢复视频播放
     */
    public void onResume() {
        // Does nothing once playback has finished. The Timer cancelled in onPause is not recreated
        // here; a new one is made only by the prepared listener set in videoStart.
        if (!videoPlayIsSuccess) {
            show();
            mBBVideoView.seekTo(mVideoCurrentPosition);
            mBBVideoView.start();
        }
    }

    public void onPause() {
        if (!videoPlayIsSuccess) {
            // The position must be saved before pausing so onResume can seek back to it.
            mVideoCurrentPosition = mBBVideoView.getCurrentPosition();
            mBBVideoView.pause();
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        }
    }

    /**
     * Resets the saved position, so a later onResume starts from the beginning. A cancelled Timer
     * cannot be reused.
     */
    public void onDestory() {
        mBBVideoView.clearFocus();
        mBBVideoView.clearAnimation();
        mBBVideoView.stopPlayback();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        mVideoCurrentPosition = 0;
    }

    public void videoStart() {
        show();
        videoPlayIsSuccess = false;
        // Clears the success flag and rewinds, so the countdown and pause handling are active
        // again for a replay.
        mBBVideoView.seekTo(0);
        mBBVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Skips the countdown if the player is prepared after playback has already
                // finished.
                if (!videoPlayIsSuccess) {
                    // Each prepare creates a new Timer; the previous one is cancelled first.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    countDownTimer = new Timer();
                    // Delay 0 gives the first sample at once, then one every 1000 ms.
                    countDownTimer.schedule(new CountDownTimerTask(mp), 0, 1 * 1000);
                }
            }
        });
        mBBVideoView.start();
    }

    public void show() {
        // INVISIBLE also counts as not showing, so show turns it VISIBLE.
        if (!isShowing()) {
            setVisibility(VISIBLE);
        }
    }

    public void hide() {
        if (isShowing()) {
            setVisibility(GONE);
        }
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    @Override
    public void onPlayFinish() {
        // Set before the callback so onPause and onResume ignore the video from here on.
        videoPlayIsSuccess = true;
        mOnVideoPlaySuccessListener.onSuccess(adIdFolder, timeStamp);
    }

    private class CountDownTimerTask extends TimerTask {

        private MediaPlayer mp;

        public CountDownTimerTask(MediaPlayer mp) {
            this.mp = mp;
        }

        @Override
        public void run() {
            try {
                totalTime = mp.getDuration();
                currentTime = mp.getCurrentPosition();
                // Integer division truncates: duration 15000 and position 14200 give 800 / 1000 =
                // 0, which stops playback; position 3500 gives 11.
                int lessTime = (int) ((totalTime - currentTime) / 1000);
                // Sent before the zero check so the listener also gets the final sample.
                sendCountDownMessage();
                if (lessTime == 0) {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    mBBVideoView.clearFocus();
                    mBBVideoView.clearAnimation();
                    mBBVideoView.stopPlayback();
                    mVideoCurrentPosition = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void sendCountDownMessage() {
        // The message carries no data; the handler reads the shared fields when it runs, so it may
        // report a newer sample than the one taken here.
        Message message = new Message();
        mCountDownHandler.sendMessage(message);
    }

    /**
     * Bound to the Looper of the thread that constructs the view, so the countdown listener runs
     * on that thread.
     */
    private Handler mCountDownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mOnVideoCountDownListener.countDown(totalTime, currentTime);
        }
    };

}
