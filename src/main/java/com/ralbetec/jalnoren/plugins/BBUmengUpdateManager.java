package com.ralbetec.jalnoren.plugins;

import android.app.Activity;
import android.content.Context;

import com.jalnoren.bbmodule.utils.common.BBUmeng;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

public class BBUmengUpdateManager {
    /**
     * The holder class is loaded only on first getInstance call, so the single instance is created
     * lazily and without extra locking.
     */
    private static class BBUmengHolder{
        private final static BBUmengUpdateManager INSTANCE=new BBUmengUpdateManager();
    }
    private BBUmengUpdateManager(){}
    public synchronized static BBUmengUpdateManager getInstance(){
        return BBUmengHolder.INSTANCE;
    }
    /**
     * 请求升级包下载地址
     */
    public void requestUrl(final Context context, String appKey, String channelKey, final BBUmeng listener) {
        PluginUmengUpdate.getUpdateInfo(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                // Only an answered update (status Yes) is reported; no update, no Wi-Fi or a timeout
                // report nothing. The listener gets the path and the returned update is then
                // marked ignored, so it is not offered again.
                if (listener != null && updateStatus == UpdateStatus.Yes && updateInfo != null) {
                    listener.getUrlInfo(updateInfo.path);
                    UmengUpdateAgent.ignoreUpdate(context, updateInfo);
                }
            }
        }, appKey, channelKey, (Activity) context);
    }
}
