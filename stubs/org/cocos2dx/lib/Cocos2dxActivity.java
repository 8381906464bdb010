/*
 * Stand-in for the Cocos2d-x engine's activity (the engine is a host that is not rebuilt here).
 * Only the members the project uses. There is no native engine and no GL thread: init() shows the
 * GL view, runOnGLThread runs on the main thread, and focus and pause/resume changes reach the
 * game's pauseLogic()/resumeLogic().
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends FragmentActivity {

    private static Context sContext = null;

    protected Cocos2dxGLSurfaceView mGLSurfaceView;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        init();
    }

    /** The engine's own layout: the GL view filling the window. */
    public void init() {
        FrameLayout frameLayout = new FrameLayout(this);
        mGLSurfaceView = onCreateView();
        frameLayout.addView(mGLSurfaceView);
        mGLSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer());
        setContentView(frameLayout);
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Cocos2dxHelper.onResume();
        mGLSurfaceView.onResume();
        resumeLogic();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Cocos2dxHelper.onPause();
        mGLSurfaceView.onPause();
        pauseLogic();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            resumeLogic();
        } else {
            pauseLogic();
        }
    }

    /** The game's logic is paused (the activity overrides this). */
    protected void pauseLogic() {
    }

    /** The game's logic is resumed (the activity overrides this). */
    protected void resumeLogic() {
    }
}
