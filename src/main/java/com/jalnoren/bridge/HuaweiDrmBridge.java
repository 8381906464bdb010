/*
 * Asks the provider under "HuaweiDrm" to verify the license and does nothing when that provider is
 * not registered, so no check takes place then.
 */
package com.jalnoren.bridge;

import com.jalnoren.plugins.interfaces.DrmApi;

public class HuaweiDrmBridge extends ServiceLocator {

    private static final String DRM_KEY = "HuaweiDrm";

    public static void verifyLicense() {
        DrmApi api = getService(DRM_KEY);
        if (null == api) {
            return;
        }
        api.verifyLicense();
    }

}
