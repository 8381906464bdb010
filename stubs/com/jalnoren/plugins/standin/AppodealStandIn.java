package com.jalnoren.plugins.standin;

import com.jalnoren.plugins.interfaces.AdApi;

/** Stands in for the "Appodeal" provider, the Appodeal ad SDK: banners and interstitials. */
public class AppodealStandIn extends BannerStandIn implements AdApi {

    private int interstitialsShown;

    public boolean showInterstitial() {
        interstitialsShown++;
        Calls.print(this, "showInterstitial", "interstitial shown (" + interstitialsShown + " so far)");
        return true;
    }
}
