/*
 * Checks the game's exit flow. One path is the quit confirm shown by AdExitDialog and
 * ShutdownBridge. The other is the exit-ad dialog, shown when the provider registered under
 * service_JalnorenAd returns data for the shutdown slot. setUp waits 600 ms because a dialog shown
 * within 500 ms of the last one is dropped, and it gives media sources a duration. It also takes
 * the manifest metadata, so a test can swap the provider before Main starts. tearDown clears
 * PlatformSystem.plugins so loaded plugins do not carry into the next test.
 */
package com.jalnoren.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.jalnoren.R;
import com.jalnoren.bbmodule.system.jni.PlatformSystem;
import com.jalnoren.plugins.standin.GoogleAdStandIn;
import com.ralbetec.jalnoren.packagename.Main;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The exit flow of the game: the exit ad from the "JalnorenAd" data, the quit confirm, "Shutdown". */
@RunWith(RobolectricTestRunner.class)
public class AdExitDialogTest {

    /** Ad data whose shutdown slot (2) holds one ad, as the ad plugin answers it. */
    public static class OneShutdownAd extends GoogleAdStandIn {
        /**
         * Only slot 2 answers with JSON describing one ad. Every other slot returns an empty
         * string, which the flow is expected to treat as no ad.
         */
        @Override
        public String getADData(Integer position) {
            return position == 2 ? "{\"appKey\":\"com.example.game\",\"appName\":\"Game\",\"appLink\":\"http://127.0.0.1/game\","
                    + "\"appImagePath\":\"res/exit.png\",\"mediaType\":\"1\",\"adID\":\"7\",\"ident\":\"abc\","
                    + "\"showNum\":\"3\",\"updateTime\":\"20261218\"}" : "";
        }
    }

    private Bundle metaData;
    private Main main;

    @Before
    public void setUp() throws Exception {
        // the last test's dialog may have shown less than 500 ms ago: a new one would be dropped
        Thread.sleep(600);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        Application app = RuntimeEnvironment.getApplication();
        // Changing this bundle changes what Main reads from the manifest, so any change must
        // happen before startMain.
        metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
    }

    @After
    public void tearDown() {
        PlatformSystem.plugins.clear();
    }

    private void startMain() {
        main = Robolectric.buildActivity(Main.class).setup().get();
        // Idling runs whatever Main posted to the main thread during setup before the test acts.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void quitConfirmNoReturnsYesQuitsAndARepeatWithin500msIsDropped() throws Exception {
        startMain();

        // the game script calls from its own thread; the second call comes within 500 ms
        Thread lua = new Thread(() -> {
            AdExitDialog.showQuitConfirm();
            AdExitDialog.showQuitConfirm();
        });
        // join makes both calls return before the looper runs, so the shown-dialog count reflects
        // both requests.
        lua.start();
        lua.join();
        idle();
        // Only one dialog is shown for the two calls, because the second came within 500 ms.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Quit the game?", shadowOf(confirm).getMessage().toString());
        // The negative button dismisses the confirm and leaves the game running.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(confirm.isShowing());
        assertFalse(main.isFinishing());

        // Waiting past the 500 ms window lets the next dialog show. It must be a new instance, and
        // its positive button finishes Main.
        Thread.sleep(600);
        ShutdownBridge.showExitDialog();
        idle();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(confirm, again);
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aShutdownAdInTheAdDataShowsTheExitDialogAndCountsTheShow() throws Exception {
        metaData.putString("service_JalnorenAd", OneShutdownAd.class.getName());
        startMain();

        AdExitDialog.showCachedAd();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Try this one!", ((TextView) dialog.findViewById(R.id.bb_custom_dialog_exit_textview_title)).getText());
        Button resume = dialog.findViewById(R.id.bb_custom_dialog_exit_btn_cancel);
        assertEquals("Keep playing", resume.getText());
        // Showing the ad records the show under a key made of selfad_, the slot number 2 and the
        // ad's ident abc. The recorded value is the ad's updateTime.
        assertEquals("20261218", JalnorenAdBridge.getShowTime("selfad_2_abc"));
        resume.performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        // Waiting past 500 ms again before the second show of the same ad.
        Thread.sleep(600);
        AdExitDialog.showCachedAd();
        idle();
        Button exit = ShadowDialog.getLatestDialog().findViewById(R.id.bb_custom_dialog_exit_btn_exit);
        assertEquals("Exit", exit.getText());
        exit.performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void withoutAShutdownAdTheQuitConfirmShows() {
        // The base provider has no shutdown ad, so the same call falls back to the quit confirm.
        metaData.putString("service_JalnorenAd", GoogleAdStandIn.class.getName());
        startMain();

        AdExitDialog.showCachedAd();
        idle();
        assertEquals("Quit the game?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
