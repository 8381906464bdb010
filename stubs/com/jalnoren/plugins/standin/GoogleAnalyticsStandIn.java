package com.jalnoren.plugins.standin;

import com.jalnoren.plugins.interfaces.AnalyticsApi;

/** Stands in for the "GoogleAnalytics" provider, the Google Analytics SDK: counts what it is sent. */
public class GoogleAnalyticsStandIn implements AnalyticsApi {

    private String screen;
    private int hits;

    /**
     * Hits are only counted and printed here, whereas the Google Analytics SDK sends each hit to
     * its servers.
     */
    public void trackScreen(String screenName) {
        screen = screenName;
        hits++;
        Calls.print(this, "trackScreen", "hit " + hits + ", screen " + screen, screenName);
    }

    public void trackEvent(String layout, String name) {
        hits++;
        Calls.print(this, "trackEvent", "hit " + hits + " on screen " + screen, layout, name);
    }

    public void trackTiming(String category, String firstSource, String secondSource) {
        hits++;
        Calls.print(this, "trackTiming", "hit " + hits + " on screen " + screen, category, firstSource, secondSource);
    }
}
