/*
 * Wraps the "Box" provider's calls and gives neutral results when it is absent: "" for
 * getUninstallApkData, false for isOpenLocalBox, and an empty list for getEnjoyDatas.
 */
package com.jalnoren.bridge;

import com.jalnoren.plugins.interfaces.BoxApi;
import java.util.ArrayList;
import java.util.List;

public class BoxBridge extends ServiceLocator {

    public static void openLocalBox() {
        BoxApi api = getService("Box");
        if (null == api) {
            return;
        }
        api.openLocalBox();
    }

    public static String getUninstallApkData() {
        BoxApi api = getService("Box");
        if (null == api) {
            return "";
        }
        return api.getUninstallApkData();
    }

    public static boolean isOpenLocalBox() {
        BoxApi api = getService("Box");
        if (null == api) {
            return false;
        }
        return api.isOpenLocalBox();
    }

    public static void requestIconLib() {
        BoxApi api = getService("Box");
        if (null == api) {
            return;
        }
        api.requestIconLib();
    }

    public static List<String> getEnjoyDatas() {
        BoxApi api = getService("Box");
        if (null == api) {
            // A new list is built on each call, so a caller can add to it without touching shared
            // state.
            return new ArrayList<String>();
        }
        return api.getEnjoyDatas();
    }

}
