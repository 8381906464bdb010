package com.jalnoren.bbmodule.plugin.talkingdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalnoren.bbmodule.system.jni.PlatformSystem;
import com.ralbetec.jalnoren.packagename.Main;
import com.tendcloud.tenddata.TCAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PluginTalkingDataTest {

    @Test
    public void loadedFromTheManifestItReportsToTheAgent() {
        TCAgent.calls.clear();
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
        assertTrue(TCAgent.calls.contains("init(, A001)"));
        assertEquals("onResume(Main)", TCAgent.calls.get(TCAgent.calls.size() - 1));

        PluginTalkingData plugin = (PluginTalkingData) PlatformSystem.plugins.get(PluginTalkingData.class.getName());
        TCAgent.calls.clear();
        plugin.trackBeginTD("level1");
        plugin.trackEndTD("level1");
        plugin.sendEventTD("click_star", "gold");
        plugin.sendEventTD("click_star", "");
        plugin.sendDurationTD("level1", "play", 4200);
        main.pause();
        assertEquals("[onPageStart(level1), onPageEnd(level1), onEvent(click_star, gold), onEvent(click_star),"
                + " onEvent(play, level1, {value=4200}), onPause(Main)]", TCAgent.calls.toString());
    }
}
