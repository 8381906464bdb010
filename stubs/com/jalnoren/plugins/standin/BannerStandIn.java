package com.jalnoren.plugins.standin;

import com.jalnoren.plugins.interfaces.AdService;

/** A banner ad network of an outside SDK (no network here): it holds the one banner it shows. */
abstract class BannerStandIn implements AdService {

    /** Where the banner shows; -1 when none does. */
    protected int bannerPosition = -1;

    public boolean addBanner(int position) {
        bannerPosition = position;
        Calls.print(this, "addBanner", "banner shown at " + bannerPosition, position);
        return true;
    }

    public void removeBanner() {
        Calls.print(this, "removeBanner", bannerPosition < 0 ? "no banner to remove" : "banner at " + bannerPosition + " removed");
        bannerPosition = -1;
    }
}
