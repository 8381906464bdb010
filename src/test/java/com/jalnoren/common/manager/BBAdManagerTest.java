/*
 * Drives BBAdManager through a live Main activity against an update server started before each
 * test, checking that a requested banner layout lands in a gravity-placed container under the
 * content view. The callback given to init names one network per slot and returns fixed views, so
 * a test tells which slot the manager chose by which view gained a parent. The channel string
 * passed to init selects the server's answer, and runFor advances the main looper while real time
 * passes so the background lookup can post its result.
 */
package com.jalnoren.common.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.jalnoren.standin.UpdateServer;
import com.ralbetec.jalnoren.packagename.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BBAdManagerTest {

    private Main main;
    /**
     * Each test instance gets fresh views; a banner counts as shown exactly when its view has a
     * parent.
     */
    private final View banner01 = new View(org.robolectric.RuntimeEnvironment.getApplication());
    private final View banner02 = new View(org.robolectric.RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        // Started before the activity is built, so the manager's lookup has a server to reach.
        UpdateServer.start();
        main = Robolectric.buildActivity(Main.class).setup().get();
    }

    private void init(String channel) {
        BBAdManager.getInstance().init(main, new BBAdManager.BBAdCallback() {
            public int getAdView01Type() {
                return BBAdManager.BBADType.BAIDUAPPX;
            }

            public int getAdView02Type() {
                return BBAdManager.BBADType.GDT;
            }

            public View buildAdView01() {
                return banner01;
            }

            public View buildAdView02() {
                return banner02;
            }
        }, channel, 200);
    }

    /**
     * Steps the main looper in 50 ms slices and sleeps 30 ms of real time per slice, letting work
     * on other threads post back between steps; runFor(1500) runs 30 slices.
     */
    private void runFor(int millis) throws InterruptedException {
        for (int t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(30);
        }
    }

    @Test
    public void theServersBannerIsShownAtEachPositionAndRemoved() throws Exception {
        init("A001");
        // Indexed by layout minus one: layouts 1 to 3 are top left, centre and right, 4 to 6 the
        // same along the bottom, so layout 5 expects BOTTOM | CENTER_HORIZONTAL.
        int[] gravities = {Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, Gravity.TOP | Gravity.RIGHT,
                Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Gravity.BOTTOM | Gravity.RIGHT};
        for (int layout = 1; layout <= 6; layout++) {
            BBAdManager.getInstance().addAd(layout);
            runFor(1500);
            // The banner is wrapped in a container; the container carries the gravity and must
            // hang directly under the content frame.
            View container = (View) banner01.getParent();
            assertEquals(main.findViewById(android.R.id.content), container.getParent());
            assertEquals(gravities[layout - 1], ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity);
            BBAdManager.getInstance().removeAd();
            // removeAd detaches at once, since this is checked without running the looper.
            assertNull(banner01.getParent());
        }
        // With channel A001 the second slot's view is never attached across all six layouts.
        assertNull(banner02.getParent());
    }

    @Test
    public void theSecondSlotShowsItsNetworkAndNoneShowsNothing() throws Exception {
        // Channel A003 makes the server choose the second slot; A000 then chooses neither, and the
        // longer 2500 ms wait shows nothing arrives late.
        init("A003");
        BBAdManager.getInstance().addAd(BBAdManager.BBADLayout.BOTTOM_CENTER);
        runFor(1500);
        assertNull(banner01.getParent());
        assertEquals(main.findViewById(android.R.id.content), ((View) banner02.getParent()).getParent());
        BBAdManager.getInstance().removeAd();

        init("A000");
        BBAdManager.getInstance().addAd(BBAdManager.BBADLayout.BOTTOM_CENTER);
        runFor(2500);
        assertNull(banner01.getParent());
        assertNull(banner02.getParent());
    }

    @Test
    public void aFailedLookupShowsTheFirstSlot() throws Exception {
        // The host metadata is pointed at port 1 on loopback so the lookup fails; the first slot
        // is then shown even though channel A003 would pick the second.
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName())
                .applicationInfo.metaData.putString("bb_ads_api_host", "127.0.0.1:1");
        init("A003");
        BBAdManager.getInstance().addAd(BBAdManager.BBADLayout.BOTTOM_CENTER);
        runFor(2500);
        assertEquals(main.findViewById(android.R.id.content), ((View) banner01.getParent()).getParent());
        assertNull(banner02.getParent());
    }
}
