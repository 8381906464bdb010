package com.jalnoren.app;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import com.jalnoren.bbmodule.utils.common.BBApplication;
import com.jalnoren.config.SdkKeyManager;

/**
 * The application of the other classes: the same object as {@link BBApplication} (the manifest's
 * application), holding the manifest settings they read and the activity on screen.
 */
public class App extends BBApplication {

    private static final Tracking tracking = new Tracking();

    /** The application's meta-data from the manifest. */
    public Bundle metaData;
    public String channel;
    public String appKey;
    public String coefficient;
    public String utmCampaign;
    /** The activity last created or resumed, null when it is destroyed. */
    public Activity currentActivity;

    public static App get() {
        return (App) BBApplication.getInstance();
    }

    public static App getInstance() {
        return get();
    }

    public static Tracking getTracking() {
        return tracking;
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
}
