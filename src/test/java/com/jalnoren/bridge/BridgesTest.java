/*
 * Checks that the static Lua bridge classes reach the providers Main registers from the manifest's
 * service_* and plugin_* metadata, through ModuleRegistry and ServiceLocator. setUp takes the
 * mutable manifest metadata so a test can add, remove or redirect entries before startMain. It
 * also redirects System.out into a buffer, because several providers report their calls by
 * printing lines that the tests then search. tearDown restores System.out and empties
 * PlatformSystem.plugins so plugin instances do not carry over. Each test starts Main, idles the
 * main looper, and then asserts on returned values, started intents, the log or the printed text.
 */
package com.jalnoren.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.jalnoren.bbmodule.plugin.base.Plugin;
import com.jalnoren.bbmodule.plugin.base.umeng.BaseUmengPo;
import com.jalnoren.bbmodule.plugin.sound.PluginSound;
import com.jalnoren.bbmodule.plugin.videoview.PluginVideoView;
import com.jalnoren.bbmodule.plugin.webview.PluginWebView;
import com.jalnoren.bbmodule.plugin.webview.WebViewActivity;
import com.jalnoren.bbmodule.system.jni.PlatformSystem;
import com.jalnoren.bbmodule.utils.BBLog;
import com.jalnoren.core.ModuleRegistry;
import com.jalnoren.plugins.interfaces.AdService;
import com.jalnoren.plugins.standin.RecordStandIn;
import com.jalnoren.bbmodule.plugin.videoview.activity.BoxVideoActivity;
import com.jalnoren.bbmodule.plugin.videoview.activity.VideoActivity;
import com.ralbetec.jalnoren.packagename.Main;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.Arrays;

/** The Lua bridges reach the providers that Main registers from the manifest's service_* entries. */
@RunWith(RobolectricTestRunner.class)
public class BridgesTest {

    /** A plugin that is also a banner provider. */
    public static class BannerPlugin extends Plugin implements AdService {
        /**
         * Last position passed to addBanner, where -1 means no banner.
         */
        int position = -1;

        /**
         * addBanner always reports success, and removeBanner resets the marker, so a test can see
         * that each bridge call arrived.
         */
        public boolean addBanner(int position) { this.position = position; return true; }
        public void removeBanner() { position = -1; }
    }

    private Bundle metaData;
    /**
     * Collects everything printed during the test, and the auto-flushing stream makes each println
     * visible at once.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        // The real stream is kept so tearDown can put it back.
        stdout = System.out;
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void tearDown() {
        System.setOut(stdout);
        PlatformSystem.plugins.clear();
    }

    private Main startMain() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Idling runs what Main posts to the main thread while starting, before any bridge is
        // called.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void bothAccessFormsReachOneRegistryAndAnUnknownKeyHasNoProvider() {
        startMain();

        // The same object must come back from INSTANCE.getProvider, instance.getModule and
        // ServiceLocator, which shows that all three read one registry.
        Object log = ModuleRegistry.INSTANCE.getProvider("Log");
        assertTrue(log instanceof BBLog);
        assertSame(log, ModuleRegistry.instance.getModule("Log"));
        assertSame(log, ServiceLocator.getService("Log"));
        assertNull(ModuleRegistry.INSTANCE.getProvider("NoSuchKey"));
        assertNull(ModuleRegistry.instance.getModule("NoSuchKey"));
        // "Gdt" has no entry here: its bridge answers its defaults
        assertFalse(GdtBridge.addBanner(1));
        assertFalse(GdtBridge.showNativeAd("k", "p", "/tmp", "n"));
    }

    @Test
    public void aProviderThatIsAPluginIsTheLoadedPluginAndNoneWhileNotLoaded() {
        // Naming a plugin class as a provider is not enough on its own. Until the class is loaded
        // as a plugin, the key has no provider and the bridge answers false.
        metaData.putString("service_OppoAd", BannerPlugin.class.getName());
        startMain();
        assertNull(ModuleRegistry.INSTANCE.getProvider("OppoAd"));
        assertFalse(OppoAdBridge.addBanner(2));

        // Adding the class under plugin_ and restarting Main loads it, and the provider for the
        // key is then that same loaded instance.
        metaData.putString("plugin_banner", BannerPlugin.class.getName());
        startMain();
        BannerPlugin plugin = (BannerPlugin) PlatformSystem.plugins.get(BannerPlugin.class.getName());
        assertSame(plugin, ModuleRegistry.INSTANCE.getProvider("OppoAd"));
        assertTrue(OppoAdBridge.addBanner(2));
        // The bridge passes the position through to the plugin, and removeBanner reaches it as
        // well.
        assertEquals(2, plugin.position);
        OppoAdBridge.removeBanner();
        assertEquals(-1, plugin.position);
    }

    @Test
    public void aKeyRemovedFromTheManifestAnswersItsNoServiceDefault() {
        // Removed keys, and a class name that does not exist, leave their bridges answering fixed
        // defaults instead of failing.
        metaData.remove("service_Record");
        metaData.remove("service_RecordNew");
        metaData.remove("service_Timer");
        metaData.putString("service_Box", "com.jalnoren.plugins.standin.NoSuchBox");
        startMain();

        RecordBridge.startRecording("a");
        assertFalse(RecordBridge.canRecord());
        // The defaults are zero duration, zero rest time, the tip "0", an empty string and an
        // empty list.
        assertEquals(0f, RecordBridge.getRecordingDuration(), 0f);
        assertEquals(0, TimerBridge.getResidualRestTime());
        assertEquals("0", TimerBridge.getTimeTip());
        assertEquals("", BoxBridge.getUninstallApkData());
        assertTrue(BoxBridge.getEnjoyDatas().isEmpty());
    }

    @Test
    public void theStandInsAnswerFromTheirState() {
        metaData.remove("service_Record");
        startMain();

        // The banner provider prints each call, and those lines are checked at the end.
        assertTrue(BaiduMobAdsBridge.addBanner(1));
        BaiduMobAdsBridge.removeBanner();
        // "Record" removed: the bridge falls back to "RecordNew"
        assertTrue(ServiceLocator.getService("RecordNew") instanceof RecordStandIn);
        RecordBridge.startRecording("song");
        // Recording time counts only unpaused spans: 2 s before the pause plus 1 s after the
        // resume gives 3, and the 5 s spent paused are left out.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        RecordBridge.pauseRecording();
        assertFalse(RecordBridge.isRecording());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        RecordBridge.resumeRecording();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        RecordBridge.stopRecording();
        assertEquals(3f, RecordBridge.getRecordingDuration(), 0f);
        // After the timer runs for 60 s, 1140 s of rest time remain, which matches a 1200 s total.
        // enterRestInTenSeconds then sets the remaining time to 10.
        TimerBridge.startTimer();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
        TimerBridge.stopTimer();
        assertEquals(1140, TimerBridge.getResidualRestTime());
        TimerBridge.enterRestInTenSeconds();
        assertEquals(10, TimerBridge.getResidualRestTime());
        // The first showInterstitial comes before preload and prints that nothing is preloaded.
        // After preload, the second call shows the interstitial.
        InterstitialBridge.showInterstitial();
        InterstitialBridge.preload();
        InterstitialBridge.showInterstitial();
        // The licence check and the payment both print refusals, and these are checked below.
        HuaweiDrmBridge.verifyLicense();
        HuaweiPayBridge.pay("o1", "b1", "6.00", "p1", "a1", 1);

        // Each assert passes the printed text as its message, so a failure shows everything that
        // was printed.
        String printed = out.toString();
        assertTrue(printed, printed.contains("[BaiduMobAdsStandIn] addBanner(1) -> banner shown at 1"));
        assertTrue(printed, printed.contains("[BaiduMobAdsStandIn] removeBanner() -> banner at 1 removed"));
        assertTrue(printed, printed.contains("[InterstitialStandIn] showInterstitial() -> nothing preloaded"));
        assertTrue(printed, printed.contains("[InterstitialStandIn] showInterstitial() -> interstitial shown"));
        assertTrue(printed, printed.contains("[HuaweiDrmStandIn] verifyLicense() -> licence refused"));
        assertTrue(printed, printed.contains("[HuaweiPayStandIn] pay(o1, b1, 6.00, p1, a1, 1) -> order o1 unpaid"));
    }

    @Test
    public void logBridgeReachesTheProgramsLog() {
        startMain();

        // logEvent is expected to log the count between the event and the label, as
        // click|2|button, and log joins its two arguments with a space. All three lines must
        // appear consecutively in this order.
        LogBridge.logMessage("hello");
        LogBridge.logEvent("click", "button", 2);
        LogBridge.log("a", "b");

        StringBuilder logged = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(BBLog.TAG)) {
            logged.append(item.msg).append('\n');
        }
        assertTrue(logged.toString(), logged.toString().contains("hello\nclick|2|button\na b\n"));
    }

    @Test
    public void soundBridgeReachesTheLoadedPluginSound() {
        // A duration of 300 for every source lets sounds prepare, and it is the value
        // getSoundDuration reports below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        startMain();
        assertSame(PlatformSystem.plugins.get(PluginSound.class.getName()), ServiceLocator.getService("Sound"));

        int music = SoundBridge.playSound("res/sound/music.wav", true);
        int click = SoundBridge.playSound("res/sound/click.wav", false);
        // Ids are positive, and the second play gets a larger id than the first.
        assertTrue(music > 0 && click > music);
        assertTrue(SoundBridge.isSoundPlaying(music));
        SoundBridge.pauseSound(music);
        assertFalse(SoundBridge.isSoundPlaying(music));
        SoundBridge.resumeSound(music);
        assertTrue(SoundBridge.isSoundPlaying(music));
        SoundBridge.changeAudioVolume(music, 0.5f);
        assertEquals(300f, SoundBridge.getSoundDuration("res/sound/music.wav"), 0f);
        SoundBridge.pauseAllSound();
        assertFalse(SoundBridge.isSoundPlaying(click));
        SoundBridge.resumeAllSound();
        assertTrue(SoundBridge.isSoundPlaying(click));
        SoundBridge.stopSound(click);
        assertFalse(SoundBridge.isSoundPlaying(click));
        SoundBridge.stopAllSound();
        assertFalse(SoundBridge.isSoundPlaying(music));
        // A missing file yields -1, and asking whether -1 is playing answers false.
        assertEquals(-1, SoundBridge.playSound("res/sound/nosuch.wav", false));
        assertFalse(SoundBridge.isSoundPlaying(-1));
    }

    @Test
    public void videoAndWebBridgesReachTheLoadedPlugins() {
        Main main = startMain();
        assertSame(PlatformSystem.plugins.get(PluginVideoView.class.getName()), ServiceLocator.getService("VideoView"));
        assertSame(PlatformSystem.plugins.get(PluginWebView.class.getName()), ServiceLocator.getService("WebView"));

        // playLocalVideo is expected to start VideoActivity with the path exactly as given and a
        // play count of 1.
        VideoViewBridge.playLocalVideo("res/mov/mov.mp4");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("res/mov/mov.mp4", intent.getStringExtra("videoPath"));
        assertEquals(1, intent.getIntExtra("playCount", 0));
        VideoViewBridge.playBoxMovie("assets/res/mov/mov.mp4", 3);
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BoxVideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("res/mov/mov.mp4", intent.getStringExtra("videoPath"));

        // This bridge's openWebNavigator opens WebViewActivity with the URL extra, whereas
        // WebViewBo.openWebNavigator goes to a browser.
        WebViewBridge.openWebNavigator("http://127.0.0.1/page.html");
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://127.0.0.1/page.html", intent.getStringExtra(WebViewActivity.EXTRA_URL));
        // With OPEN_IN_APP and a package that is not installed, the web screen opens and carries
        // the given title.
        WebViewBridge.openLink("http://127.0.0.1/app.html", "com.example.none", "Other", "um", PluginWebView.OPEN_IN_APP);
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals("Other", intent.getStringExtra(WebViewActivity.EXTRA_TITLE));
        WebViewBridge.giveMePraise("com.example.other");
        assertEquals("market://details?id=com.example.other", shadowOf(main).getNextStartedActivity().getDataString());
        WebViewBridge.openOtherMarket("com.example.more");
        assertEquals("market://details?id=com.example.more", shadowOf(main).getNextStartedActivity().getDataString());
        assertEquals("", WebViewBridge.getBoxChannelData());
    }

    @Test
    public void umengBridgeReachesBaseUmengPoOverTheUmengAgents() {
        Main main = startMain();
        // The Um module must be a BaseUmengPo for the bridge calls to reach MobclickAgent, which
        // here records each call as a string. The list is cleared so only this test's calls are
        // matched.
        assertTrue(ModuleRegistry.instance.getModule("Um") instanceof BaseUmengPo);
        MobclickAgent.calls.clear();

        UmengBridge.initUmeng();
        UmengBridge.sendEvent("start");
        UmengBridge.sendEventWithLabel("click", "play");
        UmengBridge.sendEventWithParams("select", "level", "3");
        UmengBridge.sendEventWithAge("book", "4");
        UmengBridge.sendDuration("time", "level1", 65000);
        UmengBridge.onPageStart("menu");
        UmengBridge.onEventBegin("watch", "video", "cartoon");
        UmengBridge.onEventEnd(main, "watch", "video", "cartoon");
        UmengBridge.setLanguage("zh", "CN");
        UmengBridge.onKillProcess(main);
        // containsAll checks only that each call is present, not the order or how many times it
        // occurred. sendDuration, for example, puts the label under value with the milliseconds as
        // the count.
        assertTrue(MobclickAgent.calls.toString(), MobclickAgent.calls.containsAll(Arrays.asList(
                "updateOnlineConfig(, A001)", "onEvent(start)", "onEvent(click, play)", "onEvent(select, {level=3})",
                "onEvent(book, {age=4})", "onEventValue(time, {value=level1}, 65000)", "onPageStart(menu)",
                "onKVEventBegin(watch, {video=cartoon}, video)", "onKVEventEnd(watch, video)",
                "onEvent(um4Lang, {zh=CN})", "onKillProcess(Main)")));
        assertTrue(MobclickAgent.openPages.contains("menu"));
        // onEventEnd closed the event that onEventBegin opened, which leaves none running.
        assertTrue(MobclickAgent.runningEvents.isEmpty());

        // Game agent state: finishing level1 clears the current level. Buying 2 apples and using 1
        // leaves 1, the star bonus gives 3, and addBonus adds 10 coins.
        UmengBridge.startLevel("level1");
        UmengBridge.buyItem("apple", 2, 1.5f);
        UmengBridge.useItem("apple", 1, 0f);
        UmengBridge.addBonusWithItem("star", 3, 0f, 2);
        UmengBridge.addBonus(10f, 1);
        UmengBridge.onProfileSignIn("player42");
        UmengBridge.setPlayerLevel(5);
        assertEquals("level1", UMGameAgent.level);
        UmengBridge.finishLevel("level1");
        assertEquals(null, UMGameAgent.level);
        assertEquals(1, (int) UMGameAgent.items.get("apple"));
        assertEquals(3, (int) UMGameAgent.items.get("star"));
        assertEquals(10.0, UMGameAgent.coins, 0);
        assertEquals("player42", UMGameAgent.playerId);
        assertEquals(5, UMGameAgent.playerLevel);

        // The analytics provider numbers its hits, so the screen view is hit 1. The event is hit 2
        // and carries the last tracked screen.
        GoogleAnalyticsBridge.trackScreen("menu");
        GoogleAnalyticsBridge.trackEvent("menu", "play");
        assertTrue(out.toString().contains("[GoogleAnalyticsStandIn] trackEvent(menu, play) -> hit 2 on screen menu"));
    }
}
