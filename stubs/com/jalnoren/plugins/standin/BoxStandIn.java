package com.jalnoren.plugins.standin;

import com.jalnoren.plugins.interfaces.BoxApi;

import java.util.ArrayList;
import java.util.List;

/** Stands in for the "Box" provider, the product's app box: an empty box, opened or not. */
public class BoxStandIn implements BoxApi {

    private boolean opened;
    private final List<String> enjoyDatas = new ArrayList<String>();

    public void openLocalBox() {
        opened = true;
        Calls.print(this, "openLocalBox", "box open");
    }

    public boolean isOpenLocalBox() {
        Calls.print(this, "isOpenLocalBox", String.valueOf(opened));
        return opened;
    }

    public String getUninstallApkData() {
        Calls.print(this, "getUninstallApkData", "no apps");
        return "";
    }

    public void requestIconLib() {
        Calls.print(this, "requestIconLib", "no icons served");
    }

    public List<String> getEnjoyDatas() {
        Calls.print(this, "getEnjoyDatas", enjoyDatas.size() + " apps");
        return enjoyDatas;
    }
}
