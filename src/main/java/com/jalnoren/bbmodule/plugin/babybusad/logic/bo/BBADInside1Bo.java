/*
 * Builds the JSON text for the first in-game ad slot from one unit, using an image kept on
 * external storage. When the image file exists, the JSON is built from the unit's fields and saved
 * to the keychain. When it does not, a background thread downloads it and the last saved JSON, or
 * "{}", is returned, so a new ad shows up only on a later call.
 */
package com.jalnoren.bbmodule.plugin.babybusad.logic.bo;

import android.app.Activity;

import com.jalnoren.bbmodule.plugin.babybusad.PluginJalnorenAd;
import com.jalnoren.bbmodule.plugin.babybusad.logic.BBADUnitData;
import com.jalnoren.bbmodule.utils.BBFileUtil;
import com.jalnoren.bbmodule.utils.SDCardUtil;
import com.jalnoren.bbmodule.utils.common.BBApplication;

import java.io.File;
import java.net.URL;

/**
 * 游戏内广告1：图片已在SD卡上时返回广告数据，否则在后台下载图片并返回上一次的结果
 */
public class BBADInside1Bo extends BBADBaseBo {

    /**
     * Keychain key under which the last built JSON is stored and read back.
     */
    private static String kc_img = "cbbpblb_bo_4";

    public static String getADData(final Activity act, BBADUnitData data) throws Exception {
        String result = "{}";
        if (data != null) {
            final String adId = data.getAdID();
            final String url = data.getUrl();
            // Example: ad id 9 and a url ending in "/img/456.png" give timestamp "456" and the
            // image path AD_FOLDER_INSIDE1 + "a_9/456.png".
            String timestamp = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
            final String image = PluginJalnorenAd.AD_FOLDER_INSIDE1 + "a_" + adId + "/" + timestamp + url.substring(url.lastIndexOf("."));
            if (BBFileUtil.checkFileInSdcardDir(act, image)) {
                // The exposure value is inserted without quotes, so it must already be JSON text;
                // an empty or missing value becomes an empty array.
                String exprosureUrl = data.getExposureUrl() == null ? "" : data.getExposureUrl().trim();
                if ("".equals(exprosureUrl)) {
                    exprosureUrl = "[]";
                }
                result = "{\"appKey\":\"" + data.getAppKey() + "\",\"appName\":\"" + data.getAppName() + "\",\"appLink\":\"" + data.getOpenUrl() + "\",\"appImagePath\":\"" + SDCardUtil.getSDPATH() + image + "\",\"umKey\":\"" + data.getUmKey() + "\",\"exprosureUrl\":" + exprosureUrl + ",\"openType\":\"" + data.getOpenType() + "\"}";
            } else {
                // 后台下载，图片在之后的调用中才可用
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The copy goes to a .temp file and is renamed only when it is
                            // complete, so the existence check above never accepts a half-written
                            // image.
                            File temp = new File(SDCardUtil.getSDPATH() + image + ".temp");
                            BBFileUtil.copyURLToFile(new URL(url), temp);
                            temp.renameTo(new File(SDCardUtil.getSDPATH() + image));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
        if ("{}".equals(result)) {
            // 使用keychain中上一次的结果
            String last = BBApplication.getInstance().getKeyChain(kc_img);
            if (!"".equals(last)) {
                result = last;
            }
        } else {
            BBApplication.getInstance().setKeyChain(kc_img, result);
        }
        return result;
    }
}
