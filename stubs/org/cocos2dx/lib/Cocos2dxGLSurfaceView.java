/*
 * Stand-in for the Cocos2d-x GL view. No GL thread is started: the renderer is only kept, and
 * pause/resume are printed.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

    private Cocos2dxRenderer mRenderer;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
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
