/*
 * Stand-in for the Cocos2d-x GL view. No GL thread is started: the renderer is only kept, and
 * pause/resume are printed. Like the engine's view it takes the focus once it is on screen and
 * keeps Back's key-down for the engine's keypad (printed); other keys go on to the activity.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

    private Cocos2dxRenderer mRenderer;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setFocusableInTouchMode(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        requestFocus();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        System.out.println("[engine] keypad: Back");
        return true;
    }

    public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
        mRenderer = renderer;
    }

    @Override
    public void onPause() {
        System.out.println("[engine] GL view paused");
    }

    @Override
    public void onResume() {
        System.out.println("[engine] GL view resumed");
    }

    /** Resume asked for by the game when it comes back from another activity. */
    public void onResumeP() {
        onResume();
    }
}
