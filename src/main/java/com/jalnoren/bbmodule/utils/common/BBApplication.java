package com.jalnoren.bbmodule.utils.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;

import com.jalnoren.bbmodule.utils.frameworkutils.ReflectFrameworkConstUtil;
import com.jalnoren.bbmodule.plugin.base.Plugin;
import com.jalnoren.bbmodule.system.jni.PlatformSystem;
import com.jalnoren.bbmodule.utils.ReflectUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * The application: one instance for the whole program, holding the open activities and the apps
 * installed on the device.
 */
public class BBApplication extends Application {

    private static final String KEY_CHAIN = "bb_key_chain";
    private static final String KEY_UUID = "bb_uuid";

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

    /** The app key the ad server knows the app by: its package name. */
    public String getAppKey(Activity activity) {
        return activity.getPackageName();
    }

    public String getAppVersion(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The channel: the manifest's UMENG_CHANNEL as Const read it. */
    public String getAppChannel() {
        return ReflectFrameworkConstUtil.getStaticPropertyS_S(ReflectFrameworkConstUtil.FILEDNAME_UMENG_CHANNEL);
    }

    /** The Wi-Fi MAC address; "" when it cannot be read. */
    public String getDeviceMacAddress(Activity activity) {
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
    }

    public String getDeviceOperationVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getDeviceVendor() {
        return Build.MANUFACTURER;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** The mobile network operator's name; "" without one. */
    public String getCarrier(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getNetworkOperatorName() == null ? "" : tm.getNetworkOperatorName();
    }

    /** An id for this installation, made once and kept in the key chain. */
    public String getUUID(Activity activity) {
        String uuid = getKeyChain(KEY_UUID);
        if ("".equals(uuid)) {
            uuid = UUID.randomUUID().toString();
            setKeyChain(KEY_UUID, uuid);
        }
        return uuid;
    }

    /** The screen's diagonal in inches, with one decimal. */
    public String getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        double inches = Math.hypot(dm.widthPixels / dm.xdpi, dm.heightPixels / dm.ydpi);
        return String.format(Locale.US, "%.1f", inches);
    }

    public String getScreenHeight(Context context) {
        return String.valueOf(context.getResources().getDisplayMetrics().heightPixels);
    }

    public String getScreenWidth(Context context) {
        return String.valueOf(context.getResources().getDisplayMetrics().widthPixels);
    }

    /** The connection: "2" Wi-Fi, "5" mobile, "0" none or other. */
    public String getConnectType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "0";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "2"
                : info.getType() == ConnectivityManager.TYPE_MOBILE ? "5" : "0";
    }

    public float getDevicePixelRatio(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /** Whether the app with this package name is installed, from the set collectInstalledApps made. */
    public boolean hasAppInstalled(Activity activity, String packageName) {
        return isAppInstalled(packageName);
    }

    public boolean isAppInstalled(String packageName) {
        synchronized (installedApps) {
            return installedApps.contains(packageName);
        }
    }

    /** The scale that brings the base size to the screen: the larger of the two axis ratios. */
    public static float scaleValue(int baseWidth, int baseHeight, int width, int height) {
        return Math.max((float) width / baseWidth, (float) height / baseHeight);
    }

    /** Opens the app's page in the market app. */
    public void openMarket(Context context, String appKey) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appKey));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Asks the Umeng update check, through the loaded update plugin, for the package URL of the app
     * with this Umeng key; the URL goes to bbUmeng. Throws when the plugin is not loaded.
     */
    public void bbref_UmengUpdate_requestUrl(String umKey, String channel, BBUmeng bbUmeng) throws Exception {
        Plugin plugin = PlatformSystem.plugins.get("com.jalnoren.bbmodule.plugin.umengupdate.PluginUmengUpdate");
        ReflectUtil.invokeMethod(plugin, "requestUrl", new Object[] { umKey, channel, bbUmeng });
    }
}
