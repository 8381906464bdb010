/*
 * Starts Main so that it loads PluginGdtNative into PlatformSystem.plugins, then drives the
 * plugin, GdtBridge and the plugin's two activities through permissions, loading, display, clicks
 * and errors. Loading waits for both permission prompts to be allowed in order, phone state then
 * storage, and then fills the static bannerItem and openScreenItem. setUp clears those statics and
 * tearDown empties the plugin registry, so no state carries between tests. Counters for touches,
 * closes, opens and downloads are read back from PrefsUtil under keys naming the ad source. gdtLog
 * collects the plugin's log messages minus load successes, so error labels compare as a list.
 */
package com.jalnoren.plugin.gdtnative;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalnoren.app.App;
import com.jalnoren.bbmodule.system.jni.PlatformSystem;
import com.jalnoren.bridge.GdtBridge;
import com.jalnoren.core.PrefsUtil;
import com.jalnoren.plugin.gdtnative.activity.GdtComfirmActivity;
import com.jalnoren.plugin.gdtnative.activity.GdtOpenScreenActivity;
import com.qq.e.comm.util.AdError;
import com.ralbetec.jalnoren.packagename.Main;
import com.ralbetec.jalnoren.packagename.PermissionDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The GDT plugin as Main loads it from its plugin_* entry, over the SDK stand-in's data file. */
@RunWith(RobolectricTestRunner.class)
public class PluginGdtNativeTest {

    /**
     * Each prompt asks for a single permission, so these are compared as one-element arrays.
     */
    private static final String PHONE = "android.permission.READ_PHONE_STATE";
    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    private Main main;
    private PluginGdtNative plugin;

    @Before
    public void setUp() {
        // The items are static and outlive a test; clearing them makes readiness start false.
        PluginGdtNative.bannerItem = PluginGdtNative.openScreenItem = null;
        // the banner SDK the key server names (SdkKeyManager stores it)
        PrefsUtil.putString("BANNER_SDK_TYPE", "13");
    }

    @After
    public void tearDown() {
        PlatformSystem.plugins.clear();
    }

    /**
     * The plugin is fetched by class name from the registry Main fills during setup.
     */
    private void startMain() {
        main = Robolectric.buildActivity(Main.class).setup().get();
        plugin = (PluginGdtNative) PlatformSystem.plugins.get(PluginGdtNative.class.getName());
    }

    /** Main starts and the user allows both permissions. */
    private void loaded() {
        // The two allow calls answer the phone prompt and then the storage prompt; idling runs the
        // load they trigger.
        startMain();
        PermissionDialog.allow();
        PermissionDialog.allow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadAsksPhoneThenStorageThenLoadsBannerAndOpenScreen() {
        startMain();
        // Only phone state is requested first; storage follows the first allow, and the open
        // screen is ready only after the second.
        assertArrayEquals(new String[]{PHONE}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        PermissionDialog.allow();
        assertArrayEquals(new String[]{STORAGE}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertFalse(plugin.isOpenScreenReady());
        PermissionDialog.allow();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(plugin.isOpenScreenReady());
        assertEquals("Ocean Picture Book", PluginGdtNative.openScreenItem.getTitle());
        assertEquals("Star Puzzle", PluginGdtNative.bannerItem.getTitle());
    }

    @Test
    public void deniedPermissionLoadsNothing() {
        startMain();
        // Denying the phone prompt stops the chain, so no item loads and addBanner returns false.
        main.onRequestPermissionsResult(8461, new String[]{PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(plugin.isOpenScreenReady());
        assertNull(PluginGdtNative.bannerItem);
        assertFalse(GdtBridge.addBanner(5));
    }

    @Test
    public void noAdIsLoggedWithItsErrorCode() {
        startMain();
        PermissionDialog.allow();
        // set just before the load reads them (SdkKeyManager stores the key server's ids)
        PrefsUtil.putString("A3_1", "no-such-position");
        PrefsUtil.putString("A3_2", "placement-off");
        PermissionDialog.allow();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(plugin.isOpenScreenReady());
        assertFalse(GdtBridge.addBanner(5));
        assertEquals("[NO_FILL_ERROR]", gdtLog().toString());
    }

    @Test
    public void eachErrorCodeHasItsLabel() {
        startMain();
        // Eleven codes produce ten labels in the same order, so the last code, 999, adds no entry.
        int[] codes = {600, 500, 606, 406, 403, 404, 501, 405, 601, 602, 999};
        for (int code : codes) {
            plugin.onNoAD(new AdError(code, "test"));
        }
        assertEquals("[CONTAINER_INVISIBLE_ERROR, PLACEMENT_ERROR, CONTAINER_HEIGHT_ERROR, IMG_LOAD_ERROR, "
                + "HTTP_STATUS_ERROR, TIME_OUT_ERROR, NO_FILL_ERROR, RESOURCE_LOAD_FAIL_ERROR, NETWORK_TYPE_ERROR, "
                + "ANDROID_PERMMISON_ERROR]", gdtLog().toString());
    }

    @Test
    public void bridgeBannerShowsTapsToConfirmAndGoes() {
        loaded();
        assertTrue(GdtBridge.addBanner(5));
        // The banner's root view is reached as the parent of its title view.
        View banner = (View) main.findViewById(R.id.tv_title).getParent();
        assertEquals("Star Puzzle", ((TextView) banner.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Match the stars, 60 levels", ((TextView) banner.findViewById(R.id.tv_des)).getText().toString());
        banner.performClick();
        Intent confirm = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(GdtComfirmActivity.class.getName(), confirm.getComponent().getClassName());
        // AD_TYPE 1 marks a banner ad on the confirm page; the open screen uses 0.
        assertEquals(1, confirm.getIntExtra("AD_TYPE", -1));
        // The counter key ends with the ad source name the plugin records.
        assertEquals("1", PrefsUtil.getString("BANNER_TOUCHES_广点通banner", "0"));
        GdtBridge.removeBanner();
        assertNull(main.findViewById(R.id.tv_title));
        // the next banner is the link ad; its close button takes it off
        assertTrue(GdtBridge.addBanner(5));
        assertEquals("Ocean Picture Book", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
        main.findViewById(R.id.iv_close).performClick();
        assertNull(main.findViewById(R.id.tv_title));
        assertEquals("1", PrefsUtil.getString("BANNER_CLOSES_广点通banner", "0"));
    }

    @Test
    public void aBannerTapConfirmsItsOwnAdNotTheLatestBuilt() {
        loaded();
        View appAd = plugin.buildAdView();
        // Building again changes the current ad; tapping the first view must still confirm the app
        // ad, and bannerItem stays on it.
        plugin.buildAdView(); // the link ad is built next
        appAd.performClick();
        assertEquals("Star Puzzle", PluginGdtNative.bannerItem.getTitle());
        Intent confirm = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(GdtComfirmActivity.class.getName(), confirm.getComponent().getClassName());
    }

    @Test
    public void openScreenShowsInLandscapeCountsDownAndIgnoresBack() {
        loaded();
        plugin.showOpenScreen();
        Intent intent = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(GdtOpenScreenActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the intent the plugin started; in landscape there is no rl_des description
        // block.
        GdtOpenScreenActivity screen = Robolectric.buildActivity(GdtOpenScreenActivity.class, intent).setup().get();
        assertNull(screen.findViewById(R.id.rl_des));
        assertEquals("Ocean Picture Book", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        // Back is ignored while the countdown runs; after 3500 ms of looper time the screen
        // finishes on its own.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void openScreenTapOpensLinkAdOrConfirmsAppAd() {
        loaded();
        GdtOpenScreenActivity screen = Robolectric.buildActivity(GdtOpenScreenActivity.class).setup().get();
        screen.findViewById(R.id.iv_bg).performClick();
        // The link ad opens its page URL, finishes the screen and counts one open.
        assertEquals("http://127.0.0.1:18085/ocean.html", shadowOf(screen).getNextStartedActivity().getDataString());
        assertTrue(screen.isFinishing());
        assertEquals("1", PrefsUtil.getString("AD_OPENS_广点通开屏", "0"));

        // Portrait plus an app item on the open screen shows the description block, and a tap goes
        // to the confirm page with AD_TYPE 0 while the screen stays open.
        App.get().isScreenVertical = true;
        PluginGdtNative.openScreenItem = PluginGdtNative.bannerItem;
        screen = Robolectric.buildActivity(GdtOpenScreenActivity.class).setup().get();
        assertEquals("Star Puzzle", ((TextView) screen.findViewById(R.id.rl_des).findViewById(R.id.tv_title)).getText().toString());
        screen.findViewById(R.id.iv_bg).performClick();
        Intent confirm = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(GdtComfirmActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals(0, confirm.getIntExtra("AD_TYPE", -1));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void confirmDownloadsBannerAppAdOrClosesOpenScreenAd() {
        loaded();
        GdtComfirmActivity banner = Robolectric.buildActivity(GdtComfirmActivity.class,
                new Intent().putExtra("AD_TYPE", 1)).setup().get();
        assertFalse(banner.isFinishing());
        assertEquals(View.VISIBLE, banner.findViewById(R.id.iv_icon).getVisibility());
        banner.findViewById(R.id.iv_button).performClick();
        assertEquals("http://127.0.0.1:18085/star-puzzle.apk", shadowOf(banner).getNextStartedActivity().getDataString());
        assertEquals("1", PrefsUtil.getString("BANNER_DOWNLOADS_广点通banner", "0"));
        assertTrue(banner.isFinishing());

        // For the open-screen type the close button finishes the page.
        GdtComfirmActivity openScreen = Robolectric.buildActivity(GdtComfirmActivity.class,
                new Intent().putExtra("AD_TYPE", 0)).setup().get();
        openScreen.findViewById(R.id.iv_close).performClick();
        assertTrue(openScreen.isFinishing());
        // an unknown type has no ad to show
        assertTrue(Robolectric.buildActivity(GdtComfirmActivity.class, new Intent().putExtra("AD_TYPE", 2))
                .setup().get().isFinishing());
    }

    /**
     * Drops onADLoaded messages under the plugin's tag, leaving error labels in logging order.
     */
    private static List<String> gdtLog() {
        List<String> labels = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("--bb-- com.ralbetec.jalnoren")) {
            if (!item.msg.startsWith("onADLoaded")) {
                labels.add(item.msg);
            }
        }
        return labels;
    }
}
