/*
 * Drives a BaseUmengPo attached to a running Main and compares the exact, ordered list of calls
 * that the MobclickAgent class records. load sets the app key, channel A001 and the tracking
 * options. An empty page name in beginPage forwards nothing, and an empty label turns
 * sendEventUMeng and sendDurationUMeng into a plain onEvent.
 */
package com.jalnoren.bbmodule.plugin.base.umeng;

import static org.junit.Assert.assertEquals;

import com.ralbetec.jalnoren.packagename.Main;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseUmengPoTest {

    @Test
    public void itsCallsReachUmengAnalytics() {
        BaseUmengPo po = new BaseUmengPo();
        po.setActivity(Robolectric.buildActivity(Main.class).setup().get());
        // Cleared after setActivity, so only the calls made by this test are compared.
        MobclickAgent.calls.clear();
        po.load();
        po.beginPage("menu");
        po.beginPage("");
        po.endPage("menu");
        po.sendEventUMeng("click_star", "gold");
        po.sendEventUMeng("click_star", "");
        po.sendDurationUMeng("level1", "play", 4200);
        po.sendDurationUMeng("level1", "", 4200);
        po.trackBeginUMeng("level1");
        po.trackEndUMeng("level1");
        po.pauseLogic();
        assertEquals("[AnalyticsConfig.setAppkey(), AnalyticsConfig.setChannel(A001), setDebugMode(false),"
                + " openActivityDurationTrack(false), updateOnlineConfig(, A001), onPageStart(menu), onPageEnd(menu),"
                + " onEvent(click_star, gold), onEvent(click_star), onEventValue(level1, {value=play}, 4200),"
                + " onEvent(level1), onEventBegin(level1), onEventEnd(level1), onPause(Main)]", MobclickAgent.calls.toString());
    }
}
