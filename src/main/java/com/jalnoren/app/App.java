package com.jalnoren.app;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.util.DisplayMetrics;

import com.jalnoren.bbmodule.utils.common.BBApplication;
import com.jalnoren.config.SdkKeyManager;

/**
 * The application of the other classes: the same object as {@link BBApplication} (the manifest's
 * application), holding the manifest settings they read and the activity on screen.
 */
public class App extends BBApplication {

    private static final Tracking tracking = new Tracking();
    private static final Screen screen = new Screen();

    /** Whether the external storage is mounted. */
    public static boolean IS_SDCARD;

    /** The application's meta-data from the manifest. */
    public Bundle metaData;
    public String channel;
    public String appKey;
    public String coefficient;
    public String utmCampaign;
    /** The activity last created or resumed, null when it is destroyed. */
    public Activity currentActivity;
    /** A tablet: the screen's smaller side is 600 dp or more. */
    public boolean isPad;
    public boolean isScreenVertical;
    public boolean isStatsEnabled;
    /** The game runs in a Unity player (ad closes are sent to it). */
    public boolean unityMode;

    public static App get() {
        return (App) BBApplication.getInstance();
    }

    public static App getInstance() {
        return get();
    }

    public static Tracking getTracking() {
        return tracking;
    }

    public static Screen getScreen() {
        return screen;
    }

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    /** Closes every screen of the game and ends its process. */
    public void quitApp() {
        if (currentActivity != null) {
            currentActivity.finishAffinity();
        }
        Process.killProcess(Process.myPid());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            metaData = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (metaData == null) {
            metaData = new Bundle();
        }
        channel = metaData.getString("UMENG_CHANNEL", "");
        appKey = metaData.getString("UMENG_APPKEY", "");
        coefficient = String.valueOf(metaData.get("COEFFICIENT"));
        utmCampaign = metaData.getString("UTM_CAMPAIGN", "");
        tracking.termId = metaData.getString("UTM_TERM", "");
        isScreenVertical = metaData.getBoolean("SCREEN_PROTRAIT", false);
        isStatsEnabled = metaData.getBoolean("STATS_ENABLED", true);
        unityMode = metaData.getBoolean("UNITY_MODE", false);
        isPad = getResources().getConfiguration().smallestScreenWidthDp >= 600;
        IS_SDCARD = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        AppConfig.AppPaths.SELF_PATH = getFilesDir().getAbsolutePath() + "/";
        // the ad and share keys are fetched once the app has started
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                SdkKeyManager.getInstance().load();
            }
        });
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                currentActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }
        });
    }

    /** The campaign tracking of market links (utm_term). */
    public static class Tracking {

        private String termId = "";

        public String getTermId() {
            return termId;
        }
    }

    /** The screen's sizes in pixels. */
    public static class Screen {

        public int getStatusBarHeight() {
            App app = get();
            int id = app.getResources().getIdentifier("status_bar_height", "dimen", "android");
            return id > 0 ? app.getResources().getDimensionPixelSize(id) : 0;
        }

        public int getScreenLongSide() {
            DisplayMetrics metrics = get().getResources().getDisplayMetrics();
            return Math.max(metrics.widthPixels, metrics.heightPixels);
        }

        public int getScreenShortSide() {
            DisplayMetrics metrics = get().getResources().getDisplayMetrics();
            return Math.min(metrics.widthPixels, metrics.heightPixels);
        }
    }
}
