package com.jalnoren.bbmodule.plugin.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jalnoren.bbmodule.plugin.base.Plugin;
import com.jalnoren.bbmodule.system.jni.CallNative;
import com.jalnoren.bbmodule.utils.common.BBApplication;
import com.jalnoren.plugins.interfaces.WebViewApi;

/**
 * Opens links for the game script (through WebViewBo) and for the ad screens: in the in-app web
 * screen (WebViewActivity), in the browser, in an installed app or on the app's market page.
 * "jump" lets the links inside a page shown in the web screen leave the app for the browser.
 */
public class PluginWebView extends Plugin implements WebViewApi {

    /** openLink / openWebNavigator: where a link opens. */
    public static final int OPEN_BROWSER = 0;
    public static final int OPEN_IN_APP = 1;
    public static final int OPEN_MARKET = 2;

    public static final String ASSET_ROOT = "file:///android_asset/";

    @Override
    public void load() {
    }

    @Override
    public void unload() {
    }

    /** A page from the app's assets, in the web screen. */
    public void openLocalLink(String url, Boolean jump) {
        openWebScreen(ASSET_ROOT + url, jump);
    }

    /** A web page, in the web screen. */
    public void openPageLink(String url, Boolean jump) {
        openWebScreen(url, jump);
    }

    /** The page in the browser, or in the web screen for OPEN_IN_APP; then tells the game script. */
    public void openWebNavigator(String url, String notification, Integer kind) {
        if (kind == OPEN_IN_APP) {
            openWebScreen(url, true);
        } else {
            start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        if (notification != null && !"".equals(notification)) {
            CallNative.postNotification(notification);
        }
    }

    /** The market page of the app named by key, or of this app when key is empty. */
    public void giveMePraise(String key) {
        openMarket(key == null || "".equals(key) ? context().getPackageName() : key);
    }

    /** The ad screens' form: the link in the browser, unless the app is installed. */
    public void openLink(String url, Boolean jump, String appKey, String shortName) {
        openLink(url, jump, appKey, shortName, "", OPEN_BROWSER);
    }

    /**
     * An app's link: the app itself when it is installed; else its market page (OPEN_MARKET, or
     * no URL), the web screen titled shortName (OPEN_IN_APP) or the browser.
     */
    public void openLink(String url, Boolean jump, String appKey, String shortName, String umkey, Integer opentype) {
        Intent launch = appKey == null || "".equals(appKey) ? null
                : context().getPackageManager().getLaunchIntentForPackage(appKey);
        if (launch != null) {
            start(launch);
        } else if (opentype == OPEN_MARKET || url == null || "".equals(url)) {
            openMarket(appKey);
        } else if (opentype == OPEN_IN_APP) {
            start(new Intent(context(), WebViewActivity.class).putExtra(WebViewActivity.EXTRA_URL, url)
                    .putExtra(WebViewActivity.EXTRA_JUMP, jump).putExtra(WebViewActivity.EXTRA_TITLE, shortName));
        } else {
            start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    private void openWebScreen(String url, Boolean jump) {
        start(new Intent(context(), WebViewActivity.class).putExtra(WebViewActivity.EXTRA_URL, url)
                .putExtra(WebViewActivity.EXTRA_JUMP, jump));
    }

    private void openMarket(String packageName) {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }

    /** The ad screens make this plugin without an activity: then the application starts the screen. */
    private Context context() {
        return activity != null ? activity : BBApplication.getInstance();
    }

    private void start(Intent intent) {
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context().startActivity(intent);
    }

    /** WebViewBridge: a new page of the navigator, opened as kind says (OPEN_BROWSER, OPEN_IN_APP). */
    public void openWebNavigator(int kind) {
        openWebNavigator("about:blank", "", kind);
    }

    /** WebViewBridge: the page in the web screen. */
    public void openWebNavigator(String url) {
        openWebNavigator(url, "", OPEN_IN_APP);
    }

    /** WebViewBridge's form: the protocol is the umkey, index how the link opens. */
    public void openLink(String url, String packageName, String appName, String protocol, int index) {
        openLink(url, false, packageName, appName, protocol, index);
    }

    /** WebViewBridge: the app's page in the market. */
    public void openOtherMarket(String packageName) {
        openMarket(packageName);
    }

    /** WebViewBridge: this version keeps no box channels. */
    public String getBoxChannelData() {
        return "";
    }
}
