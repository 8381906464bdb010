/*
 * Forwards interstitial and banner calls to the provider registered under "Appodeal", looking it
 * up on each call and turning a missing provider into false or a no-op.
 */
package com.jalnoren.bridge;

import com.jalnoren.core.Logger;
import com.jalnoren.plugins.interfaces.AdApi;
import com.jalnoren.plugins.interfaces.AdService;

public class AppodealBridge extends ServiceLocator {

    private static String APPODEAL_KEY = "Appodeal";

    public static boolean showInterstitial() {
        AdApi api = getService(APPODEAL_KEY);
        if (null == api) {
            return false;
        }
        return api.showInterstitial();
    }

    public static void addBanner(int position) {
        // The same key serves both AdApi and AdService, so the registered object must implement
        // every type it is assigned to, or the assignment throws ClassCastException.
        AdService api = getService(APPODEAL_KEY);
        // This log line runs before the null check, so it appears even when no provider exists.
        Logger.log("addBanner");
        if (null == api) {
            return;
        }
        Logger.log("addBanner22222");
        api.addBanner(position);
    }

    public static void removeBanner() {
        AdService api = getService(APPODEAL_KEY);
        if (null == api) {
            return;
        }
        api.removeBanner();
    }

}
