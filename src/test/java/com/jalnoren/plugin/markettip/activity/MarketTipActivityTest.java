/*
 * Drives the market-tip activity through Robolectric the way the host launches it: every screen is
 * opened with the same app key, app name and ad place, and a channel chosen per test. The open
 * helper sets the channel on the shared App before building, and pixel samples a shown bitmap so
 * colour checks can tell which picture a view holds. Tests cover the icon read from storage, the
 * sound and animations, orientation and layout per channel, the install button's market or
 * fallback intent, Back, and the placeholder icon when no icon file exists.
 */
package com.jalnoren.plugin.markettip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnoren.app.App;
import com.jalnoren.app.AppConfig;
import com.jalnoren.core.ExternalFileUtil;
import com.jalnoren.plugin.markettip.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The market-tip screen as the host starts it: by intent with app_key, app_name and ad_place. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarketTipActivityTest {

    private App app;

    @Before
    public void setUp() {
        // App is a process-wide object whose channel field the tests change, so each open call
        // sets the channel again before building.
        app = App.get();
        // the host has no media decoder: the tip sound lasts 5 s
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    /**
     * The channel must be on App before buildActivity, because setup() runs create, start, resume
     * and visible at once, so any read of the channel during start-up sees this value.
     */
    private ActivityController<MarketTipActivity> open(String channel) {
        app.channel = channel;
        Intent intent = new Intent(app, MarketTipActivity.class)
                .putExtra("app_key", "com.example.puzzle")
                .putExtra("app_name", "Puzzle Park")
                .putExtra("ad_place", 2);
        return Robolectric.buildActivity(MarketTipActivity.class, intent).setup();
    }

    /**
     * Samples the middle of row 1 of the view's bitmap, so on an 8x8 image this is pixel (4, 1);
     * it throws ClassCastException if the drawable is not a BitmapDrawable, so use it only on
     * views showing bitmaps.
     */
    private static int pixel(ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, 1);
    }

    @Test
    public void showsIconNameSoundAndHandInTheChannelsLayout() throws Exception {
        // The icon is looked up as icons/<app_key>.png under the root that App's storage flag
        // chooses, so the file must be written there before the screen opens.
        String folder = App.IS_SDCARD ? ExternalFileUtil.getSDPath() : AppConfig.AppPaths.SELF_PATH;
        File file = new File(folder, "com.ralbetec.jalnoren/icons/com.example.puzzle.png");
        file.getParentFile().mkdirs();
        // A solid red 8x8 PNG makes the later centre-pixel check unambiguous.
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ActivityController<MarketTipActivity> controller = open("A004");
        MarketTipActivity tip = controller.get();
        // Moves the main looper's clock on by 500 ms, so work posted with a delay during start-up
        // has run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(Color.RED, pixel(tip.findViewById(R.id.iv_icon)));
        assertEquals("Puzzle Park", ((TextView) tip.findViewById(R.id.tv_app_name)).getText().toString());
        // mTipSound is private, so it is read by reflection; the same player object is checked
        // again after pause.
        MediaPlayer sound = ReflectionHelpers.getField(tip, "mTipSound");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sound).getState());
        assertTrue(((AnimationDrawable) ((ImageView) tip.findViewById(R.id.iv_toot_tip_animation)).getDrawable()).isRunning());
        assertNotNull(tip.findViewById(R.id.iv_install).getAnimation());
        // a channel other than Huawei is held to portrait and uses the one set of pictures
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, tip.getRequestedOrientation());
        assertEquals(Color.rgb(200, 225, 255), pixel(tip.findViewById(R.id.iv_bg)));
        // the Xiaomi layout centres the icon, 354/1080 of the width from the top
        RelativeLayout.LayoutParams icon = (RelativeLayout.LayoutParams) tip.findViewById(R.id.iv_icon).getLayoutParams();
        // Worked case: on a 1080-pixel-wide screen the margin is 354; on a 720-pixel one it is
        // (int) (354 * 720 / 1080f) = 236.
        assertEquals((int) (354 * app.getScreenWidth() / 1080f), icon.topMargin);
        assertEquals(RelativeLayout.TRUE, icon.getRule(RelativeLayout.CENTER_HORIZONTAL));

        // Pausing must release the player: END is the shadow's state after release(), not merely
        // after stop().
        controller.pause();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());
    }

    @Test
    public void huaweiRotatesAndLaysOutPortraitThenLandscape() {
        ActivityController<MarketTipActivity> controller = open("A023");
        MarketTipActivity tip = controller.get();
        // Unlike the other channels, this one follows the sensor in both orientations and shows
        // its own portrait background.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, tip.getRequestedOrientation());
        assertEquals(Color.rgb(205, 245, 205), pixel(tip.findViewById(R.id.iv_bg)));

        Configuration landscape = new Configuration(tip.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The landscape configuration is delivered through the controller; the background must
        // then switch to a landscape picture, whose bitmap is wider than tall.
        controller.configurationChange(landscape);

        ImageView bg = tip.findViewById(R.id.iv_bg);
        assertEquals(Color.rgb(255, 225, 190), pixel(bg));
        assertTrue(((BitmapDrawable) bg.getDrawable()).getBitmap().getWidth() > ((BitmapDrawable) bg.getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void installOpensTheChannelsMarketOrTheFallbackAndBackCloses() {
        // Each open call builds a new activity, so three channels fit in one test;
        // getNextStartedActivity consumes each intent, leaving the queue empty for the next case.
        MarketTipActivity xiaomi = open("A004").get();
        xiaomi.findViewById(R.id.iv_install).performClick();
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals("com.xiaomi.market", market.getPackage());
        // A tap must send the market link for the app key to that channel's market package and
        // finish the tip screen at once.
        assertEquals("market://details?id=com.example.puzzle", market.getDataString());
        assertTrue(xiaomi.isFinishing());

        MarketTipActivity other = open("A099").get();
        other.findViewById(R.id.iv_install).performClick();
        // The fallback intent appears only after the main looper runs, so it is posted rather than
        // started inside the click.
        shadowOf(Looper.getMainLooper()).idle();
        Intent fallback = shadowOf(app).getNextStartedActivity();
        assertNull(fallback.getPackage());
        assertEquals(Intent.ACTION_VIEW, fallback.getAction());
        assertEquals("market://details?id=com.example.puzzle", fallback.getDataString());

        // Back finishes the screen without starting anything, so the started-activity queue stays
        // empty.
        MarketTipActivity back = open("A001").get();
        back.onBackPressed();
        assertTrue(back.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void withoutAnIconFileTheLayoutsIconStays() {
        MarketTipActivity tip = open("A001").get();

        // With no icon file, the layout's grey placeholder stays on screen and the activity does
        // not finish.
        assertEquals(Color.rgb(150, 150, 150), pixel(tip.findViewById(R.id.iv_icon)));
        assertFalse(tip.isFinishing());
    }
}
