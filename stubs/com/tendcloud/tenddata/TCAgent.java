/*
 * Stand-in for TalkingData's analytics agent (com.tendcloud.tenddata.TCAgent), which is not served
 * here. Only the members the project calls. Nothing is sent anywhere: the agent keeps the ids it
 * was started with, whether the app is in the foreground, the open pages, and every call in order,
 * and prints each call.
 */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TCAgent {

    /** Every call the agent took, in order, as "name(args)". */
    public static final List<String> calls = new ArrayList<String>();

    public static String appId;
    public static String channelId;
    public static boolean resumed;
    public static final Set<String> openPages = new LinkedHashSet<String>();

    public static void init(Context context, String appId, String channelId) {
        TCAgent.appId = appId;
        TCAgent.channelId = channelId;
        record("init(" + appId + ", " + channelId + ")");
    }

    public static void onPause(Activity activity) {
        resumed = false;
        record("onPause(" + name(activity) + ")");
    }

    public static void onResume(Activity activity) {
        resumed = true;
        record("onResume(" + name(activity) + ")");
    }

    public static void onPageStart(Context context, String pageName) {
        openPages.add(pageName);
        record("onPageStart(" + pageName + ")");
    }

    public static void onPageEnd(Context context, String pageName) {
        openPages.remove(pageName);
        record("onPageEnd(" + pageName + ")");
    }

    public static void onEvent(Context context, String eventId) {
        record("onEvent(" + eventId + ")");
    }

    public static void onEvent(Context context, String eventId, String eventLabel) {
        record("onEvent(" + eventId + ", " + eventLabel + ")");
    }

    public static void onEvent(Context context, String eventId, String eventLabel, Map<String, String> map) {
        record("onEvent(" + eventId + ", " + eventLabel + ", " + map + ")");
    }

    private static String name(Activity activity) {
        return activity == null ? "null" : activity.getClass().getSimpleName();
    }

    private static synchronized void record(String call) {
        calls.add(call);
        System.out.println("[TalkingData] " + call);
    }
}
