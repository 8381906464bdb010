package com.jalnoren.plugins.standin;

import com.jalnoren.listeners.ShareListener;
import com.jalnoren.plugins.interfaces.ShareModule;

import java.util.Arrays;

/**
 * Stands in for the "UmengShare" provider, the Umeng social share SDK: nothing leaves the device;
 * the share data counts as complete once the keys were configured.
 */
public class UmengShareStandIn implements ShareModule {

    private boolean keysConfigured;

    public void configShareKey() {
        keysConfigured = true;
        Calls.print(this, "configShareKey", "keys configured");
    }

    public boolean dataComplete(int platform) {
        Calls.print(this, "dataComplete", String.valueOf(keysConfigured), platform);
        return keysConfigured;
    }

    public void shareOne(int platform, String title, String text, String url, String picName) {
        Calls.print(this, "shareOne", state(), platform, title, text, url, picName);
    }

    public void directShare(String title, String text, String url, String picName, int platform, ShareListener listener) {
        Calls.print(this, "directShare", state(), title, text, url, picName, platform, listener);
    }

    public void openShareWithImagePath(int[] platform, String title, String text, String webUrl, String picUrl,
                                       ShareListener listener) {
        Calls.print(this, "openShareWithImagePath", state(), Arrays.toString(platform), title, text, webUrl, picUrl, listener);
    }

    private String state() {
        return keysConfigured ? "not shared: no network SDK here" : "not shared: keys not configured";
    }
}
