/*
 * Adds or removes a banner through the "BaiduMobAds" provider; addBanner returns false and
 * removeBanner does nothing when that provider is missing.
 */
package com.jalnoren.bridge;

import com.jalnoren.plugins.interfaces.AdService;

/**
 * Description :百度Banner广告桥接类
 */

public class BaiduMobAdsBridge extends ServiceLocator {

    public static void removeBanner() {
        AdService api = getService("BaiduMobAds");
        if (api == null) {
            return;
        }
        api.removeBanner();
    }

    public static boolean addBanner(final int position) {
        AdService api = getService("BaiduMobAds");
        if (api == null) {
            return false;
        }
        return api.addBanner(position);
    }

}
