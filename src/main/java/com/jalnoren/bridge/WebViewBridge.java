/*
 * Routes web-navigation, link-opening, market and channel-data calls to the "WebView" provider,
 * looked up on each call. The void methods do nothing and getBoxChannelData returns "" when no
 * provider is registered.
 */
package com.jalnoren.bridge;

import com.jalnoren.plugins.interfaces.WebViewApi;

public class WebViewBridge extends ServiceLocator {

    /**
     * Overloaded with the String version below, and Java picks the overload by argument type:
     * openWebNavigator(3) takes this index form and openWebNavigator("3") takes the URL form.
     */
    public static void openWebNavigator(int index) {
        WebViewApi api = getService("WebView");
        if (null == api) {
            return;
        }
        api.openWebNavigator(index);
    }

    public static void openWebNavigator(String url) {
        WebViewApi api = getService("WebView");
        if (null == api) {
            return;
        }
        api.openWebNavigator(url);
    }

    public static void giveMePraise(String packageName) {
        WebViewApi api = getService("WebView");
        if (null == api) {
            return;
        }
        api.giveMePraise(packageName);
    }

    /**
     * All five arguments are passed to the provider's openLink unchanged and in the same order.
     */
    public static void openLink(String url, String packageName, String appName, String protocol, int index) {
        WebViewApi api = getService("WebView");
        if (null == api) {
            return;
        }
        api.openLink(url, packageName, appName, protocol, index);
    }

    public static void openOtherMarket(String packageName) {
        WebViewApi api = getService("WebView");
        if (null == api) {
            return;
        }
        api.openOtherMarket(packageName);
    }

    public static String getBoxChannelData() {
        WebViewApi api = getService("WebView");
        if (null == api) {
            return "";
        }
        return api.getBoxChannelData();
    }

}
