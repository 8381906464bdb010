/*
 * Groups the callback interfaces through which the video ad views report loading, playback,
 * countdown, replay, install and close events to their owner.
 */
package com.jalnoren.bbmodule.plugin.babybusad.widgets;

/**
 * 视频广告各控件的回调
 */
public class IBBAd {
    /** 视频广告包已就绪：广告ID目录与时间戳 */
    public interface OnAdLoadingSuccessListener {
        /**
         * The two strings are the folder and stamp worked out in BBAdLoadingView, e.g. a_7 and
         * 123.
         */
        public void onSuccess(String adIdFolder, String stamp);
    }

    public interface OnAdLoadingErrorListener {
        public void onError();
    }

    /** 下载进度，0到100 */
    public interface OnAdLoadingListener {
        public void loading(int progress);
    }

    public interface OnVideoPlaySuccessListener {
        public void onSuccess(String adIdFolder, String stamp);
    }

    public interface OnVideoPlayErrorListener {
        public void onError();
    }

    /** 视频总时长与当前位置，毫秒 */
    public interface OnVideoCountDownListener {
        public void countDown(long totalTime, long currentTime);
    }

    public interface OnAdPlayAgainListener {
        public void onPlay();
    }

    public interface OnAdInstallAppListener {
        public void onInstall();
    }

    public interface OnAdCloseListener {
        public void onClose();
    }
}
