/*
 * Sends banner, interstitial and native-ad calls to the single provider registered as "Gdt". Each
 * method assigns it to AdService, AdApi or NativeAdApi, so it must implement all three. A missing
 * provider gives false or a no-op.
 */
package com.jalnoren.bridge;

import com.jalnoren.plugins.interfaces.AdApi;
import com.jalnoren.plugins.interfaces.AdService;
import com.jalnoren.plugins.interfaces.NativeAdApi;

/**
 * Description :广点通Banner广告桥接类
 */

public class GdtBridge extends ServiceLocator {

    public static boolean addBanner(int position) {
        AdService api = getService("Gdt");
        if (null == api) {
            return false;
        }
        return api.addBanner(position);
    }

    public static void removeBanner() {
        AdService api = getService("Gdt");
        if (null == api) {
            return;
        }
        api.removeBanner();
    }

    public static void showAd() {
        AdApi api = getService("Gdt");
        if (null == api) {
            return;
        }
        // The boolean returned by showInterstitial is discarded, so a caller of showAd cannot tell
        // whether anything was shown.
        api.showInterstitial();
    }

    public static boolean showNativeAd(String appKey, String placementId,
                                       String savePath, String saveName) {
        NativeAdApi api = getService("Gdt");
        if (null == api) {
            return false;
        }
        return api.showNativeAd(appKey, placementId, savePath, saveName);
    }
}
