/*
 * Keeps one application-wide manager that shows a banner ad chosen by a server-side setting and
 * swaps it when that setting changes. After init stores the activity, callback and channel, addAd
 * starts a background request for the current ad type, adds the view built by the callback for the
 * matching slot, and posts BBAdRunnable on mHandler to poll again. Each poll starts another
 * request, compares the fetched type with lastAdType and, on a change, clears the shown ad and
 * adds the other slot's view, which stops polling. Views are added on the UI thread inside a
 * FrameLayout, either to the activity content or as a WindowManager window, and clearAd undoes
 * either form. Callers forward onResume, onPause and onDestory so the poll is reposted, paused and
 * finally torn down.
 */
package com.jalnoren.common.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.jalnoren.bbmodule.utils.ManifestUtil;
import com.jalnoren.bbmodule.utils.NetUtil;
import com.jalnoren.bbmodule.utils.common.BBApplication;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 功能描述：宝宝巴士广告综合管理类
 */
public class BBAdManager {
    /**
     * Ad type codes compared with the server's parsed value and with the two slot types from the
     * callback; NONE makes a poll clear the ad and stop polling.
     */
    public static class BBADType {
        public static int NONE = 0;
        public static int BAIDUAPPX = 1;
        public static int BAIDUAD = 2;
        public static int QIHU360 = 3;
        public static int GDT = 4;
    }

    /**
     * Position codes passed to addAd; both layout-param builders map each code to a gravity, e.g.
     * BOTTOM_CENTER to BOTTOM | CENTER_HORIZONTAL.
     */
    public static class BBADLayout {
        public static int TOP_LEFT = 1;
        public static int TOP_CENTER = 2;
        public static int TOP_RIGHT = 3;
        public static int BOTTOM_LEFT = 4;
        public static int BOTTOM_CENTER = 5;
        public static int BOTTOM_RIGHT = 6;
    }

    /**
     * Channel codes; the string given to init is sent unchanged as the channel query parameter.
     */
    public static class BBADChannel{
        public static String BAIDU = "A001";
        public static String QIHU360 = "A002";
        public static String YINGYONGBAO = "A003";
        public static String OTHER = "A000";
    }

    /**
     * Banner size in dp; dip2px turns it into pixels for the view's layout params, e.g. 320 x 50
     * becomes 640 x 100 at density 2.0.
     */
    public final static int BANNER_WIDTH = 320;//宝宝巴士的Banner宽度，320 个单位
    public final static int BANNER_HEIGHT = 50;//宝宝巴士的Banner高度，50 个单位
    private static String TAG = "com.ralbetec.jalnoren.manager.BBAdManager";

    private View adView01;//第一广告
    private View adView02;//第二广告
    private int adView01Type;//第一广告类型，值请参考 BBADType
    private int adView02Type;//第二广告类型，值请参考 BBADType

    /**
     * -1 is the reset value: it equals no BBADType code, so the first poll after a reset that
     * fetches a real type sees a change.
     */
    private int lastAdType = -1;//上一个广告类型
    /**
     * Written by handlerAdType's background thread and read on the handler thread, hence volatile;
     * it starts equal to lastAdType, so no change is seen until a request returns.
     */
    private volatile int curAdType = lastAdType;

    private BBAdCallback mCallback;
    private Activity activity;
    /**
     * The poll task currently in use; null means polling is stopped, and every path checks it
     * before reposting.
     */
    private volatile BBAdRunnable mRunnable;

    /**
     * Created with the no-argument constructor, so it runs tasks on the looper of the thread that
     * first calls getInstance; that thread must have a looper.
     */
    private Handler mHandler = new Handler();

    private int layoutType;
    private int delayTime;
    private String channel;

    /**
     * 描述：BBAdManager单例类声明
     */

    private static class BBBaseAdManagerHolder {
        /**
         * Built lazily by the holder idiom: the JVM initializes this holder class once, on first
         * access from getInstance.
         */
        private static final BBAdManager INSTANCE = new BBAdManager();
    }

    private BBAdManager() {
    }

    public static synchronized BBAdManager getInstance() {
        return BBBaseAdManagerHolder.INSTANCE;
    }

    /**
     * Reposts the stored poll after delayTime milliseconds; once polling has stopped the field is
     * null and nothing is posted.
     */
    public void onResume(){
        if(mRunnable != null){
            mHandler.postDelayed(mRunnable, delayTime);
        }
    }

    /**
     * Removes the pending poll but keeps mRunnable, so onResume can repost it; resetting both
     * types to -1 makes the next fetched type count as a change.
     */
    public void onPause(){
        if(mRunnable != null){
            mHandler.removeCallbacks(mRunnable);
        }
        lastAdType = -1;
        curAdType = lastAdType;
    }

    /**
     * Order matters: clearAd and the callback's destroy call still need mCallback and activity, so
     * those are nulled only afterwards.
     */
    public void onDestory(){
        if (mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }
        clearAd();
        if (mCallback != null && mCallback instanceof BBAdCallbackForA002) {
            BBAdCallbackForA002 mA002Callback = (BBAdCallbackForA002) mCallback;
            mA002Callback.destory360AdView();
        }
        mCallback = null;
        activity = null;
    }

    /**
     * Must run before addAd, which reads activity, mCallback, channel and the slot types set here;
     * delayTime is the wait in milliseconds before the first poll and before a resumed poll.
     */
    public void init(Activity act,BBAdCallback callback,String channel,int delayTime) {
        this.mCallback = callback;
        this.activity = act;
        this.channel = channel;
        adView01Type = callback.getAdView01Type();
        adView02Type = callback.getAdView02Type();
        this.delayTime = delayTime;
    }

    /**
     * The request started by handlerAdType runs on another thread, so the comparison below sees
     * curAdType as it stood before that request returns, e.g. -1 on a first call, when no view is
     * added here and the poll decides later.
     */
    public void addAd(int layoutType) {

        this.layoutType = layoutType;

        handlerAdType();

        if(curAdType == adView01Type){
            addAdView01(mCallback.buildAdView01(),layoutType);
        }
        else if(curAdType == adView02Type){
            addAdView02(mCallback.buildAdView02(),layoutType);
        }
        // An earlier posted task is removed before the new one replaces the field, so only one
        // poll runs.
        mHandler.removeCallbacks(mRunnable);
        mRunnable = new BBAdRunnable();

        mHandler.postDelayed(mRunnable,delayTime);

    }

    public void removeAd() {
        clearAd();
    }

    /**
     * Runs on the UI thread because views are attached there; v may be null, and then a QIHU360
     * slot has the callback build its own view instead.
     */
    private void addAdView01(final View v,final int layoutType) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                adView01 = v;

                if (adView01 != null) {

                    if (activity != null) {
                        FrameLayout adContainnerLayout = new FrameLayout(
                                activity);
                        FrameLayout.LayoutParams adContainnerParams = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT);
                        adContainnerLayout.setLayoutParams(adContainnerParams);
                        // The banner gets a fixed pixel size from BANNER_WIDTH and BANNER_HEIGHT,
                        // while the container wraps it.
                        FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
                                dip2px(activity, BANNER_WIDTH),
                                dip2px(activity, BANNER_HEIGHT));
                        adContainnerLayout.addView(adView01, adParams);
                        // When that plugin class is present the container goes into its own window
                        // through WindowManager; otherwise it is added over the activity content.
                        // clearAd tells the two apart by the container's parent.
                        if (BBApplication.checkPluginIsExist(activity,
                                "com.jalnoren.bbmodule.plugin.camera.PluginCamera")) {
                            WindowManager mWindowManager = (WindowManager) activity
                                    .getSystemService(Context.WINDOW_SERVICE);
                            mWindowManager
                                    .addView(adContainnerLayout,
                                            getWindowManagerADLayoutParams(layoutType));
                        } else {
                            adContainnerLayout.bringToFront();// 调用bringToFront()方法,广告布局前置
                            activity.addContentView(adContainnerLayout,
                                    getADLayoutParams(layoutType));
                        }

                    }

                }
                else if(adView01Type == BBAdManager.BBADType.QIHU360){
                    if (mCallback != null && mCallback instanceof BBAdCallbackForA002) {
                        BBAdCallbackForA002 mA002Callback = (BBAdCallbackForA002) mCallback;
                        mA002Callback.build360AdView();
                    }
                }

                // Showing an ad ends polling: the task is removed, the field nulled and both types
                // reset to -1, so polling resumes only when addAd posts a new task.
                if(mRunnable != null){
                    mHandler.removeCallbacks(mRunnable);
                    mRunnable = null;
                    lastAdType = -1;
                    curAdType = lastAdType;
                }

            }
        });

    }

    /**
     * Same steps as addAdView01 for the second slot, storing the view in adView02 and checking
     * adView02Type.
     */
    private void addAdView02(final View v,final int layoutType) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                adView02 = v;

                if (adView02!= null) {

                    if (activity != null) {
                        FrameLayout adContainnerLayout = new FrameLayout(
                                activity);
                        FrameLayout.LayoutParams adContainnerParams = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT);
                        adContainnerLayout.setLayoutParams(adContainnerParams);
                        FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
                                dip2px(activity, BANNER_WIDTH),
                                dip2px(activity, BANNER_HEIGHT));
                        adContainnerLayout.addView(adView02, adParams);
                        if (BBApplication.checkPluginIsExist(activity,
                                "com.jalnoren.bbmodule.plugin.camera.PluginCamera")) {
                            WindowManager mWindowManager = (WindowManager) activity
                                    .getSystemService(Context.WINDOW_SERVICE);
                            mWindowManager
                                    .addView(adContainnerLayout,
                                            getWindowManagerADLayoutParams(layoutType));
                        } else {
                            adContainnerLayout.bringToFront();// 调用bringToFront()方法,广告布局前置
                            activity.addContentView(adContainnerLayout,
                                    getADLayoutParams(layoutType));
                        }

                    }

                }
                else if(adView02Type == BBAdManager.BBADType.QIHU360){
                    if (mCallback != null && mCallback instanceof BBAdCallbackForA002) {
                        BBAdCallbackForA002 mA002Callback = (BBAdCallbackForA002) mCallback;
                        mA002Callback.build360AdView();
                    }
                }

                if(mRunnable != null){
                    mHandler.removeCallbacks(mRunnable);
                    mRunnable = null;
                    lastAdType = -1;
                    curAdType = lastAdType;
                }

            }
        });

    }

    /**
     * Removes each shown view from its parent; when there is no view and the slot is a 360 type,
     * the callback closes its own ad. A container added through WindowManager has a window root
     * as parent, not a ViewGroup, and is removed from the window manager too.
     */
    private void clearAd(){
        if (adView01 != null) {
            // The parent is the container FrameLayout that addAdView01 or addAdView02 created.
            ViewGroup view = (ViewGroup) adView01.getParent();
            if (view != null) {
                view.removeView(adView01);
                if (view.getParent() != null && !(view.getParent() instanceof ViewGroup)) {
                    ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).removeView(view);
                }
            }
            // Cleared so the slot counts as empty on the next clearAd.
            adView01 = null;
        }
        else if(adView01Type == BBAdManager.BBADType.QIHU360){
            if (mCallback != null && mCallback instanceof BBAdCallbackForA002) {
                BBAdCallbackForA002 mA002Callback = (BBAdCallbackForA002) mCallback;
                mA002Callback.close360AdView();
            }
        }

        if (adView02 != null) {
            ViewGroup view = (ViewGroup) adView02.getParent();
            if (view != null) {
                view.removeView(adView02);
                if (view.getParent() != null && !(view.getParent() instanceof ViewGroup)) {
                    ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).removeView(view);
                }
            }
            adView02 = null;
        }
        else if(adView02Type == BBAdManager.BBADType.QIHU360){
            if (mCallback != null && mCallback instanceof BBAdCallbackForA002) {
                BBAdCallbackForA002 mA002Callback = (BBAdCallbackForA002) mCallback;
                mA002Callback.close360AdView();
            }
        }

    }

    /**
     * Poll task: each run starts a fetch, acts on the value fetched by an earlier run, and reposts
     * itself every 1000 ms while mRunnable is not null.
     */
    private class BBAdRunnable implements Runnable{

        @Override
        public void run() {

            handlerAdType();

            // Example: with lastAdType 1, curAdType now 2 and adView02Type 2, the old ad is
            // cleared and the second slot's view is added.
            if(curAdType != lastAdType){
                lastAdType = curAdType;
                clearAd();

                // NONE from the server means no ad: after clearing, polling stops.
                if(curAdType == BBADType.NONE){
                    mHandler.removeCallbacks(mRunnable);
                    mRunnable = null;
                    lastAdType = -1;
                    curAdType = lastAdType;
                }
                else if(curAdType == adView01Type){
                    addAdView01(mCallback.buildAdView01(),layoutType);
                    // After a view is requested, polling stops here even if the UI-thread task has
                    // not run yet.
                    if(mRunnable != null){
                        mHandler.removeCallbacks(mRunnable);
                        mRunnable = null;
                        lastAdType = -1;
                        curAdType = lastAdType;
                    }
                }
                else if(curAdType == adView02Type){
                    addAdView02(mCallback.buildAdView02(),layoutType);
                    if(mRunnable != null){
                        mHandler.removeCallbacks(mRunnable);
                        mRunnable = null;
                        lastAdType = -1;
                        curAdType = lastAdType;
                    }
                }
            }

            // Reposts only while polling is active, since each stop path above sets mRunnable to
            // null.
            if(mRunnable != null){
                mHandler.postDelayed(this,1000l);
            }

        }

    }

    // 在后台线程向服务器查询当前应展示的广告类型
    private void handlerAdType() {
        // The package name is the app_key query value, the host comes from the application's
        // meta-data with a fallback, and channel is the value given to init.
        String appKey = activity.getApplicationContext().getPackageName();
        int platform = 2;
        final String url = "http://" + ManifestUtil.getApplicationMetaData(activity).getString("bb_ads_api_host", "ads-api.example")
                + "/api.php/v1/get_app_adsetting?app_key="
                + appKey + "&platform=" + platform + "&channel=" + channel;

        // A new thread per call keeps network access off the calling thread; its result reaches
        // curAdType only later.
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    String result = NetUtil.sendGetRequestToGetResult(url);
                    JSONTokener resultJsonTolener = new JSONTokener(result);
                    JSONObject jo = (JSONObject) resultJsonTolener.nextValue();
                    // Parsing takes the text after the last colon in the data string, then cuts
                    // from its second character to two before the first closing brace; e.g. data
                    // {"t":"2"} leaves "2"} and then 2. Missing braces or non-numeric text throw
                    // and land in the catch.
                    String[] dataArray = jo.getString("data").split(":");
                    String content = dataArray[dataArray.length - 1];
                    String adTypeStr = content.substring(1,
                            content.indexOf("}") - 1);
                    // Written from a background thread and read on the handler thread; the field is
                    // volatile.
                    curAdType = Integer.parseInt(adTypeStr.trim());

                } catch (Exception e) {
                    // Any network or parse error falls back to the first slot's type; polling goes
                    // on, so the next poll shows that slot's ad.
                    if (mRunnable != null) {
                        curAdType = adView01Type;
                    }
                    e.printStackTrace();
                }


            }
        }).start();
    }

    /**
     * Returns null for a code outside BBADLayout's six values; the result is used only for
     * activity.addContentView.
     */
    private android.widget.FrameLayout.LayoutParams getADLayoutParams(
            Integer layout) {
        android.widget.FrameLayout.LayoutParams params = null;

        if (layout == BBADLayout.TOP_LEFT) {
            params = new android.widget.FrameLayout.LayoutParams(
                    android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
                    android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.TOP | Gravity.LEFT;

        } else if (layout == BBADLayout.TOP_CENTER) {
            params = new android.widget.FrameLayout.LayoutParams(
                    android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
                    android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        } else if (layout == BBADLayout.TOP_RIGHT) {
            params = new android.widget.FrameLayout.LayoutParams(
                    android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
                    android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.TOP | Gravity.RIGHT;;
        } else if (layout == BBADLayout.BOTTOM_LEFT) {
            params = new android.widget.FrameLayout.LayoutParams(
                    android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
                    android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM | Gravity.LEFT;
        } else if (layout == BBADLayout.BOTTOM_CENTER) {
            params = new android.widget.FrameLayout.LayoutParams(
                    android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
                    android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        } else if (layout == BBADLayout.BOTTOM_RIGHT) {
            params = new android.widget.FrameLayout.LayoutParams(
                    android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
                    android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        }

        return params;

    }

    /**
     * Layout must be one of the six BBADLayout codes, since flags and size are then set on params.
     * The flags let the window extend past the screen, pass touches outside it to windows behind,
     * and keep it from taking key focus.
     */
    private WindowManager.LayoutParams getWindowManagerADLayoutParams(
            Integer layout) {
        WindowManager.LayoutParams params = null;

        if (layout == BBADLayout.TOP_LEFT) {
            params = new WindowManager.LayoutParams();
            params.gravity = Gravity.TOP | Gravity.LEFT;

        } else if (layout == BBADLayout.TOP_CENTER) {
            params = new WindowManager.LayoutParams();
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        } else if (layout == BBADLayout.TOP_RIGHT) {
            params = new WindowManager.LayoutParams();
            params.gravity = Gravity.TOP | Gravity.RIGHT;
        } else if (layout == BBADLayout.BOTTOM_LEFT) {
            params = new WindowManager.LayoutParams();
            params.gravity = Gravity.BOTTOM | Gravity.LEFT;
        } else if (layout == BBADLayout.BOTTOM_CENTER) {
            params = new WindowManager.LayoutParams();
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        } else if (layout == BBADLayout.BOTTOM_RIGHT) {
            params = new WindowManager.LayoutParams();
            params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        }
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        return params;

    }

    /**
     * Maps the locale to a short code: Chinese with country CN in any case gives zh, other Chinese
     * gives zht, the eight other listed languages pass through, and any other language gives en,
     * e.g. it_IT gives en.
     */
    private String getLang(Activity act) {
        String language = act.getResources().getConfiguration().locale
                .getLanguage();
        String country = act.getResources().getConfiguration().locale
                .getCountry();
        if (language.equals("zh")) {
            if ("CN".equalsIgnoreCase(country)) {
                language = "zh";
            } else {
                language = "zht";
            }
        }

        return language.equals("zh") ? "zh" : language.equals("zht") ? "zht"
                : language.equals("ja") ? "ja"
                : language.equals("de") ? "de"
                : language.equals("fr") ? "fr"
                : language.equals("ru") ? "ru"
                : language.equals("ko") ? "ko"
                : language.equals("ar") ? "ar"
                : language.equals("pt") ? "pt"
                : language.equals("es") ? "es" : "en";

    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 50 dp at density 1.75 is 87.5,
     * plus 0.5 is 88.
     */
    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;

        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Inverse of dip2px with the same rounding: 100 px at density 2.0 is 50, plus 0.5 truncates to
     * 50.
     */
    private int px2dip(Context context, float pxValue) {

        final float scale = context.getResources().getDisplayMetrics().density;

        return (int) (pxValue / scale + 0.5f);

    }

    /**
     * Supplies the two slot types compared against the server's code and builds each slot's view;
     * a null view is allowed.
     */
    public interface BBAdCallback {
        public int getAdView01Type();
        public int getAdView02Type();
        public View buildAdView01();
        public View buildAdView02();
    }

    /**
     * Extra hooks for a slot whose ad the callback shows itself: build when no view is given,
     * close from clearAd, destroy from onDestory.
     */
    public interface BBAdCallbackForA002 extends BBAdCallback {
        public void build360AdView();
        public void close360AdView();
        public void destory360AdView();
    }

}
