/*
 * Runs AdDownloadManager downloads against the key server on local port 18084 and records each
 * listener callback, in order, as text. Standard output is swapped for a buffer during each test,
 * because the manager's event reports are checked from what it prints. waitFor lets background
 * work post callbacks through the main looper until enough outcomes arrive or about five seconds
 * pass.
 */
package com.jalnoren.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalnoren.core.download.AdListener;
import com.jalnoren.core.download.DownloadTask;
import com.jalnoren.standin.KeyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdDownloadManagerTest {

    /**
     * Filled by the listener as callbacks run; toString gives the order, e.g. "[retry x, failed
     * x]".
     */
    private final List<String> heard = new ArrayList<String>();
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream out;

    private final AdListener listener = new AdListener() {
        public void onDownloadComplete(DownloadTask task) {
            heard.add("complete " + task.getKey());
        }

        public void onDownloadFailed(DownloadTask task) {
            heard.add("failed " + task.getKey());
        }

        public void onDownloadRetry(DownloadTask task) {
            heard.add("retry " + task.getKey());
        }
    };

    @Before
    public void setUp() throws Exception {
        out = System.out;
        KeyServer.start();
        // Autoflush makes each println visible in the buffer immediately.
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void tearDown() {
        // Restoring the real stream keeps later tests' output out of this buffer.
        System.setOut(out);
    }

    private void waitFor(int outcomes) throws InterruptedException {
        // At most 100 rounds of 50 ms; it returns without failing, leaving the assertion to show a
        // short list.
        for (int i = 0; i < 100 && heard.size() < outcomes; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void selfAdDownload_reportsTheAppIdAsAppEvent_thenTellsTheListener() throws Exception {
        AdDownloadManager.getInstance().startDownloadWithListener("http://127.0.0.1:18084/apk/com.example.game.apk",
                "com.example.game", "Game", "{\"adPos\":\"7\",\"appKey\":\"com.example.game\"}", listener);
        waitFor(1);

        assertEquals("[complete com.example.game]", heard.toString());
        assertTrue(printed.toString(), printed.toString().contains("app event F3511999C7AD97C7895AF27048FAB1F4"));
        assertTrue(printed.toString().contains("ad event 780082B0-5AE8-9B92-C19F-092AF0B508C2"));
    }

    @Test
    public void missingFile_isTriedTwice_thenFails() throws Exception {
        // This extra uses the bar form, and the file is missing on the server, so one retry is
        // heard before the failure: two outcomes.
        AdDownloadManager.getInstance().startDownloadWithListener("http://127.0.0.1:18084/apk/com.example.none.apk",
                "com.example.none", "None", "7|None", listener);
        waitFor(2);

        assertEquals("[retry com.example.none, failed com.example.none]", heard.toString());
    }
}
