package com.jalnoren.base;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Base of the plugin screens: sets the rotation, the content view from initContentView(), then
 * runs initData(), initView() and initListener() in that order.
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenRotation();
        setContentView(initContentView());
        initData();
        initView();
        initListener();
    }

    /**
     * Keeps the orientation of the screen beneath (the game's); a subclass may choose its own.
     */
    protected void setScreenRotation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
    }

    protected abstract View initContentView();

    protected void initData() {
    }

    protected void initView() {
    }

    protected void initListener() {
    }

    protected <T extends View> T findView(int id) {
        return findViewById(id);
    }

    /**
     * Adds a RelativeLayout rule (e.g. CENTER_HORIZONTAL with RelativeLayout.TRUE) to a view
     * whose parent is a RelativeLayout.
     */
    protected void addRule(View view, int verb, int subject) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.addRule(verb, subject);
        view.setLayoutParams(params);
    }
}
