package com.jalnoren.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalnoren.bbmodule.plugin.babybusad.PluginJalnorenAd;
import com.jalnoren.bbmodule.system.jni.PlatformSystem;
import com.ralbetec.jalnoren.packagename.Main;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * JalnorenAdBridge reaches the loaded PluginJalnorenAd (its ads from the server are the ad system's
 * tests); with no ad served, the exit goes to the quit confirm.
 */
@RunWith(RobolectricTestRunner.class)
public class JalnorenAdBridgeTest {

    @Before
    public void setUp() throws Exception {
        // the last test's dialog may have shown less than 500 ms ago: a new one would be dropped
        Thread.sleep(600);
        PluginJalnorenAd.loadedFlag = false;
        Robolectric.buildActivity(Main.class).setup();
    }

    @After
    public void tearDown() {
        PlatformSystem.plugins.clear();
    }

    @Test
    public void theAdDataCallsReachThePluginAndWithoutAnAdTheExitAsksToQuit() throws Exception {
        assertSame(PlatformSystem.plugins.get(PluginJalnorenAd.class.getName()), ServiceLocator.getService("JalnorenAd"));
        JalnorenAdBridge.startUp();
        JalnorenAdBridge.requestAdList(1);
        JalnorenAdBridge.handleLocalData(2);
        assertEquals("{}", JalnorenAdBridge.getADData(2));
        assertEquals("{}", JalnorenAdBridge.getDefaultData(2));
        assertEquals("0", JalnorenAdBridge.getShowTime("selfad_2_abc"));
        JalnorenAdBridge.writeShowTime("selfad_2_abc", "20261218", "3");
        assertEquals("20261218", JalnorenAdBridge.getShowTime("selfad_2_abc"));

        ShutdownBridge.showExitDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Quit the game?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
