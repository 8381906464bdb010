package com.jalnoren.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.Button;

import com.jalnoren.R;
import com.jalnoren.bbmodule.plugin.babybusad.PluginJalnorenAd;
import com.jalnoren.bbmodule.system.jni.PlatformSystem;
import com.jalnoren.standin.AdServer;
import com.ralbetec.jalnoren.packagename.Main;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.function.BooleanSupplier;

/** JalnorenAdBridge reaches the loaded PluginJalnorenAd, whose shutdown ad AdExitDialog shows. */
@RunWith(RobolectricTestRunner.class)
public class JalnorenAdBridgeTest {

    private Main main;

    @Before
    public void setUp() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        PluginJalnorenAd.loadedFlag = false;
        AdServer.start();
        main = Robolectric.buildActivity(Main.class).setup().get();
    }

    @After
    public void tearDown() {
        AdServer.stop();
        PlatformSystem.plugins.clear();
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void theAdDataCallsReachThePluginAndItsShutdownAdShowsOnExit() throws Exception {
        assertSame(PlatformSystem.plugins.get(PluginJalnorenAd.class.getName()), ServiceLocator.getService("JalnorenAd"));
        JalnorenAdBridge.startUp();
        JalnorenAdBridge.requestAdList(1);
        waitFor(() -> JalnorenAdBridge.getADData(2).contains("com.example.drawing"));
        assertEquals("com.example.drawing", new JSONObject(JalnorenAdBridge.getADData(2)).getString("appKey"));
        // without the server's data the slot answers what was kept from the last one
        JalnorenAdBridge.handleLocalData(2);
        assertEquals(JalnorenAdBridge.getADData(2), JalnorenAdBridge.getDefaultData(2));
        assertEquals("com.example.drawing", new JSONObject(JalnorenAdBridge.getDefaultData(2)).getString("appKey"));

        assertEquals("0", JalnorenAdBridge.getShowTime("selfad_2_abc"));
        JalnorenAdBridge.writeShowTime("selfad_2_abc", "20261218", "3");
        assertEquals("20261218", JalnorenAdBridge.getShowTime("selfad_2_abc"));

        ShutdownBridge.showExitDialog();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button exit = dialog.findViewById(R.id.bb_custom_dialog_exit_btn_exit);
        exit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
