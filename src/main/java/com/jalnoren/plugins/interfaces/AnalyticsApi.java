/*
 * Declares analytics calls for screens, named events and timings, all passed as strings.
 */
package com.jalnoren.plugins.interfaces;

/** Screen, event and timing analytics. */
public interface AnalyticsApi {

    void trackScreen(String screenName);

    void trackEvent(String layout, String name);

    void trackTiming(String category, String firstSource, String secondSource);
}
