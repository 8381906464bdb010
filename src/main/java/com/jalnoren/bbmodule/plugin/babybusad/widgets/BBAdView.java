/*
 * Runs a full-screen video ad inside one Activity by switching between five child views: loading,
 * video, web page, progress and a surrounding frame. Loading progress updates the progress view.
 * Loading success plays a downloaded mp4 from external storage. Countdown callbacks record total
 * and current play time. When the video completes, the view switches to the ad's local HTML page.
 * Back, close, replay and install actions each report the recorded time and the completed, clicked
 * and viewed flags to BBADSystem. The host Activity must forward onResume, onPause, onDestory and
 * onBackPressed, and it must be the view's context because the code casts getContext() to
 * Activity.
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
import android.widget.Toast;

import com.jalnoren.bbmodule.plugin.babybusad.PluginJalnorenAd;
import com.jalnoren.bbmodule.plugin.babybusad.logic.BBADSystem;
import com.jalnoren.bbmodule.plugin.babybusad.logic.BBADUnitData;
import com.jalnoren.bbmodule.utils.BBResources;
import com.jalnoren.bbmodule.utils.NetUtil;
import com.jalnoren.bbmodule.utils.ReflectUtil;
import com.jalnoren.bbmodule.utils.SDCardUtil;

public class BBAdView extends RelativeLayout {
    public static final String TAG = "com.jalnoren.bbmodule.plugin.baiduad2.widgets.BBAdView";

    private BBAdLoadingView mBBAdLoadingView;
    private BBAdVideoView mBBAdVideoView;
    private BBAdWebView mBBAdWebView;
    private BBAdProgressView mBBAdProgressView;
    private BBAdFrameView mBBAdFrameView;
    /**
     * Flags sent with every handleDataADfromType report; initUploadData resets isClicked and
     * isCompleted but leaves isViewed, so after a replay it keeps its last value.
     */
    private boolean isViewed,isClicked,isCompleted;
    /**
     * Last values passed to the countdown listener; they are divided by 1000 to get whole seconds,
     * so they are treated as milliseconds.
     */
    private long totalTime,currentTime;
    public BBAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
	}

	public BBAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init ignores attrs and defStyle, so the -1 passed here has no effect.
        init(context, attrs,-1);
	}

	public BBAdView(Context context) {
        super(context);
        init(context, null,-1);
	}
    /**
     * 初始化上传数据
     */
    private void initUploadData() {
        totalTime = 0;
        currentTime = 0;
        isCompleted = false;
        isClicked = false;
    }
    private void init(Context context, AttributeSet attrs,int defStyle) {
        initUploadData();
        // Inflates into this view. The cast means a non-Activity context fails here with
        // ClassCastException.
        LayoutInflater.from(context).inflate(BBResources.getIdentifier((Activity)getContext(), "bb_bbad_view", "layout"), this);

        mBBAdLoadingView = (BBAdLoadingView) findViewById(BBResources.getIdentifier((Activity)getContext(), "bb_bbad_loading_view", "id"));
        mBBAdVideoView = (BBAdVideoView) findViewById(BBResources.getIdentifier((Activity)getContext(), "bb_bbad_video_view", "id"));
        mBBAdWebView = (BBAdWebView) findViewById(BBResources.getIdentifier((Activity)getContext(), "bb_bbad_web_view", "id"));
        mBBAdProgressView = (BBAdProgressView) findViewById(BBResources.getIdentifier((Activity)getContext(), "bb_bbad_progress_view", "id"));
        mBBAdFrameView = (BBAdFrameView) findViewById(BBResources.getIdentifier((Activity)getContext(), "bb_bbad_frame_view", "id"));
        
        // Margins are multiples of the plugin's frame units: 3 units on the left, right and top,
        // and 14 height units at the bottom; for example, a height unit of 5 gives a 70px bottom
        // margin.
        int marginLeft = 3*PluginJalnorenAd.AD_FRAME_WIDTH_UNIT;
        int marginRight = 3*PluginJalnorenAd.AD_FRAME_WIDTH_UNIT;
        int marginTop = 3*PluginJalnorenAd.AD_FRAME_WIDTH_UNIT;
        int marginBottom = 14*PluginJalnorenAd.AD_FRAME_HEIGHT_UNIT;
        
        // The same inset is applied to the loading, video, web and progress views; the frame view
        // keeps the params from the layout.
        LayoutParams paramsLoadingView = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        paramsLoadingView.leftMargin = marginLeft;
        paramsLoadingView.rightMargin = marginRight;
        paramsLoadingView.topMargin = marginTop;
        paramsLoadingView.bottomMargin = marginBottom;
        mBBAdLoadingView.setLayoutParams(paramsLoadingView);
        
        LayoutParams paramsVideoView = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        paramsVideoView.leftMargin = marginLeft;
        paramsVideoView.rightMargin = marginRight;
        paramsVideoView.topMargin = marginTop;
        paramsVideoView.bottomMargin = marginBottom;
        mBBAdVideoView.setLayoutParams(paramsVideoView);
        
        LayoutParams paramsWebView = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        paramsWebView.leftMargin = marginLeft;
        paramsWebView.rightMargin = marginRight;
        paramsWebView.topMargin = marginTop;
        paramsWebView.bottomMargin = marginBottom;
        mBBAdWebView.setLayoutParams(paramsWebView);
        
        LayoutParams paramsProgressView = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        paramsProgressView.leftMargin = marginLeft;
        paramsProgressView.rightMargin = marginRight;
        paramsProgressView.topMargin = marginTop;
        paramsProgressView.bottomMargin = marginBottom;
        mBBAdProgressView.setLayoutParams(paramsProgressView);
        


        mBBAdLoadingView.setOnAdLoadingSuccessListener(mOnAdLoadingSuccessListener);
        mBBAdLoadingView.setOnAdLoadingErrorListener(mOnAdLoadingErrorListener);
        mBBAdLoadingView.setOnAdVideodLoadingListener(mOnAdLoadingListener);
        mBBAdVideoView.setOnVideoPlaySuccessListener(mOnVideoPlaySuccessListener);
        mBBAdVideoView.setOnVideoPlayErrorListener(mOnVideoPlayErrorListener);
        mBBAdVideoView.setOnVideoCountDownListener(mOnVideoCountDownListener);
        mBBAdWebView.setOnAdPlayAgainListener(mOnAdPlayAgainListener);
        mBBAdWebView.setOnAdInstallAppListener(mOnAdInstallAppListener);
        mBBAdFrameView.setOnAdCloseListener(mOnAdCloseListener);

        // Only the loading and frame views start visible; the other three appear as the load, play
        // and end-page steps are reached.
        mBBAdVideoView.hide();
        mBBAdWebView.hide();
        mBBAdProgressView.hide();
    }


    IBBAd.OnAdLoadingSuccessListener mOnAdLoadingSuccessListener = new IBBAd.OnAdLoadingSuccessListener() {
        @Override
        public void onSuccess(String adIdFolder,String stamp) {
            mBBAdLoadingView.hide();
            mBBAdProgressView.show();
            mBBAdVideoView.show();

            mBBAdVideoView.setAdIdFolderAndStamp(adIdFolder, stamp);

            // Builds the file path as SD root + video folder + adIdFolder + "/" + stamp +
            // "/mov.mp4"; for example, folder "a1" and stamp "s9" give ".../a1/s9/mov.mp4".
            mBBAdVideoView.setVideoPath(SDCardUtil.getSDPATH()+PluginJalnorenAd.AD_FOLDER_VIDEO+adIdFolder+"/"+stamp+"/mov.mp4");
            mBBAdVideoView.videoStart();
        }
    };

    IBBAd.OnAdLoadingErrorListener mOnAdLoadingErrorListener = new IBBAd.OnAdLoadingErrorListener() {

        @Override
        public void onError() {
            // A load failure only shows a toast; no view is hidden or shown.
            Toast.makeText(getContext(), BBResources.getIdentifier((Activity)getContext(), "bbad_loading_error", "string"), Toast.LENGTH_SHORT).show();
        }
    };
    IBBAd.OnAdLoadingListener mOnAdLoadingListener = new IBBAd.OnAdLoadingListener() {
        @Override
        public void loading(int progress) {
            mBBAdLoadingView.show();
            // Every progress tick re-shows both views, so a later tick can bring the loading view
            // back after it was hidden.
            mBBAdProgressView.show();
            mBBAdProgressView.updateLoadingProgress(progress);
        }
    };

    IBBAd.OnVideoPlaySuccessListener mOnVideoPlaySuccessListener = new IBBAd.OnVideoPlaySuccessListener() {

        @Override
        public void onSuccess(String adIdFolder,String stamp) {
        	// Marks the ad as fully played for every later report from this view.
        	isCompleted = true;
            mBBAdVideoView.hide();
            mBBAdProgressView.hide();
            mBBAdWebView.show();
            mBBAdWebView.setUrl(PluginJalnorenAd.AD_FOLDER_VIDEO+adIdFolder+"/"+stamp+"/html/index.html");

        }
    };

    IBBAd.OnVideoPlayErrorListener mOnVideoPlayErrorListener = new IBBAd.OnVideoPlayErrorListener() {

        @Override
        public void onError() {

        }
    };

    IBBAd.OnVideoCountDownListener mOnVideoCountDownListener = new IBBAd.OnVideoCountDownListener() {

        @Override
        public void countDown(long totalTime,long currentTime) {
        	BBAdView.this.totalTime = totalTime;
        	BBAdView.this.currentTime = currentTime;
        	
            // Remaining seconds are truncated; for example, total 15000 and current 4200 give
            // 10800 / 1000 = 10.
            int lesstime = (int) ((BBAdView.this.totalTime-BBAdView.this.currentTime)/1000);
        	mBBAdProgressView.updateVideoCountDown(lesstime);
        }
    };


	public void onResume(){
		mBBAdVideoView.onResume();
		mBBAdWebView.onResume();
	}
	
	public void onPause(){
		// Pauses the VIDEO ad in BBADSystem before pausing the child views.
		BBADSystem.getInstance().pauseAD(BBADSystem.AdType.VIDEO);
		mBBAdVideoView.onPause();
		mBBAdWebView.onPause();
	}
	
	public void onDestory(){
		BBADSystem.getInstance().stopAD(BBADSystem.AdType.VIDEO);
		mBBAdVideoView.onDestory();
		mBBAdWebView.onDestory();
	}
	
	public void onBackPressed(){
        // Reports with a click time of 0 and whatever isViewed already holds.
        isClicked = false;
		BBADSystem.getInstance().handleDataADfromType(BBADSystem.AdType.VIDEO, totalTime, currentTime, 0, isCompleted, isClicked, isViewed);
	}

    IBBAd.OnAdCloseListener mOnAdCloseListener = new IBBAd.OnAdCloseListener() {

        @Override
        public void onClose() {

            // Reports the ad as viewed and not clicked before finishing the Activity;
            // overridePendingTransition is called right after finish so the exit uses the fade
            // animations.
            isClicked = false;
            isViewed = true;
            BBADSystem.getInstance().handleDataADfromType(BBADSystem.AdType.VIDEO, totalTime, currentTime, 0, isCompleted, isClicked, isViewed);
            Activity act = (Activity)getContext();
            act.finish();
            act.overridePendingTransition(BBResources.getIdentifier(act, "fade_in", "anim"), BBResources.getIdentifier(act, "fade_out", "anim"));
        }

    };

    MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {

        }
    };

    /**
     * Handler() binds to the thread that builds the view. Sending it a message moves the hide onto
     * that thread, because JavaScript bridge calls arrive on a WebView thread.
     */
    private Handler mBBWebViewHideHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            mBBAdWebView.hide();
        }
    };

    IBBAd.OnAdPlayAgainListener mOnAdPlayAgainListener = new IBBAd.OnAdPlayAgainListener() {

        @Override
        public void onPlay() {
            // Replay is allowed only on Wi-Fi; otherwise the user gets a toast and nothing is
            // reported.
            if(NetUtil.isWiFiActive(getContext())){
                mBBWebViewHideHandler.sendEmptyMessage(0);
                isClicked = false;
                isViewed = true;
                // The finished ad is reported before the next one is requested, and initUploadData
                // runs last so the next ad's report starts from zero time.
                BBADSystem.getInstance().handleDataADfromType(BBADSystem.AdType.VIDEO, totalTime, currentTime, 0, isCompleted, isClicked, isViewed);


                BBADSystem.getInstance().requestAdListing(BBADSystem.AdType.VIDEO);
                BBADUnitData mBBADUnitData = BBADSystem.getInstance().getNextADDataVideo();
                BBADSystem.getInstance().playNextADDataVideo(mBBADUnitData);

                /**
                 *初始化数据
                 */
                initUploadData();

            }else{
                Toast.makeText(getContext(), BBResources.getIdentifier((Activity)getContext(), "bb_please_turn_on_wifi", "string"), Toast.LENGTH_SHORT).show();
            }

        }
    };

    IBBAd.OnAdInstallAppListener mOnAdInstallAppListener = new IBBAd.OnAdInstallAppListener() {

        @Override
        public void onInstall() {
            // Set before the null check, so the flag stays true even when no current unit exists
            // and nothing is reported.
            isClicked = true;
            BBADUnitData data = BBADSystem.getInstance().getUnitDataCurrent();
            if(data != null){
                String url = data.getOpenUrl();
                String appkey = data.getAppKey();
                String appName = data.getAppName();
                isClicked = true;
                isViewed = false;
                // Only the install path passes a real timestamp as the click time; other reports
                // pass 0.
                BBADSystem.getInstance().handleDataADfromType(BBADSystem.AdType.VIDEO, totalTime, currentTime, System.currentTimeMillis(), isCompleted, isClicked, isViewed);
                try {
                    // The link opener is created by class name through reflection; any failure is
                    // caught and printed, and the click has already been reported.
                    Object webViewPlugin = ReflectUtil.newInstance("com.jalnoren.bbmodule.plugin.webview.PluginWebView");
                    ReflectUtil.invokeMethod(webViewPlugin, "openLink", new Object[]{url, false, appkey, appName});
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }

        }
    };


    /**
     * Has an effect only once init has found the loading view; otherwise the id is dropped.
     */
    public void setAdID(String adID){
        if(mBBAdLoadingView != null){
            mBBAdLoadingView.setAdId(adID);
        }
    }

    private String mUrl;
    /**
     * Keeps the URL in mUrl and forwards it to the loading view when that view exists.
     */
    public void setUrl(String url){
        mUrl = url;
        if(mBBAdLoadingView != null){
            mBBAdLoadingView.setUrl(mUrl);
        }
    }
}
