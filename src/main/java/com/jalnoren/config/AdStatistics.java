package com.jalnoren.config;

/** Clicks and opens of the ads for the analytics SDK, which is not part of this build: each report is printed. */
public class AdStatistics {

    private static final AdStatistics instance = new AdStatistics();

    public static AdStatistics get() {
        return instance;
    }

    public void recordClick(String name) {
        System.out.println("[AdStatistics] click " + name);
    }

    public void recordOpen(String name) {
        System.out.println("[AdStatistics] open " + name);
    }
}
