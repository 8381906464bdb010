/*
 * Stand-in for Umeng analytics' configuration (com.umeng.analytics.AnalyticsConfig), which is not
 * served here: keeps the app key and channel that MobclickAgent reports under, and prints each call.
 */
package com.umeng.analytics;

public class AnalyticsConfig {

    public static String appkey;
    public static String channel;

    public static void setAppkey(String appkey) {
        AnalyticsConfig.appkey = appkey;
        MobclickAgent.record("AnalyticsConfig.setAppkey(" + appkey + ")");
    }

    public static void setChannel(String channel) {
        AnalyticsConfig.channel = channel;
        MobclickAgent.record("AnalyticsConfig.setChannel(" + channel + ")");
    }
}
