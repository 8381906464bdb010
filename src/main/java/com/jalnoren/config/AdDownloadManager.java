/*
 * Turns the download and install callbacks of ad-delivered APKs into statistics events. The public
 * methods queue a DownloadTask with DownloadTaskManager, or a DownloadRecord with
 * BlackListManager, and each carries a listener. When those managers call back, the listener reads
 * the task's or record's info string as a tag and passes it to one of four report methods. Each
 * report method parses a tag that begins with "{" as an ADMediaBean in JSON; any other tag gets an
 * ad type and a key-position test, which together pick one event id from a fixed table. When a
 * download finishes and its listener has no caller callback, it registers an install record, which
 * is how install events follow a download.
 */
package com.jalnoren.config;

import android.text.TextUtils;

import com.jalnoren.aiolos.AiolosManager;
import com.jalnoren.bean.ADMediaBean;
import com.jalnoren.core.AdPosUtils;
import com.jalnoren.core.AdSwitchChecker;
import com.jalnoren.core.Logger;
import com.jalnoren.core.download.AdListener;
import com.jalnoren.core.download.ApkListener;
import com.jalnoren.core.download.BlackListManager;
import com.jalnoren.core.download.DownloadRecord;
import com.jalnoren.core.download.DownloadTask;
import com.jalnoren.core.download.DownloadTaskManager;
import com.jalnoren.stats.AdStatistics;
import com.google.gson.Gson;

/**
 * 广告下载上报工具
 */
public class AdDownloadManager {
    
    /**
     * Shared default listener with no caller callback. downloadListener() creates it on first use,
     * and every task queued without an AdListener reuses it.
     */
    private DownloadListener downloadListener;
    /**
     * Shared default install listener, created on first use by installListener(). It is attached
     * to records from recordDownload and recordDownloadError, and to completed downloads whose
     * listener has no callback.
     */
    private InstallListener installListener;
    
    /**
     * Private, so the only instance is the one built by SingletonHolder.
     */
    private AdDownloadManager() {
        
    }
    
    /**
     * Returns the one instance held by SingletonHolder.
     */
    public static AdDownloadManager getInstance() {
        return SingletonHolder.instance;
    }
    
    /**
     * Creates the shared listener on the first call and returns that same object afterwards. Its
     * callback stays null, so each completed download falls through to the default install record.
     */
    private DownloadListener downloadListener() {
        if (downloadListener == null) {
            downloadListener = new DownloadListener();
        }
        return downloadListener;
    }
    
    /**
     * Builds a fresh listener on each call, so each caller's AdListener receives only its own
     * task's events. The statistics are still reported before the callback runs.
     */
    private DownloadListener createDownloadListener(AdListener listener) {
        DownloadListener downloadListener = new DownloadListener();
        downloadListener.setCallback(listener);
        return downloadListener;
    }
    
    /**
     * Same lazy pattern as downloadListener(): one shared InstallListener whose callback is null,
     * so it only sends statistics.
     */
    private InstallListener installListener() {
        if (installListener == null) {
            installListener = new InstallListener();
        }
        return installListener;
    }
    
    /**
     * Builds a new InstallListener on each call, wrapping the caller's ApkListener; that listener
     * is invoked after the install statistics are reported.
     */
    private InstallListener createInstallListener(ApkListener apkListener) {
        InstallListener listener = new InstallListener();
        listener.setCallback(apkListener);
        return listener;
    }
    
    /**
     * 开始下载
     *
     * @param url 下载地址
     * @param key 下载包名
     */
    public void startDownload(String url, String key) {
        // key is passed twice, as both the task's key and its statistics tag.
        DownloadTaskManager.getInstance().addTask(new DownloadTask(url, key, key, downloadListener()));
    }
    
    /**
     * Queues a download with the shared listener. The listener later reads info as the tag, so
     * info decides which statistics events the task produces.
     */
    public void startDownloadTask(String url, String key, String name, String info) {
        Logger.d("download url = " + url);
        DownloadTaskManager.getInstance().addTask(new DownloadTask(url, key, name, info, downloadListener()));
    }
    
    /**
     * Like startDownloadTask, but with its own listener. Because its callback is non-null, a
     * completed download is handed to adListener and no install record is added here.
     */
    public void startDownloadWithListener(String url, String key, String name, String info, AdListener adListener) {
        Logger.d("download url = " + url);
        DownloadTaskManager.getInstance().addTask(new DownloadTask(url, key, name, info, createDownloadListener(adListener)));
    }
    
    /**
     * 广告安装apk完成记录
     */
    public void recordDownload(String key, String info) {
        // Registers an install record directly, without a download. Its install callbacks go to
        // the shared listener and produce only statistics.
        DownloadRecord record = new DownloadRecord(key, info);
        record.setListener(installListener());
        BlackListManager.getInstance().addRecord(record);
    }
    
    /**
     * Same as recordDownload, but the caller's ApkListener is called after the statistics on each
     * install outcome.
     */
    public void recordDownloadWithListener(String key, String info, ApkListener listener) {
        DownloadRecord record = new DownloadRecord(key, info);
        record.setListener(createInstallListener(listener));
        BlackListManager.getInstance().addRecord(record);
    }
    
    /**
     * 下载记录错误
     */
    public void recordDownloadError(String key, String info) {
        // Uses the same record and shared listener as recordDownload, but files the record through
        // addErrorRecord rather than addRecord.
        DownloadRecord record = new DownloadRecord(key, info);
        record.setListener(installListener());
        BlackListManager.getInstance().addErrorRecord(record);
    }
    
    
    /**
     * Called from the download failure and retry callbacks, with the task's info string as the
     * tag. The tag is dereferenced directly, so it must not be null.
     */
    private void reportApkDownload(String tag) {
        Logger.d("apk统计 " + "下载apk" + tag);
        // A tag opening with "{" is parsed as a JSON ADMediaBean and goes only to the self-ad
        // path; the ad-type tables are skipped.
        if (tag.startsWith("{")) {
            reportSelfAdDownload(tag);
            return;
        }
        int adType;
        // Any exception from getAdType maps to type 0. That type matches no case in either table,
        // so such a tag sends no event.
        try {
            adType = AdSwitchChecker.getAdType(tag);
        } catch (Exception e) {
            Logger.e("adType异常");
            adType = 0;
        }
        
        // Tags at a key position go to AdStatistics.recordKeyEvent with the app name; all others
        // go through the general table to AdSwitchChecker.sendEvent.
        if (AdSwitchChecker.containsKeyPos(tag)) {
            sendApkDownloadStat(adType, tag);
        } else {
            handleApkDownloadType(adType, tag);
        }
    }
    
    /**
     * 关键位置发送下载apk统计
     */
    private void sendApkDownloadStat(int adType, String tag) {
        // An empty id means nothing is sent. Types outside 1, 3, 10, 16, 17 and 18 keep it empty,
        // and the guard below skips the call.
        String eventId = "";
        String app = AdSwitchChecker.getAppName(tag);
        // asset stays true for every type that gets an id. The default case sets it false but also
        // leaves the id empty, so false never reaches recordKeyEvent.
        boolean asset = true;
        switch (adType) {
            case 1:
                eventId = "D5DF1AE929D342BF75BA5DE593AE1624";
                break;
            case 3:
                eventId = "CD5F7EAA694DDD5067695067E9C890D9";
                break;
            case 10:
                eventId = "979A6A675068616AE03021DB81CE7D85";
                break;
            // Type 16 splits further by a flag in the tag; see getDownloadStatKey.
            case 16:
                eventId = getDownloadStatKey(tag);
                break;
            case 17:
                eventId = "215A7D179D99EE45F48FE930B6CD308D";
                break;
            case 18:
                eventId = "FA2686923259F77CBB7778B377F506E5";
                break;
            default:
                asset = false;
                break;
        }
        if (!TextUtils.isEmpty(eventId)) {
            AdStatistics.getInstance().recordKeyEvent(eventId, app, asset);
        }
    }
    
    /**
     * 根据标识选择下载统计事件
     */
    private String getDownloadStatKey(String tag) {
        // Reads the second element of splitFlags, so the tag must yield at least two flags. Only
        // an exact "1" picks the first id; any other value, null included, picks the second. For
        // example, a second flag of "1" gives the first id and "0" gives the second.
        String flag = AdSwitchChecker.splitFlags(tag)[1];
        if ("1".equals(flag)) {
            return "7212A43813D42ADA2C0E5FC24C74A4EF";
        } else {
            return "1027661357BD67EE539DE41B3D95A0B9";
        }
    }
    
    /**
     * General table for download failure and retry. Types 8 and 22 report through their own
     * AdSwitchChecker calls with a text label and leave event empty, so sendEvent is not also
     * called for them.
     */
    private void handleApkDownloadType(int adType, String tag) {
        String event = "";
        switch (adType) {
            case 1:
                event = "d716026a67684c4895e7ff0db8917512";
                break;
            case 2:
                event = "aeb35d2b061641c58cd7ae90d5d09b85";
                break;
            case 3:
                event = "47bc5f5a68794230b2951bc2becb7da4";
                break;
            case 4:
                event = "197E95300C8A815ED700341882333136";
                break;
            case 6:
                event = "9F262CFBF94781AEE6DB8963E1D8AEF8";
                break;
            case 7:
                event = "E610E0B2805E88ABA67D874D28D7D7B3";
                break;
            case 8:
                AdSwitchChecker.sendCollectionStat("下载apk");
                break;
            case 13:
                event = "0B102EEA3541B13D399A79ACED0E5B2C";
                break;
            case 22:
                AdSwitchChecker.sendAppStat("请求下载");
                break;
            default:
                break;
        }
        
        // Unlisted types reach this point with an empty event, including the 0 used after a
        // getAdType failure, so nothing is sent.
        if (!TextUtils.isEmpty(event)) {
            AdSwitchChecker.sendEvent(event, tag);
        }
    }
    
    /**
     * 统计-apk下载完成
     */
    private void reportDownloadComplete(String tag) {
        // Mirrors reportApkDownload using the download-complete tables; only the ids and labels
        // differ.
        Logger.d("apk统计 " + "下载完成" + tag);
        if (tag.startsWith("{")) {
            reportSelfAdDownloadComplete(tag);
            return;
        }
        int adType;
        try {
            adType = AdSwitchChecker.getAdType(tag);
        } catch (Exception e) {
            Logger.e("adType异常");
            adType = 0;
        }
        
        if (AdSwitchChecker.containsKeyPos(tag)) {
            sendDownloadCompleteStat(adType, tag);
        } else {
            handleDownloadCompleteType(adType, tag);
        }
    }
    
    /**
     * 关键位置发送下载完成统计
     */
    private void sendDownloadCompleteStat(int adType, String tag) {
        // Same rules as sendApkDownloadStat: the same six types, asset true whenever an id is set,
        // and nothing sent for an empty id.
        String eventId = "";
        String app = AdSwitchChecker.getAppName(tag);
        boolean asset = true;
        switch (adType) {
            case 1:
                eventId = "CEBB467BBF3665B9C0884C96883893B8";
                break;
            case 3:
                eventId = "C74D1139D51F0BDD27A3EDCC11A36529";
                break;
            case 10:
                eventId = "91837DBFB8AA9764A5BECDDC4D419A73";
                break;
            case 16:
                eventId = getDownloadCompleteKey(tag);
                break;
            case 17:
                eventId = "7BC0C0B33BEC5CA62DDF1B512353623B";
                break;
            case 18:
                eventId = "5098F7C0280058B4DD9689C9B221A55E";
                break;
            default:
                asset = false;
                break;
        }
        if (!TextUtils.isEmpty(eventId)) {
            AdStatistics.getInstance().recordKeyEvent(eventId, app, asset);
        }
    }
    
    /**
     * Same two-way choice as getDownloadStatKey: a second flag of exactly "1" selects the first
     * id, and anything else selects the second.
     */
    private String getDownloadCompleteKey(String tag) {
        String flag = AdSwitchChecker.splitFlags(tag)[1];
        if ("1".equals(flag)) {
            return "83EF66D866A4CD449DF49E66A2CD20CA";
        } else {
            return "016C9FD9A2ECCC3E4031804D8FD0EBD4";
        }
    }
    
    /**
     * Unlike the download table, this one also covers type 14. Types 8 and 22 again use their own
     * labelled calls instead of sendEvent.
     */
    private void handleDownloadCompleteType(int adType, String tag) {
        String event = "";
        switch (adType) {
            case 1:
                event = "418e3b49b3ba493dae094fa0d55e434c";
                break;
            case 2:
                event = "ce0cb2ba893141279cfd1b2037759d8f";
                break;
            case 3:
                event = "ae74ab1a57ff43e78195b5c93089ec61";
                break;
            case 4:
                event = "660AFD568192E1F9D8FB48222CCE589E";
                break;
            case 6:
                event = "2858F0B69DE0270340DE6804BBEDA575";
                break;
            case 7:
                event = "F3511999C7AD97C7895AF27048FAB1F4";
                break;
            case 8:
                AdSwitchChecker.sendCollectionStat("下载apk完成");
                break;
            case 13:
                event = "247CF3DC7F1324D130F2E48DE3EFAC86";
                break;
            case 14:
                event = "66bbf29f0322412bbfe52fcc0bc96e6c";
                break;
            case 22:
                AdSwitchChecker.sendAppStat("下载完成");
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(event)) {
            AdSwitchChecker.sendEvent(event, tag);
        }
    }
    
    
    /**
     * Called from InstallListener.onInstallFailed. It uses the same dispatch as reportApkDownload,
     * with the install tables.
     */
    private void reportInstall(String tag) {
        Logger.d("apk统计 " + "安装apk" + tag);
        if (tag.startsWith("{")) {
            reportSelfAdInstall(tag);
            return;
        }
        int adType;
        try {
            adType = AdSwitchChecker.getAdType(tag);
        } catch (Exception e) {
            Logger.e("adType异常");
            adType = 0;
        }
        
        if (AdSwitchChecker.containsKeyPos(tag)) {
            sendInstallStat(adType, tag);
        } else {
            handleInstallType(adType, tag);
        }
    }
    
    /**
     * 关键位置发送安装apk统计
     */
    private void sendInstallStat(int adType, String tag) {
        // Same six types and asset rule as the other key-position senders.
        String eventId = "";
        String app = AdSwitchChecker.getAppName(tag);
        boolean asset = true;
        switch (adType) {
            case 1:
                eventId = "22862B4BB7CB9A61EA7E4CAFA57E849A";
                break;
            case 3:
                eventId = "A8D5B9855138B4FA329A3596CE14FDB1";
                break;
            case 10:
                eventId = "DEBC6243D778CEB3EDA7E70E5933E40A";
                break;
            case 16:
                eventId = getInstallStatKey(tag);
                break;
            case 17:
                eventId = "87E5619D38B9101A08D423DEC7E1E261";
                break;
            case 18:
                eventId = "FE3B30EC5EF1D2734FAA73FD2D622871";
                break;
            default:
                asset = false;
                break;
        }
        if (!TextUtils.isEmpty(eventId)) {
            AdStatistics.getInstance().recordKeyEvent(eventId, app, asset);
        }
    }
    
    /**
     * A second flag of exactly "1" selects the first install id; anything else selects the second.
     */
    private String getInstallStatKey(String tag) {
        String flag = AdSwitchChecker.splitFlags(tag)[1];
        if ("1".equals(flag)) {
            return "333A15A044209678BE5ACE259CB5372A";
        } else {
            return "90940EBA7065DFE530427F4E5285676D";
        }
    }
    
    private void handleInstallType(int adType, String tag) {
        String event = "";
        switch (adType) {
            case 1:
                event = "0a61410f0f0e482192367048c552944d";
                break;
            case 2:
                event = "6d892f1805c24e87b1c2874fe9e11812";
                break;
            case 3:
                event = "14064e42231447ea9bb53c75c4d309e4";
                break;
            case 4:
                event = "78114F2CD1490EC2C242639999597EE4";
                break;
            case 6:
                event = "7870B4D23B731C877E401DD24CA7E051";
                break;
            case 7:
                event = "066738AB89E76BCFF35ACBAB56E1E058";
                break;
            // Type 8 splits by app category. When the category equals the literal here, a
            // collection stat is sent and event stays empty; any other category, null included,
            // gets a sendEvent id instead.
            case 8:
                if ("大全".equals(AdSwitchChecker.getAppCategory(tag))) {
                    AdSwitchChecker.sendCollectionStat("请求安装apk");
                } else {
                    event = "ddd74ab3f4554463a73b1b0a204871d7";
                }
                break;
            case 13:
                event = "F1BFD70F071797A2AF98AC3FF00DD6A5";
                break;
            case 22:
                AdSwitchChecker.sendAppStat("请求安装");
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(event)) {
            AdSwitchChecker.sendEvent(event, tag);
        }
    }
    
    /**
     * Called from InstallListener.onInstallComplete. It uses the same dispatch, with the
     * install-complete tables.
     */
    private void reportInstallComplete(String tag) {
        Logger.d("apk统计 " + "安装完成" + tag);
        if (tag.startsWith("{")) {
            reportSelfAdInstallComplete(tag);
            return;
        }
        int adType;
        try {
            adType = AdSwitchChecker.getAdType(tag);
        } catch (Exception e) {
            Logger.e("adType异常");
            adType = 0;
        }
        
        if (AdSwitchChecker.containsKeyPos(tag)) {
            sendInstallCompleteStat(adType, tag);
        } else {
            handleInstallCompleteType(adType, tag);
        }
    }
    
    /**
     * 关键位置发送安装完成统计
     */
    private void sendInstallCompleteStat(int adType, String tag) {
        // Same six types and asset rule as the other key-position senders.
        String eventId = "";
        String app = AdSwitchChecker.getAppName(tag);
        boolean asset = true;
        switch (adType) {
            case 1:
                eventId = "1AB17F2743BC86FA7DD09E56A7D1590B";
                break;
            case 3:
                eventId = "EE15E6B95E5E8B62BD124CE208FFD38E";
                break;
            case 10:
                eventId = "FE5D411A52D1EEB82AF0C0770501CC97";
                break;
            case 16:
                eventId = getInstallCompleteKey(tag);
                break;
            case 17:
                eventId = "36FF2C069475C9EA884B610DB6B2A0ED";
                break;
            case 18:
                eventId = "3A4023936E2F459B18A5952565877583";
                break;
            default:
                asset = false;
                break;
        }
        if (!TextUtils.isEmpty(eventId)) {
            AdStatistics.getInstance().recordKeyEvent(eventId, app, asset);
        }
    }
    
    /**
     * A second flag of exactly "1" selects the first id; anything else selects the second.
     */
    private String getInstallCompleteKey(String tag) {
        String flag = AdSwitchChecker.splitFlags(tag)[1];
        if ("1".equals(flag)) {
            return "706429DFBD24CD73A97B1F05B3632D11";
        } else {
            return "AD0F956C5F2C5735B1F0940440C5B194";
        }
    }
    
    /**
     * The widest table: besides the types in handleInstallType, it covers 14, 20, 21, 30 and 31.
     */
    private void handleInstallCompleteType(int adType, String tag) {
        String event = "";
        switch (adType) {
            case 1:
                event = "b166bb0133864069b0e59fced80d472b";
                break;
            case 2:
                event = "0ac06b84f9db40af997102c13e6d0902";
                break;
            case 3:
                event = "d216e70441ed4889b127cba5a53abeee";
                break;
            case 4:
                event = "644828FAEA3E62B2ECCF974B998076B2";
                break;
            case 6:
                event = "094F6C2B22CECF64B0AE3E60362292F3";
                break;
            case 7:
                event = "918B242C6C63C776936B3C5EB149F675";
                break;
            case 8:
                if ("大全".equals(AdSwitchChecker.getAppCategory(tag))) {
                    AdSwitchChecker.sendCollectionStat("安装apk完成");
                } else {
                    event = "6a46a24d45134409adf8154859f27bbd";
                }
                break;
            case 13:
                event = "F65A8043B674C752E4D40F86854CE80C";
                break;
            case 14:
                event = "d4e9e80e14b249fa9870168d8d6fceaa";
                break;
            case 20:
                event = "64668AD6E127937DEA9305F103011857";
                break;
            case 21:
                event = "CA8684377176AF03EC9ECAC957E3F723";
                break;
            case 22:
                AdSwitchChecker.sendAppStat("安装完成");
                break;
            // Types 30 and 31 pass the whole tag to their own AdSwitchChecker calls and leave
            // event empty, so no sendEvent follows.
            case 30:
                AdSwitchChecker.sendLabeledStat("安装完成", tag);
                break;
            case 31:
                AdSwitchChecker.reportInstalled(tag);
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(event)) {
            AdSwitchChecker.sendEvent(event, tag);
        }
    }
    
    /**
     * 自家广告统计
     */
    private void reportSelfAdDownload(String tag) {
        Logger.d("download4SelfAdWithJson " + tag);
        String selfAdAppId = "";
        String selfAdPos = "";
        String selfAdApp = "";
        // Gson fills an ADMediaBean from the JSON tag. Malformed JSON makes fromJson throw, and
        // that exception is not caught in this method.
        ADMediaBean bean = new Gson().fromJson(tag, ADMediaBean.class);
        // Only position 7 has ids. Any other value leaves all three strings empty, so
        // reportAdMedia records nothing.
        int adPos = AdPosUtils.toInt(bean.getAdPos());
        switch (adPos) {
            case 7:
                selfAdPos = "c95192fa815b4fb99d6107ded3dbf451";
                selfAdAppId = "E610E0B2805E88ABA67D874D28D7D7B3";
                selfAdApp = "1E7AC8DD-0062-7957-463B-E7EAC520977A";
                break;
        }
        reportAdMedia(selfAdPos, selfAdAppId, selfAdApp, bean);
    }
    
    /**
     * 自家广告下载完成统计
     */
    private void reportSelfAdDownloadComplete(String tag) {
        // Same shape as reportSelfAdDownload, with the download-complete ids for position 7.
        String selfAdAppId = "";
        String selfAdPos = "";
        String selfAdApp = "";
        ADMediaBean bean = new Gson().fromJson(tag, ADMediaBean.class);
        int adPos = AdPosUtils.toInt(bean.getAdPos());
        switch (adPos) {
            case 7:
                selfAdPos = "dc0a381f997f44079be4af424e9195f0";
                selfAdAppId = "F3511999C7AD97C7895AF27048FAB1F4";
                selfAdApp = "780082B0-5AE8-9B92-C19F-092AF0B508C2";
                break;
        }
        reportAdMedia(selfAdPos, selfAdAppId, selfAdApp, bean);
    }
    
    /**
     * 自家广告安装统计
     */
    private void reportSelfAdInstall(String tag) {
        // Same shape, with the install ids for position 7.
        String selfAdAppId = "";
        String selfAdPos = "";
        String selfAdApp = "";
        ADMediaBean bean = new Gson().fromJson(tag, ADMediaBean.class);
        int adPos = AdPosUtils.toInt(bean.getAdPos());
        switch (adPos) {
            case 7:
                selfAdPos = "7348a86a8dcf461f95bfda43e2e46c09";
                selfAdAppId = "066738AB89E76BCFF35ACBAB56E1E058";
                selfAdApp = "20E2E4CE-B590-8CB5-D873-4615EDD01C41";
                break;
        }
        reportAdMedia(selfAdPos, selfAdAppId, selfAdApp, bean);
    }
    
    /**
     * 自家广告安装完成统计
     */
    private void reportSelfAdInstallComplete(String tag) {
        // Same shape, with the install-complete ids for position 7.
        String selfAdAppId = "";
        String selfAdPos = "";
        String selfAdApp = "";
        ADMediaBean bean = new Gson().fromJson(tag, ADMediaBean.class);
        int adPos = AdPosUtils.toInt(bean.getAdPos());
        switch (adPos) {
            case 7:
                selfAdPos = "d95ecf79eebf4e07981e7ba1153658bb";
                selfAdAppId = "918B242C6C63C776936B3C5EB149F675";
                selfAdApp = "20952F4C-B769-F5C8-3C0F-2D1FA37DA1E1";
                break;
        }
        reportAdMedia(selfAdPos, selfAdAppId, selfAdApp, bean);
    }
    
    /**
     * Sends up to three events and skips each one whose id is empty. selfAdApp goes with the app
     * id, selfAdPos with the position, and selfAdAppId with a combined position and the app key.
     */
    private void reportAdMedia(String selfAdPos, String selfAdAppId, String selfAdApp, ADMediaBean bean) {
        if (!TextUtils.isEmpty(selfAdApp)) {
            AdStatistics.getInstance().recordAdEvent(selfAdApp, bean.getBlockInfo(), bean.getAppId());
        }
        if (!TextUtils.isEmpty(selfAdPos)) {
            AdStatistics.getInstance().recordAdEvent(selfAdPos, bean.getBlockInfo(), bean.getPosition());
        }
        if (!TextUtils.isEmpty(selfAdAppId)) {
            // Joins block info and position with an underscore; for example, block info "home" and
            // position "3" give "home_3".
            String pos = bean.getBlockInfo() + "_" + bean.getPosition();
            AdStatistics.getInstance().recordAppEvent(selfAdAppId, pos, bean.getAppKey());
        }
    }
    
    /**
     * Bridges DownloadTaskManager callbacks to the report methods and then to an optional caller
     * AdListener. Each callback reports first and calls back second.
     */
    private class DownloadListener implements AdListener {
        
        /**
         * Null for the shared listener; createDownloadListener sets it for per-caller listeners.
         */
        AdListener callback = null;
        
        public void setCallback(AdListener callback) {
            this.callback = callback;
        }
        
        /**
         * splitTag breaks the info string into parts. When there are at least two parts and the
         * first is "game_bus", the second part is recorded as the event attribute. The general
         * report below still runs for every tag.
         */
        @Override
        public void onDownloadComplete(DownloadTask task) {
            Logger.d("downloadComplete" + task.getInfo());
            String[] array = AdSwitchChecker.splitTag(task.getInfo());
            if (array.length >= 2) {
                if ("game_bus".equals(array[0])) {
                    AdStatistics.getInstance().recordEvent("efd0cebc-78ad-4f87-a232-ac8a3533c142", array[1]);
                    // Only a completed download is also sent to AiolosManager, keyed by the task
                    // key rather than the tag.
                    AiolosManager.getInstance().recordEvent("efd0cebc-78ad-4f87-a232-ac8a3533c142", task.getKey());
                }
            }
            reportDownloadComplete(task.getInfo());
            // A caller callback takes over the completed task. Without one, an install record is
            // registered with the shared install listener, so install events are later reported
            // for the same key and info.
            if (callback != null) {
                callback.onDownloadComplete(task);
            } else {
                DownloadRecord record = new DownloadRecord(task.getKey(), task.getInfo());
                record.setListener(installListener());
                BlackListManager.getInstance().addRecord(record);
            }
        }
        
        @Override
        public void onDownloadFailed(DownloadTask task) {
            String[] array = AdSwitchChecker.splitTag(task.getInfo());
            if (array.length >= 2) {
                if ("game_bus".equals(array[0])) {
                    AdStatistics.getInstance().recordEvent("8160bd0f-20dd-4bc9-a230-c763e85b4f90", array[1]);
                }
            }
            // Failure and retry both report through reportApkDownload, using the download table
            // with the same tag.
            reportApkDownload(task.getInfo());
            if (callback != null) {
                callback.onDownloadFailed(task);
            }
        }
        
        /**
         * Sends no game_bus event; it only reports through the download table and then calls the
         * optional callback.
         */
        @Override
        public void onDownloadRetry(DownloadTask task) {
            reportApkDownload(task.getInfo());
            if (callback != null) {
                callback.onDownloadRetry(task);
            }
        }
    }
    
    /**
     * Install-side counterpart of DownloadListener: each callback reports the record's info string
     * and then calls the optional ApkListener.
     */
    private class InstallListener implements ApkListener {
        
        ApkListener callback = null;
        
        public void setCallback(ApkListener callback) {
            this.callback = callback;
        }
        
        /**
         * As in onDownloadComplete, a game_bus tag records its second part and also goes to
         * AiolosManager with the record key.
         */
        @Override
        public void onInstallComplete(DownloadRecord record) {
            String[] array = AdSwitchChecker.splitTag(record.getInfo());
            if (array.length >= 2) {
                if ("game_bus".equals(array[0])) {
                    AdStatistics.getInstance().recordEvent("2681c322-7648-4990-9e72-2fc14b0e899d", array[1]);
                    AiolosManager.getInstance().recordEvent("2681c322-7648-4990-9e72-2fc14b0e899d", record.getKey());
                }
            }
            reportInstallComplete(record.getInfo());
            if (callback != null) {
                callback.onInstallComplete(record);
            }
        }
        
        /**
         * A failed install reports through reportInstall, using the install table, and sends no
         * AiolosManager event.
         */
        @Override
        public void onInstallFailed(DownloadRecord record) {
            String[] array = AdSwitchChecker.splitTag(record.getInfo());
            if (array.length >= 2) {
                if ("game_bus".equals(array[0])) {
                    AdStatistics.getInstance().recordEvent("fe7c2966-3005-4dd3-931e-760f63f454a6", array[1]);
                }
            }
            reportInstall(record.getInfo());
            if (callback != null) {
                callback.onInstallFailed(record);
            }
        }
    }
    
    /**
     * Holder idiom: the JVM initialises this nested class, and so the instance, only when
     * getInstance first reads it, and does so only once.
     */
    private static class SingletonHolder {
        private static final AdDownloadManager instance = new AdDownloadManager();
    }
}
