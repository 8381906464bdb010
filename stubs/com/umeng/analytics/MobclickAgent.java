/*
 * Stand-in for Umeng analytics' agent (com.umeng.analytics.MobclickAgent), which is not served
 * here. Only the members the project calls. Nothing is sent anywhere: the agent keeps its
 * settings, whether the app is in the foreground, the open pages and running events, and every
 * call in order, and prints each call.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MobclickAgent {

    /** Every call the agent (and AnalyticsConfig) took, in order, as "name(args)". */
    public static final List<String> calls = new ArrayList<String>();

    public static boolean debugMode;
    public static boolean activityDurationTrack = true;
    public static boolean resumed;
    public static final Set<String> openPages = new LinkedHashSet<String>();
    public static final Set<String> runningEvents = new LinkedHashSet<String>();

    public static void setDebugMode(boolean debugMode) {
        MobclickAgent.debugMode = debugMode;
        record("setDebugMode(" + debugMode + ")");
    }

    public static void openActivityDurationTrack(boolean track) {
        activityDurationTrack = track;
        record("openActivityDurationTrack(" + track + ")");
    }

    /**
     * Only records the app key and channel that AnalyticsConfig holds at the time of the call;
     * unlike the Umeng SDK, which asks its server for the app's online parameters, nothing is
     * fetched.
     */
    public static void updateOnlineConfig(Context context) {
        record("updateOnlineConfig(" + AnalyticsConfig.appkey + ", " + AnalyticsConfig.channel + ")");
    }

    public static void onPause(Context context) {
        resumed = false;
        record("onPause(" + name(context) + ")");
    }

    public static void onResume(Context context) {
        resumed = true;
        record("onResume(" + name(context) + ")");
    }

    public static void onEvent(Context context, String eventId) {
        record("onEvent(" + eventId + ")");
    }

    public static void onEvent(Context context, String eventId, String label) {
        record("onEvent(" + eventId + ", " + label + ")");
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int du) {
        record("onEventValue(" + eventId + ", " + map + ", " + du + ")");
    }

    public static void onEventBegin(Context context, String eventId) {
        runningEvents.add(eventId);
        record("onEventBegin(" + eventId + ")");
    }

    public static void onEventEnd(Context context, String eventId) {
        runningEvents.remove(eventId);
        record("onEventEnd(" + eventId + ")");
    }

    public static void onPageStart(String pageName) {
        openPages.add(pageName);
        record("onPageStart(" + pageName + ")");
    }

    public static void onPageEnd(String pageName) {
        openPages.remove(pageName);
        record("onPageEnd(" + pageName + ")");
    }

    private static String name(Context context) {
        return context == null ? "null" : context.getClass().getSimpleName();
    }

    static synchronized void record(String call) {
        calls.add(call);
        System.out.println("[Umeng] " + call);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        record("onEvent(" + eventId + ", " + map + ")");
    }

    public static void onKVEventBegin(Context context, String eventId, Map<String, String> map, String flag) {
        runningEvents.add(eventId + "/" + flag);
        record("onKVEventBegin(" + eventId + ", " + map + ", " + flag + ")");
    }

    public static void onKVEventEnd(Context context, String eventId, String flag) {
        runningEvents.remove(eventId + "/" + flag);
        record("onKVEventEnd(" + eventId + ", " + flag + ")");
    }

    /**
     * Only clears resumed and records the call; the Umeng SDK saves its pending statistics here
     * before the process is killed.
     */
    public static void onKillProcess(Context context) {
        resumed = false;
        record("onKillProcess(" + name(context) + ")");
    }
}
