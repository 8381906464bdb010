package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.comm.util.AdError;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the Tencent GDT ads SDK's NativeAD (the legacy native API). loadAD hands the
 * listener, on the main thread, up to the asked number of ads that the data file gdt_ads.json
 * lists for the position id (their images served by GdtServer on 127.0.0.1:18085), or onNoAD
 * with the file's error code for the position, 501 (no fill) when it lists nothing.
 */
public class NativeAD {

    public static final String DATA = "stubs/com/jalnoren/standin/gdt_ads.json";
    private static final int NO_FILL = 501;

    private final String posId;
    private final NativeAdListener listener;

    public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void setDownAPPConfirmPolicy(DownAPPConfirmPolicy policy) {
        // the stand-in has no confirm dialog of its own
    }

    public void loadAD(int count) {
        final List<NativeADDataRef> ads = new ArrayList<>();
        int errorCode = NO_FILL;
        try {
            JsonElement entry = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA)),
                    StandardCharsets.UTF_8)).getAsJsonObject().get(posId);
            if (entry != null && entry.isJsonArray()) {
                JsonArray list = entry.getAsJsonArray();
                for (int i = 0; i < list.size() && i < count; i++) {
                    JsonObject ad = list.get(i).getAsJsonObject();
                    ads.add(new NativeADDataRef(ad.get("title").getAsString(), ad.get("desc").getAsString(),
                            ad.get("icon").getAsString(), ad.get("img").getAsString(),
                            ad.get("url").getAsString(), ad.get("app").getAsBoolean()));
                }
            } else if (entry != null) {
                errorCode = entry.getAsInt();
            }
        } catch (IOException e) {
            errorCode = 405;
        }
        System.out.println("[GDT] loadAD " + posId + " x" + count + ": "
                + (ads.isEmpty() ? "no ad, error " + errorCode : ads.size() + " ads"));
        final AdError error = new AdError(errorCode, "no ad for " + posId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ads.isEmpty()) {
                    listener.onNoAD(error);
                } else {
                    listener.onADLoaded(ads);
                }
            }
        });
    }

    public interface NativeAdListener {
        void onADLoaded(List<NativeADDataRef> list);

        void onNoAD(AdError error);

        void onADStatusChanged(NativeADDataRef ad);

        void onADError(NativeADDataRef ad, AdError error);
    }
}
