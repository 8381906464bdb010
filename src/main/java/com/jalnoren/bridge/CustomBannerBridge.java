/*
 * Adds or removes a banner through the "CustomBanner" provider; addBanner returns false and
 * removeBanner does nothing when that provider is missing.
 */
package com.jalnoren.bridge;

import com.jalnoren.plugins.interfaces.AdService;

/**
 * Description :自建Banner广告桥接类
 */

public class CustomBannerBridge extends ServiceLocator {

    public static void removeBanner() {
        AdService api = getService("CustomBanner");
        if (null == api) {
            return;
        }
        api.removeBanner();
    }

    public static boolean addBanner(int position) {
        AdService api = getService("CustomBanner");
        if (null == api) {
            return false;
        }
        return api.addBanner(position);
    }
}
