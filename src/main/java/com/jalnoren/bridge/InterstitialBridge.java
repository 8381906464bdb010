/*
 * Shows or preloads an interstitial through the provider under "Interstitial". That provider must
 * implement both AdApi and InterstitialAdApi because each method assigns it to a different type. A
 * missing provider makes both calls no-ops.
 */
package com.jalnoren.bridge;

import com.jalnoren.plugins.interfaces.AdApi;
import com.jalnoren.plugins.interfaces.InterstitialAdApi;

public class InterstitialBridge extends ServiceLocator {

    private static final String INTERSTITIAL_KEY = "Interstitial";

    public static void showInterstitial(){
        AdApi api = getService(INTERSTITIAL_KEY);
        if(null == api){
            return;
        }
        api.showInterstitial();
    }

    public static void preload(){
        InterstitialAdApi api = getService(INTERSTITIAL_KEY);
        if(null == api){
            return;
        }
        api.preload();
    }
}
