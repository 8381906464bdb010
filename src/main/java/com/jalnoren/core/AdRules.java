package com.jalnoren.core;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.jalnoren.app.App;

import java.util.Arrays;

/**
 * What an ad click may do, decided from the switches the program stores ("1" on) and from the
 * apps on the device.
 */
public class AdRules {

    private static boolean isOn(String key, String defValue) {
        return "1".equals(PrefsUtil.getString(key, defValue));
    }

    /** The player bought the ad-free version. */
    public static boolean isAdFree() {
        return isOn("AD_FREE", "0");
    }

    /** Ad clicks may only go to the market. */
    public static boolean isMarketOnly() {
        return isOn("MARKET_ONLY", "0");
    }

    /** Ads may download their app through the ad SDK. */
    public static boolean isAdSdkEnabled() {
        return isOn("AD_SDK", "1");
    }

    /** A market app is on the device, so a market link can be opened without a fallback. */
    public static boolean canOpenMarketDirectly() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + App.get().getPackageName()));
        return !App.get().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /** The advertised app is installed: it is opened instead of downloaded. */
    public static boolean shouldOpenApp(String packageName) {
        return !TextUtils.isEmpty(packageName)
                && App.get().getPackageManager().getLaunchIntentForPackage(packageName.trim()) != null;
    }

    /** Opens an installed app; clearTop brings its first screen back to the front. */
    public static void openApp(String packageName, boolean clearTop) {
        Intent intent = App.get().getPackageManager().getLaunchIntentForPackage(packageName.trim());
        if (intent == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | (clearTop ? Intent.FLAG_ACTIVITY_CLEAR_TOP : 0));
        App.get().startActivity(intent);
    }

    /** The stored packages (comma-separated) that always go to the market with their source. */
    public static boolean isSpecialPackage(String packageName) {
        return !TextUtils.isEmpty(packageName)
                && Arrays.asList(PrefsUtil.getString("SPECIAL_PACKAGES", "").split(",")).contains(packageName.trim());
    }

    public static void handleSpecialPackage(String packageName, String base) {
        MarketLauncher.openMarketWithUtm(packageName.trim(), base);
    }

    public static void handleSpecialPackageWithoutSource(String packageName) {
        MarketLauncher.openMarketOrFallback(packageName);
    }

    /** Hands a link to the device (a browser or the app that takes it). */
    public static void openNative(String url, int flags) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | flags);
        App.get().startActivity(intent);
    }

    /** Ads are switched off for this player. */
    public static boolean isBlocked() {
        return isOn("AD_BLOCKED", "0");
    }

    /** Ads are limited (no own ads, only the plain dialogs). */
    public static boolean isLimited() {
        return isOn("AD_LIMITED", "0");
    }
}
