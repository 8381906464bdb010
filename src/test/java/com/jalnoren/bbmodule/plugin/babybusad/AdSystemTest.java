/*
 * Runs the game's Main activity under Robolectric and drives the static BBAdSystemBo calls against
 * the local AdServer. The tests check ad data and downloaded images, the stats log and its upload,
 * banner placement, and the video ad screen. setUp resets statics that all tests share in one JVM,
 * startGame optionally starts the server before building Main, and tearDown destroys the current
 * Main and stops the server. waitFor pumps the main looper and sleeps, so that both background
 * threads and work posted to the UI thread can finish. Files are checked under the SD path from
 * SDCardUtil, and AdServer.received lists what the server was sent.
 */
package com.jalnoren.bbmodule.plugin.babybusad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalnoren.bbmodule.plugin.babybusad.activity.VideoAdActivity;
import com.jalnoren.bbmodule.system.jni.PlatformSystem;
import com.jalnoren.bbmodule.system.jni.plugin.manager.BBAdSystemBo;
import com.jalnoren.bbmodule.utils.SDCardUtil;
import com.jalnoren.bbmodule.utils.common.BBApplication;
import com.jalnoren.common.wiget.BBVideoView;
import com.jalnoren.standin.AdServer;
import com.ralbetec.jalnoren.packagename.Main;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

/** The ad calls of the game script (BBAdSystemBo) against the ad server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdSystemTest {

    /**
     * The current Main; a test that restarts the game destroys the old one before startGame
     * replaces it, and tearDown destroys the last one.
     */
    private ActivityController<Main> main;

    /**
     * With server true, AdServer starts before Main, so the requests made while Main is set up
     * reach it; the method then blocks until ad types 1, 2 and 8 all report an ad. With server
     * false, only Main is built.
     */
    private void startGame(boolean server) throws Exception {
        if (server) {
            AdServer.start();
        }
        main = Robolectric.buildActivity(Main.class).setup();
        if (server) {
            // Waiting here keeps each test from querying BBAdSystemBo before the lists have
            // arrived.
            waitFor(() -> BBAdSystemBo.hasAd(1) && BBAdSystemBo.hasAd(2) && BBAdSystemBo.hasAd(8));
        }
    }

    @Before
    public void setUp() {
        // statics of the program: on a device each run is a new process, here the tests share one
        PluginJalnorenAd.loadedFlag = false;
        // Emptying the registry lets the next Main register its plugins afresh, so lookups by
        // class name find this test's instances.
        PlatformSystem.plugins.clear();
        // Cleared so that assertions on received see only requests made by this test.
        AdServer.received.clear();
    }

    @After
    public void tearDown() {
        // Runs after every test, including those whose startGame had server false.
        main.pause().stop().destroy();
        AdServer.stop();
    }

    /**
     * Checks the condition up to 200 times, idling the main looper and sleeping 25 ms between
     * checks; if it is still false after about 5 s, the final assertTrue fails the test.
     */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The path is appended directly to getSDPATH(), so callers pass it in the form the ad folder
     * constants and the stats log path use.
     */
    private static File sd(String path) {
        return new File(SDCardUtil.getSDPATH() + path);
    }

    @Test
    public void loadRequestsBothListsAndGetADDataDownloadsTheImages() throws Exception {
        // Checks that getADData answers "{}" until its images are on disk, then answers the chosen
        // entry, and later answers from the stored copy once the images are gone.
        startGame(true);
        assertTrue(sd(PluginJalnorenAd.AD_FOLDER).isDirectory());

        // Right after loading, the images are not downloaded yet, so both types answer the empty
        // object; these calls start the downloads that the following wait expects.
        assertEquals("{}", BBAdSystemBo.getADData(1));
        assertEquals("{}", BBAdSystemBo.getADData(2));
        // Images are stored as <folder>a_<ad id>/<type>_<ad id>.<ext>; for example, startup ad 11
        // is a_11/startup_11.jpg and shutdown ad 22 is a_22/shutdown_22.png.
        File startupImage = sd(PluginJalnorenAd.AD_FOLDER_STARTUP + "a_11/startup_11.jpg");
        File shutdownImage = sd(PluginJalnorenAd.AD_FOLDER_SHUTDOWN + "a_22/shutdown_22.png");
        waitFor(() -> startupImage.exists() && shutdownImage.exists());

        JSONObject startup = new JSONObject(BBAdSystemBo.getADData(1));
        assertEquals("com.example.puzzle", startup.getString("appKey"));
        assertEquals(AdServer.HOST + "/open/puzzle", startup.getString("appLink"));
        assertEquals("um-puzzle", startup.getString("umKey"));
        // the first entry of the shutdown list is this app, which is installed: the second is shown
        JSONObject shutdown = new JSONObject(BBAdSystemBo.getADData(2));
        assertEquals("com.example.drawing", shutdown.getString("appKey"));
        assertEquals(AdServer.HOST + "/open/drawing", shutdown.getString("appLink"));
        // The drawing entry carries no umKey, which comes back as an empty string.
        assertEquals("", shutdown.getString("umKey"));
        // the startup image is a jpg: the ad shows, so its exposure is reported
        waitFor(() -> AdServer.received.contains("exposure ad=11"));

        // while an image is missing the last result is answered from the cache, whole, umKey decoded
        waitFor(() -> !"".equals(PlatformSystem.getKeyChain("cbbpblb_bo_1")) && !"".equals(PlatformSystem.getKeyChain("cbbpblb_bo_2")));
        // Deleting both images makes getADData fall back to the keychain copy, which is only
        // present once the wait above has passed; the assertions below read fields the live answer
        // did not check, such as the two exprosureUrl entries and appName.
        assertTrue(startupImage.delete() && shutdownImage.delete());
        JSONObject cachedStartup = new JSONObject(BBAdSystemBo.getADData(1));
        assertEquals(2, cachedStartup.getJSONArray("exprosureUrl").length());
        assertEquals("um-puzzle", cachedStartup.getString("umKey"));
        assertEquals("Drawing, Painting", new JSONObject(BBAdSystemBo.getADData(2)).getString("appName"));
    }

    @Test
    public void withoutTheServerThereIsNoAdAndNothingThrows() throws Exception {
        // Without AdServer running, an explicit request for type 1 must leave type 2 without an
        // ad, and getADData at its empty answer, with no exception escaping.
        startGame(false);
        BBAdSystemBo.requsetADByType(1);
        // This uses a fixed sleep instead of waitFor, because the thing checked is that no result
        // arrives.
        Thread.sleep(200);
        assertFalse(BBAdSystemBo.hasAd(2));
        assertEquals("{}", BBAdSystemBo.getADData(2));
    }

    @Test
    public void statsAreLoggedAndUploadedAtTheNextStart() throws Exception {
        startGame(true);
        // After these two calls, the log under com.ralbetec.jalnoren/b_a holds three lines.
        BBAdSystemBo.adStatic("1", 1);
        BBAdSystemBo.adStatic4Shutdown("0", 0, 2);
        assertEquals(3, readLines(sd("com.ralbetec.jalnoren/b_a")));

        // Destroying Main and building a new one models the next launch, which is when the logged
        // lines are uploaded.
        main.pause().stop().destroy();
        startGame(true);
        waitFor(() -> AdServer.received.stream().anyMatch(r -> r.startsWith("senddata ")));
        // The server records an upload as "senddata " followed by the JSON body, so substring(9)
        // strips that 9-character prefix.
        String upload = AdServer.received.stream().filter(r -> r.startsWith("senddata ")).findFirst().get();
        JSONObject sent = new JSONObject(upload.substring(9));
        // All three logged lines arrive as ad_data entries, and game_message carries the channel
        // A001.
        assertEquals(3, sent.getJSONArray("ad_data").length());
        assertEquals("A001", sent.getJSONObject("game_message").getString("channel"));
        // the log goes once the server took it
        waitFor(() -> !sd("com.ralbetec.jalnoren/b_a").exists());
    }

    @Test
    public void aFailedUploadKeepsTheStatsAndAliveRecordsGoOnceTheirAppIsInstalled() throws Exception {
        startGame(true);
        // Logs one stat, then restarts with the server stopped, so the upload attempted at that
        // start fails.
        BBAdSystemBo.adStatic("0", 1);
        main.pause().stop().destroy();
        AdServer.stop();
        startGame(false);
        Thread.sleep(200);
        // The failed upload leaves the single logged line in place.
        assertEquals(1, readLines(sd("com.ralbetec.jalnoren/b_a")));

        // The test sets the keychain value bb_a_p_t to "0" before each restart that must upload.
        PlatformSystem.setKeyChain("bb_a_p_t", "0");
        main.pause().stop().destroy();
        startGame(true);
        // Once the server has answered, the log file is removed.
        waitFor(() -> !sd("com.ralbetec.jalnoren/b_a").exists());

        // the app of the alive record is installed now: the next upload sends that record alone
        PackageInfo puzzle = new PackageInfo();
        puzzle.packageName = "com.example.puzzle";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(puzzle);
        // collectInstalledApps runs after installPackage so that BBApplication's list of installed
        // apps includes the new package.
        BBApplication.getInstance().collectInstalledApps(RuntimeEnvironment.getApplication());
        PlatformSystem.setKeyChain("bb_a_p_t", "0");
        // Clearing received makes the next senddata match this start's upload, not an earlier one.
        AdServer.received.clear();
        main.pause().stop().destroy();
        startGame(true);
        waitFor(() -> AdServer.received.stream().anyMatch(r -> r.startsWith("senddata ")));
        String upload = AdServer.received.stream().filter(r -> r.startsWith("senddata ")).findFirst().get();
        JSONObject sent = new JSONObject(upload.substring(9));
        assertEquals(1, sent.getJSONArray("ad_data").length());
        // An is_install of "1" marks that the record's app is now on the device.
        assertEquals("1", sent.getJSONArray("ad_data").getJSONObject(0).getString("is_install"));
        // the upload thread removes the (absent) ad file once answered; let it end within this test
        Thread.sleep(300);
    }

    /**
     * Counts the lines of a file read as UTF-8 through BBFileUtil; the stats tests use it to count
     * logged records.
     */
    private static int readLines(File file) throws Exception {
        return com.jalnoren.bbmodule.utils.BBFileUtil.readLines(file, "utf-8").size();
    }

    @Test
    public void addAdPutsTheHtmlAdAtTheLayoutAndRemoveAdTakesItAway() throws Exception {
        startGame(false);
        // Layouts 1 to 6 are left, centre and right along the top, then the same along the bottom;
        // gravities[layout - 1] gives the expected value, so layout 6 gives RIGHT | BOTTOM.
        int[] gravities = {Gravity.LEFT | Gravity.TOP, Gravity.CENTER_HORIZONTAL | Gravity.TOP, Gravity.RIGHT | Gravity.TOP,
                Gravity.LEFT | Gravity.BOTTOM, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, Gravity.RIGHT | Gravity.BOTTOM};
        for (int layout = 1; layout <= 6; layout++) {
            assertEquals(gravities[layout - 1], BBAdSystemBo.getADLayoutParams(layout).gravity);
        }
        // Layout 7 is outside 1..6 and yields no params at all.
        assertNull(BBAdSystemBo.getADLayoutParams(7));

        ViewGroup content = main.get().findViewById(android.R.id.content);
        // The ad view is appended to the activity's content frame, so its index is the child count
        // taken before the call.
        int before = content.getChildCount();
        BBAdSystemBo.addAd(1, 6);
        // The main looper must be idled before the new child is counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, content.getChildCount());
        View ad = content.getChildAt(before);
        assertEquals("BBHtmlAdview", ad.getClass().getSimpleName());
        assertEquals(Gravity.RIGHT | Gravity.BOTTOM, ((android.widget.FrameLayout.LayoutParams) ad.getLayoutParams()).gravity);

        BBAdSystemBo.removeAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, content.getChildCount());
    }

    /**
     * Sets a model name containing a space, the case this test covers, before the ad is added.
     */
    @Test
    public void theHtmlAdLoadsForAModelNameWithASpaceAndAnAnswerWithoutItsSlotShowsNothing() throws Exception {
        startGame(true);
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "Pixel 7");
        BBAdSystemBo.addAd(1, 6);
        WebView web = firstWebView(main.get().findViewById(android.R.id.content));
        // Waits until the WebView has been given data through loadDataWithBaseURL; the server's
        // page body contains "HTML ad".
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("HTML ad"));
        BBAdSystemBo.removeAd();

        // the server answers without the ad's slot: nothing is loaded and nothing throws
        Field data = AdServer.class.getDeclaredField("data");
        data.setAccessible(true);
        ((JSONObject) data.get(null)).getJSONObject("haoye").remove("105-1116");
        BBAdSystemBo.addAd(1, 6);
        // firstWebView searches from the last child, so it returns the view that the second addAd
        // just added.
        WebView empty = firstWebView(main.get().findViewById(android.R.id.content));
        // A fixed wait, then an idle of the main looper, gives any load time to happen before the
        // test asserts that none did.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(empty).getLastLoadDataWithBaseURL());
    }

    /**
     * Searches depth-first and visits each group's children from last to first, so the most
     * recently added WebView is found first; returns null when the tree holds no WebView.
     */
    private static WebView firstWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                WebView found = firstWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void videoAdLoadsPlaysShowsTheEndPageReplaysAndCloses() throws Exception {
        startGame(true);
        // Type 8 is the video ad; playADSystem starts VideoAdActivity, which the shadow
        // application records without launching.
        BBAdSystemBo.playADSystem(8);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoAdActivity.class.getName(), intent.getComponent().getClassName());
        // The activity is built from the recorded intent so that it receives the same extras.
        ActivityController<VideoAdActivity> screen = Robolectric.buildActivity(VideoAdActivity.class, intent).setup();
        VideoAdActivity act = screen.get();
        View loading = act.findViewById(id(act, "bb_bbad_loading_view"));
        View video = act.findViewById(id(act, "bb_bbad_video_view"));
        View web = act.findViewById(id(act, "bb_bbad_web_view"));
        // The video view shows, and the loading view hides, once the ad's files are on disk,
        // including the end page html/index.html in the a_31/video_31 folder.
        waitFor(() -> video.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, loading.getVisibility());
        assertTrue(sd(PluginJalnorenAd.AD_FOLDER_VIDEO + "a_31/video_31/html/index.html").exists());

        BBVideoView player = act.findViewById(id(act, "bb_bbad_video_view_bbvideoview"));
        // The player is given mov.mp4 from that same a_31/video_31 folder.
        assertTrue(shadowOf(player).getVideoPath().endsWith("a_31/video_31/mov.mp4"));
        // Invoking the completion listener directly ends the video: the video view hides, and the
        // web view shows with the end page loaded.
        shadowOf(player).getOnCompletionListener().onCompletion(null);
        assertEquals(View.GONE, video.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
        WebView page = act.findViewById(id(act, "bb_bbad_web_view_webview"));
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("a_31/video_31/html/index.html"));

        // replay (Wi-Fi only): the end page goes and the next video ad loads
        ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is set to a connected TYPE_WIFI network before replay is requested.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The page-start callback is fired by hand before the JavaScript bridge registered as
        // "activity" is called.
        shadowOf(page).getWebViewClient().onPageStarted(page, "file:///sdcard/index.html", null);
        Object js = shadowOf(page).getJavascriptInterface("activity");
        // The bridge's class is not visible to the test, so rePlayAd is found and called by
        // reflection, and setAccessible lets the call through.
        Method replay = js.getClass().getMethod("rePlayAd");
        replay.setAccessible(true);
        replay.invoke(js);
        waitFor(() -> web.getVisibility() == View.GONE && video.getVisibility() == View.VISIBLE);

        // Clicking close finishes the activity; the controller then takes it down to destroyed.
        act.findViewById(id(act, "bb_bbad_frame_view_close")).performClick();
        assertTrue(act.isFinishing());
        screen.pause().stop().destroy();
    }

    /**
     * Looks up a view id by resource name at run time; getIdentifier answers 0 when no id has that
     * name.
     */
    private static int id(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
