package com.jalnoren.bbmodule.utils.common;

import android.app.Activity;

/**
 * One Umeng update request: the activity it is made from, and the listener that gets the URL of
 * the package the check answers.
 */
public class BBUmeng {

    private Activity activity;
    private IBBUmengDownloadListener mBBUmengDownloadListener;

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setBBUmengDownloadListener(IBBUmengDownloadListener listener) {
        this.mBBUmengDownloadListener = listener;
    }

    /**
     * 升级包下载地址返回
     */
    public void getUrlInfo(String url) {
        if (mBBUmengDownloadListener != null) {
            mBBUmengDownloadListener.download(url);
        }
    }
}
