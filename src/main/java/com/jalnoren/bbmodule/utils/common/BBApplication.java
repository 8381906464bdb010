package com.jalnoren.bbmodule.utils.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The application: one instance for the whole program, holding the open activities and the apps
 * installed on the device.
 */
public class BBApplication extends Application {

    private static final String KEY_CHAIN = "bb_key_chain";

    private static BBApplication instance;

    private final List<Activity> activities = new ArrayList<Activity>();
    private final Set<String> installedApps = new HashSet<String>();

    public static BBApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /** The device's language: "zht" for traditional Chinese, otherwise its ISO code ("zh", "en", ...). */
    public String getLanguage() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        if ("zh".equals(language) && ("Hant".equals(locale.getScript())
                || "TW".equals(locale.getCountry()) || "HK".equals(locale.getCountry())
                || "MO".equals(locale.getCountry()))) {
            return "zht";
        }
        return language;
    }

    /** A value kept for the program across starts; "" when none is kept under the key. */
    public String getKeyChain(String key) {
        return getSharedPreferences(KEY_CHAIN, MODE_PRIVATE).getString(key, "");
    }

    public void setKeyChain(String key, String value) {
        getSharedPreferences(KEY_CHAIN, MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /** Reads the package names of the installed apps (slow: called off the main thread). */
    public void collectInstalledApps(Context context) {
        Set<String> names = new HashSet<String>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            names.add(info.packageName);
        }
        synchronized (installedApps) {
            installedApps.clear();
            installedApps.addAll(names);
        }
    }

    /** Hides the navigation and status bars; they come back for a while on a swipe. */
    public static void hideNavigation(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    public static boolean hasNavigationBar(Window window) {
        Resources res = window.getContext().getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && res.getBoolean(id);
    }

    /** True when the bar takes height (at the bottom), false when it takes width (at the side). */
    public static boolean isNavigationBarPositionOnBottom(Window window) {
        Display display = window.getWindowManager().getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        display.getRealMetrics(real);
        display.getMetrics(usable);
        return real.heightPixels != usable.heightPixels;
    }

    public static int getNavigationBarHeight(Window window) {
        Resources res = window.getContext().getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** Whether a plugin class is part of this build. */
    public static boolean checkPluginIsExist(Context context, String className) {
        try {
            context.getClassLoader().loadClass(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** Finishes every activity added with addActivity. */
    public void exit() {
        for (Activity activity : activities) {
            activity.finish();
        }
    }
}
