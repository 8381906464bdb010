/*
 * Bridges the host app's ad calls to the BBADSystem singleton and places HTML ad views on screen.
 * load() runs once per process, guarded by the static loadedFlag: it reads the display size,
 * stores the derived ad frame size and its 1% units in static fields that other classes read, then
 * starts BBADSystem with the current activity. Most public methods, including the AdDataApi ones
 * at the end, only forward to BBADSystem or to each other. addAd and removeAd share mBBHtmlAdview,
 * so only the most recently added view can be removed. The activity must be set, directly or
 * through the one-argument constructor, before any method that uses it.
 */
package com.jalnoren.bbmodule.plugin.babybusad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.jalnoren.bbmodule.plugin.babybusad.logic.BBADSystem;
import com.jalnoren.bbmodule.plugin.babybusad.widgets.BBHtmlAdview;
import com.jalnoren.bbmodule.plugin.base.Plugin;
import com.jalnoren.bbmodule.utils.SDCardUtil;
import com.jalnoren.bbmodule.utils.common.BBApplication;
import com.jalnoren.bridge.AdExitDialog;
import com.jalnoren.plugins.interfaces.AdDataApi;

/**
 * 平台广告插件
 */
public class PluginJalnorenAd extends Plugin implements AdDataApi{
    /**
     * 广告展示区域大小的缩放率
     */
    public static float SCALE_AD = 0.7f;
    /**
     * Reference design size; load() scales both by the same factor, so they also fix the ad
     * frame's 3:2 aspect ratio.
     */
    public static int BASE_WIDTH = 960;
    public static int BASE_HEIGHT = 640;
    /**
     * 广告展示区域的宽高
     */
    public static int AD_FRAME_WIDTH = 0;
    /**
     * Filled by load() and 0 until then; VideoAdActivity sizes its ad view from these values.
     */
    public static int AD_FRAME_HEIGHT = 0;
    /**
     * One hundredth of the frame size, truncated by integer division; for a 672x448 frame this
     * gives 6 and 4.
     */
    public static int AD_FRAME_WIDTH_UNIT = 0;
    public static int AD_FRAME_HEIGHT_UNIT = 0;
    
    /**
     * 设备的分辨率
     */
    public static int RESOLUTION_WIDTH = 0;
    /**
     * Raw display pixels, rewritten only by load(), which runs again only after destoryLogic
     * clears loadedFlag.
     */
    public static int RESOLUTION_HEIGHT = 0;
    
    /**
     * 广告缓冲池数量
     */
    public static int AD_BUFFER_POOL_SIZE = 10;
    /**
     * 广告保存的根目录
     */
    public static final String AD_FOLDER = SDCardUtil.JALNOREN_PATH +"ads/";
    /**
     * Each ad type gets its own subfolder under AD_FOLDER; all paths are fixed at class
     * initialisation from SDCardUtil.JALNOREN_PATH.
     */
    public static final String AD_FOLDER_STARTUP = SDCardUtil.JALNOREN_PATH +"ads/startup/";
    public static final String AD_FOLDER_SHUTDOWN = SDCardUtil.JALNOREN_PATH +"ads/shutdown/";
    public static final String AD_FOLDER_INFIX = SDCardUtil.JALNOREN_PATH +"ads/infix/";
    public static final String AD_FOLDER_INSIDE1 = SDCardUtil.JALNOREN_PATH +"ads/inside1/";
    public static final String AD_FOLDER_INSIDE2 = SDCardUtil.JALNOREN_PATH +"ads/inside2/";
    public static final String AD_FOLDER_INSIDE3 = SDCardUtil.JALNOREN_PATH +"ads/inside3/";
    public static final String AD_FOLDER_BANNER = SDCardUtil.JALNOREN_PATH +"ads/banner/";
    public static final String AD_FOLDER_VIDEO = SDCardUtil.JALNOREN_PATH +"ads/video/";
    public static final String AD_FOLDER_TRANSITION = SDCardUtil.JALNOREN_PATH +"ads/transition/";
    public static final String AD_FOLDER_PAUSE = SDCardUtil.JALNOREN_PATH +"ads/pause/";
    public static final String AD_FOLDER_PUSH = SDCardUtil.JALNOREN_PATH +"ads/push/";
    
    /** 广告展示位置的常量 */
    private static class ADLayout {
        // 左上
        public static int TOP_LEFT = 1;
        // 顶部中间
        public static int TOP_CENTER = 2;
        // 右上
        public static int TOP_RIGHT = 3;
        // 左下
        public static int BOTTOM_LEFT = 4;
        // 底部中间
        public static int BOTTOM_CENTER = 5;
        // 右下
        public static int BOTTOM_RIGHT = 6;
    }
    /**
     * Static, so the once-only guard in load() covers every instance of the plugin; destoryLogic
     * resets it so a later load() recomputes sizes and restarts BBADSystem.
     */
    public static boolean loadedFlag = false;
    /**
     * The HTML ad view attached by the latest addAd; null when none is attached, and touched only
     * inside UI-thread runnables.
     */
    private BBHtmlAdview mBBHtmlAdview;

    public PluginJalnorenAd(){
        
    }
    
    public PluginJalnorenAd(Activity act){
        setActivity(act);
    }
    
    @Override
    public void load(){
            if(!loadedFlag){
                loadedFlag = true;
                DisplayMetrics dm = new DisplayMetrics();
                // Reads the default display of the current activity, so activity must already be
                // set when load() runs.
                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                RESOLUTION_WIDTH = dm.widthPixels;
                RESOLUTION_HEIGHT = dm.heightPixels;
                // BBApplication.scaleValue compares the 960x640 base with the screen, and the
                // frame is that scaled base shrunk to 70%. Example: with a factor of 1.0, the
                // width is 960*1.0*0.7 = 672 and the height is 640*1.0*0.7 = 448, and the int
                // casts drop any fraction.
                float scale_resulution = BBApplication.scaleValue(BASE_WIDTH, BASE_HEIGHT, RESOLUTION_WIDTH, RESOLUTION_HEIGHT);
                AD_FRAME_WIDTH = (int) (BASE_WIDTH * scale_resulution * SCALE_AD);
                AD_FRAME_HEIGHT = (int) (BASE_HEIGHT * scale_resulution * SCALE_AD);
                AD_FRAME_WIDTH_UNIT = AD_FRAME_WIDTH / 100;
                AD_FRAME_HEIGHT_UNIT = AD_FRAME_HEIGHT / 100;
                
                // Startup failures are only printed; loadedFlag is already true, so load() will
                // not retry until destoryLogic runs.
                try {
                    BBADSystem.getInstance().startUp(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
    }
    
    @Override
    public void unload(){
        
    }
    
    @Override
    public void resumeLogic(){
        super.resumeLogic();
    }
    
    @Override
    public void pauseLogic(){
        super.pauseLogic();
    }
    
    @Override
    public void destoryLogic(){
        // Clears the static guard so that the next load() on any instance runs the full setup
        // again.
        loadedFlag = false;
        super.destoryLogic();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	public void setActivity(Activity act) {
		// Only stores the reference; screen metrics are not read until load().
		activity = act;
	}
    
    /**
     * 调用广告系统，播放广告
     * @param position
     */
    public void playADSystem(Integer position){
        BBADSystem.getInstance().playAD(position);
    }
    
    public Boolean hasAd(Integer position){
        return BBADSystem.getInstance().hasAd(position);
    }
    
    public String getADData(Integer position){
        return BBADSystem.getInstance().getADData(position);
    }
    
    /**
     * 统计广告
     * @param brief
     * @param ADPosition
     */
    public void adStatic(String brief, Integer ADPosition){
        BBADSystem.getInstance().adStatic(brief, ADPosition);
    }
    
    /**
     * 统计退出广告
     * @param brief
     * @param clicktime
     * @param ADPosition
     */
    public void adStatic4Shutdown(String brief, Long clicktime, Integer ADPosition){
        BBADSystem.getInstance().adStatic4Shutdown(brief, clicktime, ADPosition);
    }
    
    /**
     * 按类型请求广告列表
     * @param position
     */
    public void requestADByType(Integer position){
        BBADSystem.getInstance().requestAdListing(position);
    }
    
    /**
     * 在layout位置添加HTML广告
     * @param position
     * @param layout
     */
    public void addAd(final Integer position, final Integer layout){
        // View creation must happen on the UI thread; removeAd undoes it in the same two ways.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Replaces the field, so removeAd can afterwards reach only this view.
                mBBHtmlAdview = new BBHtmlAdview(activity);
                mBBHtmlAdview.setAdSize(position);
                // When the camera plugin is present, the ad is added as a separate window through
                // WindowManager rather than into the content view; removeAd repeats the same check
                // to pick the matching removal.
                if(BBApplication.checkPluginIsExist(activity , "com.jalnoren.bbmodule.plugin.camera.PluginCamera")){
                    WindowManager mWindowManager = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
                    mWindowManager.addView(mBBHtmlAdview, getWindowManagerADLayoutParams(layout));
                }else{
                    ViewGroup mRootLayout = (ViewGroup) activity.findViewById(android.R.id.content);
                    mRootLayout.addView(mBBHtmlAdview, getADLayoutParams(layout));
                }
                // The position is passed as its decimal string, for example 3 becomes "3".
                mBBHtmlAdview.loadAdHaoye(position + "");
            }
        });
    }
    
    /**
     * 从当前的view清除广告
     */
    public void removeAd(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Null when no ad was added or it was already removed, so repeated calls do
                // nothing.
                if(mBBHtmlAdview != null){
                    if(BBApplication.checkPluginIsExist(activity , "com.jalnoren.bbmodule.plugin.camera.PluginCamera")){
                        // In the window case, removal happens only while the view is shown, but
                        // the field is cleared either way.
                        if(mBBHtmlAdview.isShown()){
                            mBBHtmlAdview.hide();
                            WindowManager mWindowManager = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
                            mWindowManager.removeView(mBBHtmlAdview);
                        }
                    }else{
                        // Uses the view's actual parent instead of looking up the content view
                        // again.
                        ViewGroup mRootLayout = (ViewGroup) mBBHtmlAdview.getParent();
                        mRootLayout.removeView(mBBHtmlAdview);
                    }
                    mBBHtmlAdview = null;
                }
            }
        });
    }
    
    
    /**
     * 获取layoutparams
     * @param layout
     * @return
     */
    public FrameLayout.LayoutParams getADLayoutParams(Integer layout){
        FrameLayout.LayoutParams fl = null;
        // layout is unboxed and matched against the ADLayout constants 1 to 6; any other value
        // leaves fl null, and null is returned.
        if(layout == ADLayout.TOP_LEFT){
            fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            fl.gravity = Gravity.LEFT | Gravity.TOP;
        }else if(layout == ADLayout.TOP_CENTER){
            fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            fl.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        }else if(layout == ADLayout.TOP_RIGHT){
            fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            fl.gravity = Gravity.RIGHT | Gravity.TOP;
        }else if(layout == ADLayout.BOTTOM_LEFT){
            fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            fl.gravity = Gravity.LEFT | Gravity.BOTTOM;
        }else if(layout == ADLayout.BOTTOM_CENTER){
            fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            fl.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        }else if(layout == ADLayout.BOTTOM_RIGHT){
            fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            fl.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        }
        return fl;
    }
    
    /**
     * 获得getWindowManagerADLayoutParams
     * @param layout
     * @return
     */
    public android.view.WindowManager.LayoutParams getWindowManagerADLayoutParams(Integer layout){
        android.view.WindowManager.LayoutParams fl = null;
        if(layout == ADLayout.TOP_LEFT){
            // Default WindowManager params are created; only gravity differs between positions,
            // and the shared flags and size are set after the chain.
            fl = new android.view.WindowManager.LayoutParams();
            fl.gravity = Gravity.LEFT | Gravity.TOP;
        }else if(layout == ADLayout.TOP_CENTER){
            fl = new android.view.WindowManager.LayoutParams();
            fl.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        }else if(layout == ADLayout.TOP_RIGHT){
            fl = new android.view.WindowManager.LayoutParams();
            fl.gravity = Gravity.RIGHT | Gravity.TOP;
        }else if(layout == ADLayout.BOTTOM_LEFT){
            fl = new android.view.WindowManager.LayoutParams();
            fl.gravity = Gravity.LEFT | Gravity.BOTTOM;
        }else if(layout == ADLayout.BOTTOM_CENTER){
            fl = new android.view.WindowManager.LayoutParams();
            fl.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        }else if(layout == ADLayout.BOTTOM_RIGHT){
            fl = new android.view.WindowManager.LayoutParams();
            fl.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        }
        // Lets touches outside the ad reach the windows behind it, keeps the ad from taking key
        // focus, and allows it to extend past the screen bounds.
        fl.flags = android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        fl.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        fl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        return fl;
    }
    

    // ===== AdDataApi (JalnorenAdBridge) over BBADSystem =====

    /** 启动广告系统 */
    public void startUp(){
        try {
            // Same start call as in load(), but without the once-only guard or the frame size
            // computation.
            BBADSystem.getInstance().startUp(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 添加HTML广告（底部居中） */
    public void addAdWebView(Integer page){
        // Always uses bottom-centre placement.
        addAd(page, ADLayout.BOTTOM_CENTER);
    }

    /** 记录广告展示时间（key chain） */
    public void writeShowTime(String type, String newData, String appName){
        // Stores newData in the key chain under the type key, which getShowTime reads back.
        BBApplication.getInstance().setKeyChain(type, newData);
    }

    /** 读取广告展示时间，没有时为"0" */
    public String getShowTime(String type){
        String time = BBApplication.getInstance().getKeyChain(type);
        // An empty stored value is reported as "0".
        return "".equals(time) ? "0" : time;
    }

    /** 默认退出广告：缓存的退出广告，没有时退出确认 */
    public void showDefaultShutDown(){
        AdExitDialog.showCachedAd();
    }

    /** 广告点击统计 */
    public void openAdWebView(Integer page, String type, String appName, String tempData){
        // Records a statistic through adStatic with brief "1" for this page.
        adStatic("1", page);
    }

    /** 默认数据：没有新数据时即是保存的上一条 */
    public String getDefaultData(Integer position){
        return getADData(position);
    }

    public void requestAdList(Integer position){
        requestADByType(position);
    }

    /** 清除服务器数据，改用本地保存的数据 */
    public void handleLocalData(Integer position){
        // Asks BBADSystem to clean the ad data held for this position.
        BBADSystem.getInstance().cleanAD(position);
    }

    /** 家长中心广告（插屏类型） */
    public void requestParentCenterAd(){
        // Requests the listing for the INFIX ad type.
        requestADByType(BBADSystem.AdType.INFIX);
    }
}
