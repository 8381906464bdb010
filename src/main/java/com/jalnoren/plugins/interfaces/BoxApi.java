package com.jalnoren.plugins.interfaces;

import java.util.List;

/** The local app box: installed and recommended apps. */
public interface BoxApi {

    void openLocalBox();

    String getUninstallApkData();

    boolean isOpenLocalBox();

    void requestIconLib();

    List<String> getEnjoyDatas();
}
