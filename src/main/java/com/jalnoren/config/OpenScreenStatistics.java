package com.jalnoren.config;

/** Statistics of the open-screen ads for the analytics SDK, which is not part of this build: each report is printed. */
public class OpenScreenStatistics {

    private static final OpenScreenStatistics instance = new OpenScreenStatistics();

    public static OpenScreenStatistics getInstance() {
        return instance;
    }

    private static void print(String what) {
        System.out.println("[OpenScreenStatistics] " + what);
    }

    public void reportResume() {
        print("resume");
    }

    public void requestOpenScreen(String name) {
        print("request " + name);
    }

    public void recordType(String name, String type) {
        print("type " + name + " " + type);
    }

    public void recordError(String name, String error) {
        print("error " + name + " " + error);
    }

    public void onOpenScreenShow(String name) {
        print("show " + name);
    }

    public void onOpenScreenStart(String name) {
        print("start " + name);
    }
}
