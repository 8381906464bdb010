/*
 * Checks that WebViewBo's static link calls produce the right started intents. Local files and
 * pages open WebViewActivity. Outside links become browser or market view intents, or launch an
 * installed app. Main is built before each test because the calls start activities from it.
 * started pops the next intent from Main's shadow, so intents are read in the order the calls made
 * them. webViewOf builds the screen from an intent and takes its WebView, so a test can check the
 * loaded URL and whether the client intercepts navigation.
 */
package com.jalnoren.bbmodule.plugin.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jalnoren.bbmodule.system.jni.plugin.manager.WebViewBo;
import com.ralbetec.jalnoren.packagename.Main;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** WebViewBo's calls reach PluginWebView, loaded by Main from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class WebViewBoTest {

    private Main main;

    @Before
    public void startGame() {
        main = Robolectric.buildActivity(Main.class).setup().get();
    }

    private Intent started() {
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Assumes WebViewActivity puts its WebView as the first child of the content frame, otherwise
     * the cast fails.
     */
    private static WebView webViewOf(Intent intent) {
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        return (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void localAndPageLinksOpenTheWebScreen() {
        WebViewBo.openLocalLink("res/web/help.html", false);
        Intent local = started();
        assertEquals(WebViewActivity.class.getName(), local.getComponent().getClassName());
        WebView page = webViewOf(local);
        // A local link is expected to load from the Android asset URL prefix followed by the
        // relative path.
        assertEquals("file:///android_asset/res/web/help.html", shadowOf(page).getLastLoadedUrl());
        // With the flag false, the client lets the WebView follow links itself. With the flag
        // true, as below, it intercepts them.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.example.com/"));

        WebViewBo.openPageLink("https://www.example.com/", true);
        WebView jumping = webViewOf(started());
        assertEquals("https://www.example.com/", shadowOf(jumping).getLastLoadedUrl());
        assertTrue(shadowOf(jumping).getWebViewClient().shouldOverrideUrlLoading(jumping, "https://www.example.org/"));
    }

    @Test
    public void openLinkGoesToTheBrowserTheMarketTheWebScreenOrTheApp() {
        // With the app not installed, mode 0 opens the link in a browser, and mode 2 opens the
        // market page for the package.
        WebViewBo.openLink("https://www.example.com/app", false, "com.example.app", "App", "", 0);
        assertEquals("https://www.example.com/app", started().getDataString());
        WebViewBo.openLink("https://www.example.com/app", false, "com.example.app", "App", "", 2);
        assertEquals("market://details?id=com.example.app", started().getDataString());
        // An empty link falls back to the market page, even in mode 0.
        WebViewBo.openLink("", false, "com.example.app", "App", "", 0);
        assertEquals("market://details?id=com.example.app", started().getDataString());
        // Mode 1 opens the link in the web screen instead of leaving the app.
        WebViewBo.openLink("https://www.example.com/app", false, "com.example.app", "App", "", 1);
        assertEquals(WebViewActivity.class.getName(), started().getComponent().getClassName());

        // Registering a launcher activity for the package makes it count as installed. After that,
        // mode 0 starts that activity instead of the browser.
        ComponentName app = new ComponentName("com.example.app", "com.example.app.Start");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(app, launcher);
        WebViewBo.openLink("https://www.example.com/app", false, "com.example.app", "App", "", 0);
        assertEquals(app, started().getComponent());
    }

    @Test
    public void webNavigatorOpensTheBrowserAndTellsTheGame() {
        // The event name is passed through to the script, wrapped in the global handler call.
        WebViewBo.openWebNavigator("https://www.example.com/", "WEB_NAVIGATOR_OPENED", 0);
        Intent browser = started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.com/", browser.getDataString());
        assertTrue(Cocos2dxLuaJavaBridge.received.contains("global game_global_event_handler(WEB_NAVIGATOR_OPENED)"));
    }

    @Test
    public void giveMePraiseOpensThisAppsMarketPage() {
        // An empty package is expected to mean this app's own package.
        WebViewBo.giveMePraise("");
        assertEquals("market://details?id=" + main.getPackageName(), started().getDataString());
    }

    @Test
    public void theAdScreensFormStartsFromTheApplication() {
        // This call is made on a new PluginWebView outside any activity, so the intent is read
        // from the application's shadow. The intent must carry FLAG_ACTIVITY_NEW_TASK, which the
        // platform requires when an activity is started from a non-activity context.
        new PluginWebView().openLink("https://www.example.com/ad", false, "com.example.ad", "Ad");
        Intent browser = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://www.example.com/ad", browser.getDataString());
        assertTrue((browser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
