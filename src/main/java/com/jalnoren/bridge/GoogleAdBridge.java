/*
 * Covers ad-data startup, per-layout data lookups, show-time writes and local-data handling
 * through AdDataApi; the layout integer chosen by the caller is passed to the provider unchanged.
 */
package com.jalnoren.bridge;

import com.jalnoren.plugins.interfaces.AdDataApi;

/**
 * Mirrors part of JalnorenAdBridge but resolves "GoogleAd", and returns empty strings or does
 * nothing when that provider is absent.
 */
public class GoogleAdBridge extends ServiceLocator {

    public static void startUp() {
        AdDataApi api = getService("GoogleAd");
        if (null == api) {
            return;
        }
        api.startUp();
    }

    /**
     * getADData and getDefaultData both return "" without a provider, so "" alone does not tell a
     * caller whether the provider exists or simply returned nothing.
     */
    public static String getADData(int layout) {
        AdDataApi api = getService("GoogleAd");
        if (null == api) {
            return "";
        }
        return api.getADData(layout);
    }

    public static void writeShowTime(String type, String newData, String appName) {
        AdDataApi api = getService("GoogleAd");
        if (null == api) {
            return;
        }
        api.writeShowTime(type, newData, appName);
    }

    public static String getDefaultData(int layout) {
        AdDataApi api = getService("GoogleAd");
        if (null == api) {
            return "";
        }
        return api.getDefaultData(layout);
    }

    public static void handleLocalData(int layout) {
        AdDataApi api = getService("GoogleAd");
        if (null == api) {
            return;
        }
        api.handleLocalData(layout);
    }

}
