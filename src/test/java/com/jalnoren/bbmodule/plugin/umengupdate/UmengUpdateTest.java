package com.jalnoren.bbmodule.plugin.umengupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalnoren.bbmodule.system.jni.PlatformSystem;
import com.jalnoren.bbmodule.utils.common.BBApplication;
import com.jalnoren.bbmodule.utils.common.BBUmeng;
import com.jalnoren.bbmodule.utils.common.IBBUmengDownloadListener;
import com.jalnoren.bbmodule.utils.download.BBSuperDownloadUtil;
import com.jalnoren.standin.UpdateServer;
import com.ralbetec.jalnoren.packagename.Main;
import com.ralbetec.jalnoren.plugins.DownloadListener;
import com.ralbetec.jalnoren.plugins.PluginUmengUpdate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UmengUpdateTest {

    /**
     * Collects what the callbacks report, in the order they arrive; the tests clear it between
     * steps.
     */
    private final List<String> got = new ArrayList<String>();
    private Main main;

    @Before
    public void setUp() throws Exception {
        UpdateServer.start();
        main = Robolectric.buildActivity(Main.class).setup().get();
    }

    /** Runs the main looper until got holds n entries or 2 s have passed. */
    private void await(int n) throws InterruptedException {
        // Runs up to 100 rounds of 20 ms of looper time plus a 20 ms sleep; on timeout it returns
        // without failing, so the assertions after it are what catch a short list.
        for (int i = 0; i < 100 && got.size() < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    private BBUmeng request() {
        BBUmeng bbUmeng = new BBUmeng();
        bbUmeng.setActivity(main);
        bbUmeng.setBBUmengDownloadListener(new IBBUmengDownloadListener() {
            @Override
            public void download(String url) {
                got.add(url);
            }
        });
        return bbUmeng;
    }

    @Test
    public void aNewerVersionHandsItsUrlAndNoUpdateAnswersNothing() throws Exception {
        // The server has a newer version for kidsapp_umeng_key, so its APK URL reaches the
        // listener.
        BBApplication.getInstance().bbref_UmengUpdate_requestUrl("kidsapp_umeng_key", "A012", request());
        await(1);
        assertEquals("[http://127.0.0.1:18083/apk/kidsapp-2.1.0.apk]", got.toString());

        got.clear();
        // An unknown key gets no update, so nothing reaches the listener within the wait.
        BBApplication.getInstance().bbref_UmengUpdate_requestUrl("unknown_key", "A012", request());
        await(1);
        assertTrue(got.isEmpty());
    }

    @Test
    public void withoutTheLoadedPluginTheDownloadOpensTheMarket() throws Exception {
        // This removes the jalnoren plugin class, not the imported
        // com.ralbetec.jalnoren.plugins.PluginUmengUpdate that startDownload uses below.
        PlatformSystem.plugins.remove(com.jalnoren.bbmodule.plugin.umengupdate.PluginUmengUpdate.class.getName());
        BBSuperDownloadUtil.getInstance().setActivity(main);
        BBSuperDownloadUtil.getInstance().download("", "com.example.kidsapp", "KidsApp", "kidsapp_umeng_key");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.example.kidsapp",
                shadowOf(main.getApplication()).getNextStartedActivity().getDataString());
    }

    private DownloadListener listener() {
        return new DownloadListener() {
            public void onDownloadTaskStart() {
                got.add("start");
            }

            public void onDownloadTaskSuccess(String filePath) {
                got.add("success " + new File(filePath).length());
            }

            public void onDownloadTaskFailure(String error) {
                got.add("failure " + error);
            }

            public void onDownloadTaskProgress(float percent) {
                // Only the final 1.0 is recorded, so the list does not depend on how many progress
                // steps the download reports.
                if (percent == 1f) {
                    got.add("progress 1.0");
                }
            }
        };
    }

    @Test
    public void startDownloadReportsProgressAndSuccessOrFailure() throws Exception {
        PluginUmengUpdate.startDownload("http://127.0.0.1:18083/apk/kidsapp-2.1.0.apk", listener());
        await(3);
        assertEquals("start", got.get(0));
        assertEquals("progress 1.0", got.get(1));
        // Success carries the length of the downloaded file, which must not be 0.
        assertTrue(got.get(2).startsWith("success ") && !got.get(2).equals("success 0"));

        got.clear();
        PluginUmengUpdate.startDownload("http://127.0.0.1:18083/apk/missing.apk", listener());
        await(2);
        // The missing file gives a 404, reported as a failure naming the status and URL, with no
        // progress entry before it.
        assertEquals("[start, failure HTTP 404 for http://127.0.0.1:18083/apk/missing.apk]", got.toString());
    }
}
