/*
 * Adds and removes banners through the ad service looked up under "QihooAd", fetched again on each
 * call.
 */
package com.jalnoren.bridge;

import com.jalnoren.plugins.interfaces.AdService;

/**
 * 360广告桥接类，用于处理横幅广告
 */
public class QihooAdBridge extends ServiceLocator {

    /**
     * False without a service, the same answer as a refused banner.
     */
    static public boolean addBanner(int position) {
        AdService service = getService("QihooAd");
        if (service == null) return false;
        return service.addBanner(position);
    }

    static public void removeBanner() {
        AdService service = getService("QihooAd");
        if (service == null) return;
        service.removeBanner();
    }

}
