/*
 * Tests Main under Robolectric. setUp adds two plugin entries to the installed package's
 * meta-data, one naming CountingPlugin and one naming a class that does not exist, and resets the
 * counters and the bridge's received log. Tests start Main, then check the window flags, the
 * game-view size and border weights kept in Const for several resolutions, screen shapes and full
 * screen, key forwarding to the script, pausing and resuming on screen lock and calls, the storage
 * request and tilt listener, asset copying, and how plugin names are read. tearDown clears the
 * static plugin map between tests.
 */
package com.ralbetec.jalnoren.packagename;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalnoren.bbmodule.plugin.base.Plugin;
import com.jalnoren.bbmodule.system.jni.PlatformSystem;
import com.jalnoren.bbmodule.system.jni.plugin.manager.BaseBo;
import com.jalnoren.bbmodule.utils.SharedPreUtil;
import com.ralbetec.framework.constant.Const;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /** A plugin that counts the lifecycle calls Main makes. */
    public static class CountingPlugin extends Plugin {
        /**
         * Static so the test can read counts from whatever instance Main creates; setUp zeroes
         * them before each test.
         */
        static int loads, pauses, resumes;

        @Override public void load() { loads++; }
        @Override public void pauseLogic() { pauses++; }
        @Override public void resumeLogic() { resumes++; }
    }

    private Application app;
    private Bundle metaData;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // This is the package info the package manager hands out, so meta-data put here is seen by
        // any later read of the application's meta-data, including when Main starts.
        metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        metaData.putString("plugin_counting", CountingPlugin.class.getName());
        // A class name that cannot be loaded, so the tests can check that Main skips it.
        metaData.putString("plugin_missing", "com.jalnoren.bbmodule.plugin.NoSuchPlugin");
        CountingPlugin.loads = CountingPlugin.pauses = CountingPlugin.resumes = 0;
        Cocos2dxLuaJavaBridge.received.clear();
    }

    @After
    public void tearDown() {
        // PlatformSystem.plugins is static, so without this the next test would start with this
        // test's plugins.
        PlatformSystem.plugins.clear();
    }

    private Main startMain() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Runs work Main posted during start-up before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private LinearLayout root(Main main) {
        // The root's id is looked up by name in the app's resources.
        return main.findViewById(main.getResources().getIdentifier("jalnoren_root_view", "id", main.getPackageName()));
    }

    @Test
    public void mainStartsWithTheGameViewFramedAndThePluginsLoaded() {
        Main main = startMain();

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // 1280x720 screen, 960*640 base: full height, the width scaled by 720/640, borders left and right
        assertEquals(960, Const.BASE_WIDTH);
        assertEquals(640, Const.BASE_HEIGHT);
        // Worked case: 720 / 640 = 1.125, 960 x 1.125 = 1080, and (1280 - 1080) / 2 = 100.
        assertEquals(1080, Const.GAMEVIEW_WIDTH);
        assertEquals(100, Const.GAMEVIEW_LEFT_MARGIN);
        LinearLayout root = root(main);
        assertEquals(LinearLayout.HORIZONTAL, root.getOrientation());
        assertEquals(3, root.getChildCount());
        assertNotNull(((ImageView) root.getChildAt(0)).getDrawable());
        assertNotNull(((ImageView) root.getChildAt(2)).getDrawable());
        // The middle child is the game view between two image borders; 84 matches 1080 of 1280 as
        // a percentage, 84.375, truncated.
        assertEquals(84, (int) ((LinearLayout.LayoutParams) root.getChildAt(1).getLayoutParams()).weight);
        // the plugin that loads is kept (loaded by loadPlugins and again by configPlugins); the missing one is skipped
        assertEquals(Const.PLUGIN_NAMES.length - 1, PlatformSystem.plugins.size());
        assertFalse(PlatformSystem.plugins.containsKey("com.jalnoren.bbmodule.plugin.NoSuchPlugin"));
        Plugin plugin = PlatformSystem.plugins.get(CountingPlugin.class.getName());
        assertTrue(plugin instanceof CountingPlugin);
        assertEquals(2, CountingPlugin.loads);
        assertEquals(main, BaseBo.activity);
        assertEquals(plugin, BaseBo.plugins.get(CountingPlugin.class.getName()));
        SharedPreferences engine = app.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        // Main stores the channel id in the engine's own preferences file.
        assertEquals("A001", engine.getString("BB_CHANNEL_ID", null));
    }

    @Test
    public void anotherBaseResolutionChangesTheGameViewAndTheBorderWeights() {
        // Must be put before startMain, since the resolution is read when Main starts.
        metaData.putString("and_resolution", "1024*768");
        Main main = startMain();

        assertEquals(1024, Const.BASE_WIDTH);
        assertEquals(768, Const.BASE_HEIGHT);
        // Worked case: 720 / 768 = 0.9375 and 1024 x 0.9375 = 960; 960 of 1280 is 75 for W2, and
        // each 160-pixel border is 12.5, truncated to 12.
        assertEquals(960, Const.GAMEVIEW_WIDTH);
        assertEquals(12, Const.W1);
        assertEquals(75, Const.W2);
        assertEquals(12, Const.W3);
        assertEquals(3, root(main).getChildCount());
    }

    @Test
    @Config(qualifiers = "w720dp-h1280dp-port-mdpi")
    public void aScreenTallerThanTheBaseGetsBordersAboveAndBelow() {
        Main main = startMain();

        assertEquals(LinearLayout.VERTICAL, root(main).getOrientation());
        assertTrue(Const.SCREEN_PROTRAIT);
        // Full width 720, height 720 x 640 / 960 = 480, and (1280 - 480) / 2 = 400 above and
        // below.
        assertEquals(720, Const.GAMEVIEW_WIDTH);
        assertEquals(480, Const.GAMEVIEW_HEIGHT);
        assertEquals(400, Const.GAMEVIEW_TOP_MARGIN);
    }

    @Test
    public void fullScreenGivesTheGameViewAllTheSpace() {
        metaData.putBoolean("FULL_SCREEN", true);
        startMain();

        // The game view fills the whole 1280x720 screen and the borders get weight 0.
        assertEquals(1280, Const.GAMEVIEW_WIDTH);
        assertEquals(720, Const.GAMEVIEW_HEIGHT);
        assertEquals(0, Const.W1);
        assertEquals(1, Const.W2);
    }

    @Test
    public void keysReachTheGameScriptWithEnterAsDpadCenterAndBackDownGoesToTheEngine() {
        Main main = startMain();

        // Enter and Back each get a full press, down then up.
        for (int code : new int[] {KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_BACK}) {
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        shadowOf(Looper.getMainLooper()).idle();

        // 23 is KEYCODE_DPAD_CENTER and 4 is KEYCODE_BACK: Enter reaches the script as center on
        // both press and release, Back only on release; its press is not sent to the script and
        // does not finish Main.
        assertEquals(java.util.Arrays.asList(
                "global game_global_event_handler(GLOBAL_EVENT_KEY_DOWN_23)",
                "global game_global_event_handler(GLOBAL_EVENT_KEY_UP_23)",
                "global game_global_event_handler(GLOBAL_EVENT_KEY_UP_4)"), Cocos2dxLuaJavaBridge.received);
        assertFalse(main.isFinishing());
    }

    private boolean gameIsOnPause() {
        // Reads the pause flag from the preferences named by SharedPreUtil; an absent flag counts
        // as not paused.
        return app.getSharedPreferences(SharedPreUtil.PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(Const.GAME_IS_ON_PAUSE, false);
    }

    private void phone(int state) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
        // The broadcast carries no state extra, so only the call state set on the shadow tells the
        // new state.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenLockAndPhoneCallPauseAndResumeThePluginsOnceEach() {
        startMain();
        // Counts are taken after start-up, since starting Main may itself call pause or resume.
        int pauses = CountingPlugin.pauses, resumes = CountingPlugin.resumes;

        broadcast(Intent.ACTION_SCREEN_OFF);
        assertEquals(pauses + 1, CountingPlugin.pauses);
        assertTrue(gameIsOnPause());
        broadcast(Intent.ACTION_USER_PRESENT);
        assertEquals(resumes + 1, CountingPlugin.resumes);
        assertFalse(gameIsOnPause());

        // A ringing call pauses like the screen going off, and going idle resumes like unlocking.
        phone(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(pauses + 2, CountingPlugin.pauses);
        assertTrue(gameIsOnPause());
        phone(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(resumes + 2, CountingPlugin.resumes);
        assertFalse(gameIsOnPause());
    }

    @Test
    public void aSecondPauseOrResumeIsIgnoredUntilTheOtherHasRun() {
        startMain();
        int pauses = CountingPlugin.pauses, resumes = CountingPlugin.resumes;

        broadcast(Intent.ACTION_SCREEN_OFF);
        // The call arrives while already paused, so the plugins are not paused a second time;
        // likewise the unlock after the call ended does not resume again.
        phone(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(pauses + 1, CountingPlugin.pauses);

        phone(TelephonyManager.CALL_STATE_IDLE);
        broadcast(Intent.ACTION_USER_PRESENT);
        assertEquals(resumes + 1, CountingPlugin.resumes);
    }

    @Test
    public void storageIsAskedForAfterTwoSecondsAndTheTiltListenerEndsWithMain() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer must exist before Main starts for a listener to be registered.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
        assertEquals(1, shadowOf(sensors).getListeners().size());

        // The request appears only after two seconds of looper time; request code 10 is what the
        // result callback receives for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertArrayEquals(new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"},
                shadowOf(main.get()).getLastRequestedPermission().requestedPermissions);
        assertEquals(10, shadowOf(main.get()).getLastRequestedPermission().requestCode);

        // Destroying Main must unregister the listener.
        main.pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void copyAssetsCopiesAnAssetIntoAFolder() {
        startMain();
        File dir = new File(app.getFilesDir(), "copied/frames");

        // copyAssets is static and creates the missing target folder; 79 is the asset's size in
        // bytes.
        Main.copyAssets("frame/frame_top.png", dir.getPath(), "top.png");

        File copy = new File(dir, "top.png");
        assertTrue(copy.exists());
        assertEquals(79, copy.length());
    }

    @Test
    public void pluginNamesAreTheValuesOfThePluginKeysOnly() {
        Bundle bundle = new Bundle();
        bundle.putString("plugin_a", "x.A");
        bundle.putString("UMENG_CHANNEL", "A001");
        bundle.putString("plugin_b", "x.B");
        // Const.METADATA is set directly, so getPluginNames reads this bundle; non-plugin keys
        // such as the channel are skipped.
        Const.METADATA = bundle;
        String[] names = Const.getPluginNames();
        // Bundle key order is not fixed, so the names are sorted before comparing.
        java.util.Arrays.sort(names);
        assertArrayEquals(new String[] {"x.A", "x.B"}, names);

        Const.METADATA = new Bundle();
        // An empty bundle gives an empty array, not null.
        assertEquals(0, Const.getPluginNames().length);
    }
}
