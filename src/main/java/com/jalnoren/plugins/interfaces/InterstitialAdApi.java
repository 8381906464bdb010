package com.jalnoren.plugins.interfaces;

/** An interstitial service that loads its ad ahead of showing it. */
public interface InterstitialAdApi {

    void preload();
}
