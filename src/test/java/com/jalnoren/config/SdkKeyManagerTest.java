/*
 * Checks that SdkKeyManager.load fetches keys from the key server into PrefsUtil, and that
 * resolveKey answers a stored key, else the manifest value named by its second argument, else an
 * empty string.
 */
package com.jalnoren.config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalnoren.core.PrefsUtil;
import com.jalnoren.standin.KeyServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkKeyManagerTest {

    @Test
    public void load_storesTheServersKeys_andResolveKeyAnswersThem() throws Exception {
        KeyServer.start();
        SdkKeyManager.getInstance().load();
        // load finishes on another thread; A3_2 being non-empty is the sign that storing is done,
        // polled up to 100 times at 50 ms.
        for (int i = 0; i < 100 && PrefsUtil.getString("A3_2", "").isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("standin-app-1", SdkKeyManager.resolveKey(PrefsUtil.getString("A1", ""), "A1"));
        assertEquals("standin-startup-1", SdkKeyManager.resolveKey(PrefsUtil.getString("A3_1", ""), "A3_1"));
        assertEquals("standin-banner-1", SdkKeyManager.resolveKey(PrefsUtil.getString("A3_2", ""), "A3_2"));
        // The banner SDK type is stored as text.
        assertEquals("13", PrefsUtil.getString("BANNER_SDK_TYPE", ""));
        assertEquals("standin-wx-app", SdkKeyManager.getInstance().wxAppId);
    }

    @Test
    public void resolveKey_withoutAStoredKey_answersTheManifestValue() {
        assertEquals("manifest-app", SdkKeyManager.resolveKey(PrefsUtil.getString("A1", ""), "A1"));
        assertEquals("", SdkKeyManager.resolveKey("", "NOT_IN_MANIFEST"));
    }
}
