package com.jalnoren.plugins.interfaces;

/** An interstitial ad service. */
public interface AdApi {

    /** False when no interstitial was shown. */
    boolean showInterstitial();
}
