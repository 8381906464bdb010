/*
 * Checks that starting Main loads PluginTalkingData, which calls init on TCAgent with channel
 * A001. It then checks that the plugin's tracking and event calls, and the pause and resume on a
 * phone call, reach TCAgent in order. TCAgent records each call as text, so one assertion compares
 * the whole ordered list.
 */
package com.jalnoren.bbmodule.plugin.talkingdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.jalnoren.bbmodule.system.jni.PlatformSystem;
import com.ralbetec.jalnoren.packagename.Main;
import com.tendcloud.tenddata.TCAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginTalkingDataTest {

    @Test
    public void loadedFromTheManifestItReportsToTheAgent() {
        TCAgent.calls.clear();
        Robolectric.buildActivity(Main.class).setup();
        assertTrue(TCAgent.calls.contains("init(, A001)"));

        PluginTalkingData plugin = (PluginTalkingData) PlatformSystem.plugins.get(PluginTalkingData.class.getName());
        // Cleared after startup, so the list holds only the calls made below.
        TCAgent.calls.clear();
        plugin.trackBeginTD("level1");
        plugin.trackEndTD("level1");
        plugin.sendEventTD("click_star", "gold");
        // An empty label drops the label argument, giving onEvent(click_star).
        plugin.sendEventTD("click_star", "");
        // sendDurationTD reorders its arguments: the label becomes the event id, the name becomes
        // the label, and the duration goes into a value map, giving onEvent(play, level1,
        // {value=4200}).
        plugin.sendDurationTD("level1", "play", 4200);
        // A ringing call records onPause(Main), and the return to idle records onResume(Main).
        phone(TelephonyManager.CALL_STATE_RINGING, "RINGING");
        phone(TelephonyManager.CALL_STATE_IDLE, "IDLE");
        assertEquals("[onPageStart(level1), onPageEnd(level1), onEvent(click_star, gold), onEvent(click_star),"
                + " onEvent(play, level1, {value=4200}), onPause(Main), onResume(Main)]", TCAgent.calls.toString());
    }

    /**
     * Sets the call state, broadcasts it from the application with the state name in EXTRA_STATE,
     * then idles the main looper so that the receiver's call is recorded before this returns.
     */
    private void phone(int callState, String state) {
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(callState);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
