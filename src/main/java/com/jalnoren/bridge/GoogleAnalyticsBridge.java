/*
 * Forwards screen, event and timing tracking to the provider under ANALYTICS_KEY. When none is
 * registered, tracking calls are dropped without error, so callers need no checks of their own.
 */
package com.jalnoren.bridge;

import com.jalnoren.plugins.interfaces.AnalyticsApi;

public class GoogleAnalyticsBridge extends ServiceLocator {

    private static final String ANALYTICS_KEY = "GoogleAnalytics";

    public static void trackScreen(String screenName) {
        AnalyticsApi api = getService(ANALYTICS_KEY);
        if (null == api) {
            return;
        }
        api.trackScreen(screenName);
    }

    public static void trackEvent(String layout, String name) {
        AnalyticsApi api = getService(ANALYTICS_KEY);
        if (null == api) {
            return;
        }
        api.trackEvent(layout, name);
    }

    /**
     * The three strings are forwarded unchanged; no time value is measured or computed in this
     * class.
     */
    public static void trackTiming(String category, String firstSource, String secondSource) {
        AnalyticsApi api = getService(ANALYTICS_KEY);
        if (null == api) {
            return;
        }
        api.trackTiming(category, firstSource, secondSource);
    }

}
