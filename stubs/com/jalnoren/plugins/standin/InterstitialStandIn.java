package com.jalnoren.plugins.standin;

import com.jalnoren.plugins.interfaces.AdApi;
import com.jalnoren.plugins.interfaces.InterstitialAdApi;

/** Stands in for the "Interstitial" provider, an interstitial ad SDK: shows only what was preloaded. */
public class InterstitialStandIn implements AdApi, InterstitialAdApi {

    private boolean loaded;

    public void preload() {
        loaded = true;
        Calls.print(this, "preload", "interstitial loaded");
    }

    public boolean showInterstitial() {
        boolean shown = loaded;
        loaded = false;
        Calls.print(this, "showInterstitial", shown ? "interstitial shown" : "nothing preloaded");
        return shown;
    }
}
