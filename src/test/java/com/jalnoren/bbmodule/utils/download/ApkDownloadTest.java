/*
 * Exercises the two download paths. BBDownloadService fetches an APK over HTTP into a folder named
 * by extras and then asks to install it. BBSuperDownloadUtil enqueues the download with the system
 * DownloadManager, installs a file already present, or opens the market. setUp starts the local
 * update server, resets the shadow download manager and clears pending intents. It then points the
 * singleton util at a fresh Main before calling init. Downloads run off the main thread, so
 * nextStarted alternates looper idling with short real sleeps while it waits for an install or
 * market intent.
 */
package com.jalnoren.bbmodule.utils.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.jalnoren.bbmodule.utils.SDCardUtil;
import com.jalnoren.standin.UpdateServer;
import com.ralbetec.jalnoren.packagename.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ApkDownloadTest {

    private static final String APK_URL = "http://127.0.0.1:18083/apk/puzzle-1.4.2.apk";
    private Main main;
    /**
     * Download folder under the SD path. Keys are appended to it directly, so it is expected to
     * end with a separator.
     */
    private String apkDir;

    @Before
    public void setUp() throws Exception {
        UpdateServer.start();
        ShadowDownloadManager.reset();
        main = Robolectric.buildActivity(Main.class).setup().get();
        apkDir = SDCardUtil.getSDPATH() + BBSuperDownloadUtil.DOWNLOAD_FOLDER_NAME;
        // Intents left over from starting Main would otherwise be returned by nextStarted.
        shadowOf(main.getApplication()).clearNextStartedActivities();
        // The util is a singleton, so it is rebound to this test's Main and initialised again
        // before every test.
        BBSuperDownloadUtil.getInstance().setActivity(main);
        BBSuperDownloadUtil.getInstance().init();
    }

    /**
     * Each round advances the main looper by 50 ms so posted callbacks run, checks for an intent,
     * and then sleeps 20 ms of real time so worker threads can progress. After 100 rounds, about
     * five simulated seconds and two real ones, it returns null.
     */
    private Intent nextStarted() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent started = shadowOf(main.getApplication()).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /**
     * Asserts that exactly one request exists and returns it. Requests are looked up by id, so
     * index 0 is tried first and 1 is used when nothing is stored there.
     */
    private DownloadManager.Request onlyRequest() {
        DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        return shadowOf(dm).getRequest(shadowOf(dm).getRequest(0) != null ? 0 : 1);
    }

    @Test
    public void serviceDownloadsTheApkAndAsksToInstallIt() throws Exception {
        Intent intent = new Intent(main, BBDownloadService.class)
                .putExtra("babybusdir", apkDir).putExtra("key", "puzzle.apk").putExtra("url", APK_URL);
        // The start command has no flags and start id 1.
        Robolectric.buildService(BBDownloadService.class, intent).create().startCommand(0, 1);

        Intent install = nextStarted();
        // The install intent points at the saved file with the APK MIME type. The size check shows
        // that a real body was written, not an empty file.
        assertEquals("file://" + apkDir + "puzzle.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(apkDir + "puzzle.apk").length() > 60000);
    }

    @Test
    public void serviceRefusesAKeyThatLeavesItsFolder() throws Exception {
        // A key containing ../ would resolve one level above the folder. No install may be asked
        // for, and no file may appear there.
        Intent intent = new Intent(main, BBDownloadService.class)
                .putExtra("babybusdir", apkDir).putExtra("key", "../escaped.apk").putExtra("url", APK_URL);
        Robolectric.buildService(BBDownloadService.class, intent).create().startCommand(0, 1);

        assertNull(nextStarted());
        assertTrue(!new File(apkDir + "../escaped.apk").exists());
    }

    @Test
    public void serviceRestartedWithoutIntentOrFailingDownloadAsksNothing() throws Exception {
        BBDownloadService service = Robolectric.buildService(BBDownloadService.class).create().get();
        // A null intent with the retry flag must not crash, and the service answers START_STICKY.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, Service.START_FLAG_RETRY, 2));
        // A URL the server does not have makes the download fail, and a failed download must ask
        // for no install.
        Intent intent = new Intent(main, BBDownloadService.class)
                .putExtra("babybusdir", apkDir).putExtra("key", "missing.apk").putExtra("url", APK_URL + ".missing");
        Robolectric.buildService(BBDownloadService.class, intent).create().startCommand(0, 1);
        assertNull(nextStarted());
    }

    @Test
    public void aKeyStillDownloadingIsNotFetchedAgain() throws Exception {
        // A bare socket on a free loopback port accepts connections but never answers, which keeps
        // the first download running for as long as the test needs.
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            Intent intent = new Intent(main, BBDownloadService.class).putExtra("babybusdir", apkDir)
                    .putExtra("key", "slow.apk").putExtra("url", "http://127.0.0.1:" + server.getLocalPort() + "/slow.apk");
            ServiceController<BBDownloadService> service = Robolectric.buildService(BBDownloadService.class, intent).create();
            service.startCommand(0, 1);
            // A second start with the same key arrives while the first is still pending, with
            // start ids 1 and 2.
            service.startCommand(0, 2);
            server.setSoTimeout(2000);
            // the first download's request stays unanswered, so it is still running
            try (Socket first = server.accept()) {
                // After the first connection, a second one within 500 ms would mean the key was
                // fetched twice.
                server.setSoTimeout(500);
                try (Socket second = server.accept()) {
                    fail("the same key was fetched twice");
                } catch (SocketTimeoutException expected) {
                }
            }
        }
    }

    @Test
    public void downloadIsEnqueuedWithTheSystemDownloadManager() throws Exception {
        BBSuperDownloadUtil.getInstance().download(APK_URL, "com.example.puzzle", "Puzzle", "");
        // Idling lets work posted to the main thread, such as the toast, run before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        DownloadManager.Request request = onlyRequest();
        assertEquals(APK_URL, shadowOf(request).getUri().toString());
        // The destination is the download folder plus the package name and .apk.
        assertEquals(apkDir + "com.example.puzzle.apk", shadowOf(request).getDestination().getPath());
        assertEquals("Puzzle", shadowOf(request).getTitle());
        assertEquals("^_^ Ready to download", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDownloadedApkIsInstalledAndARunningOneIsReported() throws Exception {
        // A two-byte file already at the destination is installed directly instead of being
        // downloaded again.
        File apk = new File(apkDir + "com.example.puzzle.apk");
        apk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[] {'P', 'K'});
        }
        BBSuperDownloadUtil.getInstance().download(APK_URL, "com.example.puzzle", "Puzzle", "");
        assertEquals("file://" + apk.getPath(), nextStarted().getDataString());

        // Robolectric's download manager answers every request to any status query: it runs.
        ((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE))
                .enqueue(new DownloadManager.Request(android.net.Uri.parse(APK_URL))
                        .setDestinationUri(android.net.Uri.fromFile(apk)));
        // With a request for the same destination present in the manager, the call is expected to
        // report that the download is running and to ask for no install.
        BBSuperDownloadUtil.getInstance().download(APK_URL, "com.example.puzzle", "Puzzle", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("^_^ Downloading…", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void withoutUrlOrUmengKeyTheMarketOpens() throws Exception {
        BBSuperDownloadUtil.getInstance().download("", "com.example.other", "Other", "");
        // An empty URL with an empty last argument sends the user to the market page for the
        // package.
        assertEquals("market://details?id=com.example.other", nextStarted().getDataString());
    }
}
