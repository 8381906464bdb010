/*
 * Adds and removes banners through the ad service looked up under "OppoAd", fetched again on each
 * call.
 */
package com.jalnoren.bridge;

import com.jalnoren.plugins.interfaces.AdService;

/**
 * OPPO广告桥接类，用于处理横幅广告
 */
public class OppoAdBridge extends ServiceLocator {

    /**
     * False without a service, the same answer as a refused banner.
     */
    public static boolean addBanner(int position) {
        AdService service = getService("OppoAd");
        if (service == null) return false;
        return service.addBanner(position);
    }

    public static void removeBanner() {
        AdService service = getService("OppoAd");
        if (service == null) return;
        service.removeBanner();
    }

}
