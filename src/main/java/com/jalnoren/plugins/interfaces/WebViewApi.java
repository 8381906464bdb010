/*
 * Declares calls that open web pages by index or URL, links and market pages, and read box channel
 * data.
 */
package com.jalnoren.plugins.interfaces;

/** Web pages, links and markets. */
public interface WebViewApi {

    void openWebNavigator(int index);

    void openWebNavigator(String url);

    void giveMePraise(String packageName);

    void openLink(String url, String packageName, String appName, String protocol, int index);

    void openOtherMarket(String packageName);

    String getBoxChannelData();
}
