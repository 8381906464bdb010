/*
 * Adds and removes banners through the ad service looked up under "Skydex", fetched again on each
 * call.
 */
package com.jalnoren.bridge;

import com.jalnoren.plugins.interfaces.AdService;

/**
 * Skydex广告桥接类，用于处理横幅广告
 */
public class SkydexBridge extends ServiceLocator {

    /**
     * False without a service, the same answer as a refused banner.
     */
    static public boolean addBanner(int position) {
        AdService service = getService("Skydex");
        if (service == null) return false;
        return service.addBanner(position);
    }

    static public void removeBanner() {
        AdService service = getService("Skydex");
        if (service == null) return;
        service.removeBanner();
    }

}
