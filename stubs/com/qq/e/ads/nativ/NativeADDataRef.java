package com.qq.e.ads.nativ;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Stands in for the Tencent GDT ads SDK's NativeADDataRef: one native ad of the stand-in's data
 * file. A click opens the ad's link, which for an app ad is its download.
 */
public class NativeADDataRef {

    private final String title;
    private final String desc;
    private final String iconUrl;
    private final String imgUrl;
    private final String url;
    private final boolean app;

    NativeADDataRef(String title, String desc, String iconUrl, String imgUrl, String url, boolean app) {
        this.title = title;
        this.desc = desc;
        this.iconUrl = iconUrl;
        this.imgUrl = imgUrl;
        this.url = url;
        this.app = app;
    }

    public boolean isAPP() {
        return app;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void onExposured(View view) {
        System.out.println("[GDT] exposure " + title);
    }

    public void onClicked(View view) {
        System.out.println("[GDT] click " + title + (app ? ", download " : ", open ") + url);
        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
