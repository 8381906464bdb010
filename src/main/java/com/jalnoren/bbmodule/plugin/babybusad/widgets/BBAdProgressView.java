/*
 * Strip of the video ad that shows either a download progress bar or a playback countdown, never
 * both at once; each update method switches which of the two is visible.
 */
package com.jalnoren.bbmodule.plugin.babybusad.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnoren.bbmodule.utils.BBResources;

/**
 * 视频广告的加载进度条与播放倒计时（子控件在 bb_bbad_view 布局中）
 */
public class BBAdProgressView extends RelativeLayout {

    private ProgressBar mProgressBar;
    private TextView mCountDownText;

    public BBAdProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both child views are resolved by resource name after inflation, so the update methods
        // work only once onFinishInflate has run.
        mProgressBar = (ProgressBar) findViewById(BBResources.getIdentifier(getContext(), "bb_bbad_progress_view_bar", "id"));
        mCountDownText = (TextView) findViewById(BBResources.getIdentifier(getContext(), "bb_bbad_progress_view_countdown", "id"));
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /** 加载进度，0到100：显示进度条，隐藏倒计时 */
    public void updateLoadingProgress(int progress) {
        mProgressBar.setVisibility(VISIBLE);
        mCountDownText.setVisibility(GONE);
        // The value goes to the bar as given; the loading view posts values from 0 to 100.
        mProgressBar.setProgress(progress);
    }

    /** 剩余秒数：显示倒计时，隐藏进度条 */
    public void updateVideoCountDown(int seconds) {
        mProgressBar.setVisibility(GONE);
        mCountDownText.setVisibility(VISIBLE);
        mCountDownText.setText(String.valueOf(seconds));
    }
}
