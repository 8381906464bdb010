/*
 * Exercises MarketLauncher's choice between opening a store page and downloading an APK directly,
 * on the Robolectric application. The target store depends on App.channel, and direct download
 * also needs the stored download_state and that store's package to be installed. Click counters
 * and blocks live in PrefsUtil, and a static lastClickTime gates repeated calls, so setUp resets
 * it by reflection before each test.
 */
package com.jalnoren.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.jalnoren.app.App;
import com.jalnoren.core.download.DownloadTask;
import com.jalnoren.standin.KeyServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MarketLauncherTest {

    private App app;

    @Before
    public void setUp() throws Exception {
        app = App.get();
        // The field is private and static; setting it to -1 keeps the first call in each test from
        // being treated as a repeat.
        Field last = MarketLauncher.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, -1);
    }

    /**
     * Registers a bare package with the shadow package manager so the installed-store checks see
     * it.
     */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Polls up to 100 rounds of 50 ms for an activity start posted after background work; null
     * means none came.
     */
    private Intent waitForStartedActivity() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void openMarketOrFallback_opensTheChannelsMarket() {
        // Spaces around the package are trimmed before building the market URI, and the default
        // channel's store package is set on the intent.
        MarketLauncher.openMarketOrFallback(" com.example.game ");

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.baidu.appsearch", intent.getPackage());
        assertEquals("market://details?id=com.example.game", intent.getDataString());
    }

    @Test
    public void otherChannel_opensAnyMarket_andToastsWhenNoneResolves() {
        app.channel = "A999";
        MarketLauncher.openMarketOrFallback("com.example.game");
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNull(intent.getPackage());
        assertEquals("market://details?id=com.example.game", intent.getDataString());

        // Makes starting an unresolvable intent fail, so the second call takes the toast path.
        shadowOf(app).checkActivities(true);
        MarketLauncher.openMarketOrFallback("com.example.game");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void directDownload_needsStoredStateAndTheChannelsMarket() {
        // False at first, still false with state "2" alone, true only once the channel's store is
        // installed; for channel A004 with state "1" it stays false even with that channel's store
        // installed.
        assertFalse(MarketLauncher.shouldUseDirectDownload());
        PrefsUtil.putString("download_state", "2");
        assertFalse(MarketLauncher.shouldUseDirectDownload());
        install("com.baidu.appsearch");
        assertTrue(MarketLauncher.shouldUseDirectDownload());

        app.channel = "A004";
        PrefsUtil.putString("download_state", "1");
        install("com.xiaomi.market");
        assertFalse(MarketLauncher.shouldUseDirectDownload());
    }

    @Test
    public void openLink_downloadsDirectlyAndAsksToInstall_thenRefusesTheBlockedPackage() throws Exception {
        KeyServer.start();
        PrefsUtil.putString("download_state", "2");
        install("com.baidu.appsearch");

        // An empty URL with direct download enabled: the APK comes from the key server, an install
        // intent is started, and the CLICKS_ counter for the extra goes from 0 to 1.
        MarketLauncher.openLink("", "com.example.puzzle", "Puzzle", "7|Puzzle", 1);

        Intent install = waitForStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(DownloadTask.apkFile("com.example.puzzle").length() > 0);
        assertEquals("1", PrefsUtil.getString("CLICKS_7|Puzzle", "0"));

        // After the file is deleted, a second request for the same package starts no activity and
        // writes no file.
        assertTrue(DownloadTask.apkFile("com.example.puzzle").delete());
        MarketLauncher.downloadOrOpenMarket("com.example.puzzle", "Puzzle", "7|Puzzle");
        assertNull(waitForStartedActivity());
        assertFalse(DownloadTask.apkFile("com.example.puzzle").exists());
    }

    @Test
    public void openLink_withoutDirectDownload_opensTheMarket_andABlockedSourceFallsBackToIt() {
        // No download_state is stored, so openLink goes straight to the market URI.
        MarketLauncher.openLink("", "com.example.game", "Game", "7|Game", 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.example.game", shadowOf(app).getNextStartedActivity().getDataString());

        // The block key ends in 7, the part of the extra before the bar; with it set,
        // downloadOrOpenMarket starts the store intent instead of downloading.
        PrefsUtil.putString("DOWNLOAD_BLOCKED_7", "1");
        MarketLauncher.downloadOrOpenMarket("com.example.game", "Game", "7|Game");
        assertEquals("com.baidu.appsearch", shadowOf(app).getNextStartedActivity().getPackage());
    }
}
