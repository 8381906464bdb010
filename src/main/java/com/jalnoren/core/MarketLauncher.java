package com.jalnoren.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalnoren.app.App;
import com.jalnoren.config.AdDownloadManager;
import com.jalnoren.core.download.AdListener;
import com.jalnoren.module.bridge.DownloadBridge;
import com.jalnoren.bridge.LogBridge;

/**
 * 应用市场跳转管理类
 * <p>
 * 此类负责管理应用市场跳转、下载和广告打开等操作。
 * 主要功能包括：
 * 1. 根据渠道号打开对应的应用市场
 * 2. 处理广告链接的打开和下载逻辑
 * 3. 支持多种渠道（百度、奇虎、腾讯、小米、华为、三星等）
 * </p>
 */
public class MarketLauncher {

    // ======================== 常量定义 ========================

    /**
     * 状态 - 广告SDK下载或应用市场
     */
    private static final int STATE_AD_SDK = 1;

    /**
     * 状态 - 市场链接
     */
    private static final int STATE_MARKET_LINK = 2;

    /**
     * 状态 - 原生
     */
    private static final int STATE_NATIVE = 4;

    // ======================== 私有成员变量 ========================

    /**
     * 上次点击时间
     */
    private static long lastClickTime = -1;

    // ======================== 公共方法 ========================

    /**
     * 根据渠道号打开应用市场
     * <p>
     * 根据渠道配置打开对应的应用市场
     * </p>
     *
     * @param packageName 应用包名
     */
    public static void openMarketByChannel(String packageName) {
        String channel = App.get().channel;
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        // Each opener receives the id without surrounding spaces, so " com.a.b " becomes
        // "com.a.b".
        final String pkg = packageName.trim();

        // Same mapping as openMarketOrFallback, except that the two channels sharing a case with
        // openMarketWithUtm go through it with an empty base, so their store link carries a
        // referrer with the fixed fallback source. Any channel not listed uses openMarketUri.
        switch (channel) {
            case "A004":
                // 小米市场
                openXiaomiMarket(pkg); // 调用小米市场
                break;
            case "A023":
            case "A023_SDK":
                // 华为市场
                openHuaweiAppMarket(pkg); // 调用华为商店
                break;
            case "A022":
                // 三星市场
                openSamsungApps(pkg); // 调用三星应用商店
                break;
            case "A017":
                // 步步高市场
                openBbkMarket(pkg); // 调用步步高应用商店
                break;
            case "A016":
                // OPPO市场
                openOppoMarket(pkg); // 调用OPPO应用商店
                break;
            case "A001":
                // 百度市场
                openBaiduMarket(pkg); // 调用百度应用商店
                break;
            case "A002":
                // 奇虎市场
                openQihooMarket(pkg); // 调用360应用商店
                break;
            case "A003":
                // 腾讯市场
                openTencentMarket(pkg); // 调用腾讯应用宝
                break;
            case "A005":
            case "A030":
                // 带UTM参数打开市场
                openMarketWithUtm(pkg, ""); // 打开市场UTM
                break;
            case "A006":
                // 豌豆荚市场
                openWandoujiaMarket(pkg); // 调用豌豆荚应用市场
                break;
            default:
                // 其他渠道，打开市场链接
                openMarketUri(pkg); // 打开市场URI
                break;
        }
    }

    /**
     * 根据渠道号打开应用市场
     *
     * @param packageName 应用包名
     */
    public static void openMarketOrFallback(String packageName) {
        // Returns before the channel is read when the package name is null or empty.
        if (TextUtils.isEmpty(packageName)) {
            return; // 包名为空
        }
        final String pkg = packageName.trim();

        String channel = App.get().channel;

        switch (channel) {
            case "A004":
                // 小米市场
                openXiaomiMarket(pkg); // 调用小米市场
                break;
            case "A023":
            case "A023_SDK":
                // 华为市场
                openHuaweiAppMarket(pkg); // 调用华为商店
                break;
            case "A022":
                // 三星市场
                openSamsungApps(pkg); // 调用三星应用商店
                break;
            case "A017":
                // 步步高市场
                openBbkMarket(pkg); // 调用步步高应用商店
                break;
            case "A016":
                // OPPO市场
                openOppoMarket(pkg); // 调用OPPO应用商店
                break;
            case "A001":
                // 百度市场
                openBaiduMarket(pkg); // 调用百度应用商店
                break;
            case "A002":
                // 奇虎市场
                openQihooMarket(pkg); // 调用360应用商店
                break;
            case "A003":
                // 腾讯市场
                openTencentMarket(pkg); // 调用腾讯应用宝
                break;
            case "A006":
                // 豌豆荚市场
                openWandoujiaMarket(pkg); // 调用豌豆荚应用市场
                break;
            // Unlike openMarketByChannel, these two channels open the vending store page with the
            // bare package id and no referrer.
            case "A005":
            case "A030":
                // 使用Google Play
                openGooglePlayMarket(pkg); // 打开Google Play
                break;
            default:
                // 其他渠道，打开市场链接
                openMarketUri(pkg); // 打开市场URI
                break;
        }
    }

    /**
     * 判断是否应该使用直接下载
     *
     * @return true-应该使用直接下载，false-应该使用应用市场
     */
    public static boolean shouldUseDirectDownload() {
        // A stored preference wins. Its default depends on the channel: six channels default to
        // "2" and all others to "1". Example: a listed channel with no stored value and its store
        // installed gives "2" and true. A channel missing from the switch in
        // isChannelMarketInstalled always yields false, whatever the preference says.
        return TextUtils.equals("2", PrefsUtil.getString("download_state", getDownloadStateValue()))
                && isChannelMarketInstalled();
    }

    /**
     * 下载或打开市场
     *
     * @param packageName 包名
     * @param property    广告属性
     * @param base        广告点来源
     */
    public static void downloadOrOpenMarket(String packageName, String property, String base) {
        // base decides the channel type. The download goes through the bridge only when that type
        // may download and base is not blocked; otherwise the channel's store page opens instead.
        int channelType = AdDownloadReporter.getChannelType(base);
        if (DownloadBridge.DownloadManager.canDownload(channelType) && !AdDownloadReporter.isDownloadBlocked(base)) {
            DownloadBridge.DownloadManager.download(packageName, property, channelType);
        } else {
            openMarketOrFallback(packageName);
        }
    }

    // ======================== 应用市场跳转方法 ========================

    /**
     * 打开小米市场
     *
     * @param packageName 应用包名
     */
    private static void openXiaomiMarket(String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // App.get() is the launching context, and starting an activity from a context that is
            // not an Activity requires FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 新任务启动
            intent.setData(Uri.parse("market://details?id=" + packageName)); // 小米市场URI
            // setPackage limits resolution to this one store. If that store is absent,
            // startActivity throws, the catch prints the exception, and nothing opens; there is no
            // fallback to another store.
            intent.setPackage("com.xiaomi.market"); // 设置小米市场包名
            App.get().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开Google Play市场
     *
     * @param packageName 应用包名
     */
    private static void openGooglePlayMarket(String packageName) {
        try {
            Logger.d("openGoogleMarket:" + packageName);
            // openMarketWithUtm also calls this, passing the id followed by its referrer parameter
            // as packageName, so the whole string lands after id=.
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 新任务启动
            intent.setPackage("com.android.vending"); // 设置Google Play包名
            App.get().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开华为应用市场
     *
     * @param packageName 应用包名
     */
    private static void openHuaweiAppMarket(String packageName) {
        try {
            Intent intent = new Intent();
            intent.setAction("com.huawei.appmarket.intent.action.AppDetail"); // 华为商店详情Action
            intent.setPackage("com.huawei.appmarket"); // 设置华为商店包名
            Bundle bundle = new Bundle();
            bundle.putString("APP_PACKAGENAME", packageName); // 设置应用包名参数
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 新任务启动
            App.get().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ======================== 应用市场安装检查方法 ========================

    /**
     * 检查百度应用商店是否安装
     *
     * @return true-已安装，false-未安装
     */
    private static boolean isBaiduAppSearchInstalled() {
        return isPackageInstalled(App.get(), "com.baidu.appsearch"); // 百度应用商店包名
    }

    /**
     * 检查360应用商店是否安装
     *
     * @return true-已安装，false-未安装
     */
    private static boolean isQihooAppStoreInstalled() {
        return isPackageInstalled(App.get(), "com.qihoo.appstore"); // 360应用商店包名
    }

    /**
     * 检查腾讯应用宝是否安装
     *
     * @return true-已安装，false-未安装
     */
    private static boolean isTencentMarketInstalled() {
        return isPackageInstalled(App.get(), "com.tencent.android.qqdownloader"); // 腾讯应用宝包名
    }

    /**
     * 检查小米应用商店是否安装
     *
     * @return true-已安装，false-未安装
     */
    public static boolean isXiaomiMarketInstalled() {
        return isPackageInstalled(App.get(), "com.xiaomi.market"); // 小米应用商店包名
    }

    /**
     * 检查Google Play是否安装
     *
     * @return true-已安装，false-未安装
     */
    private static boolean isGooglePlayInstalled() {
        return isPackageInstalled(App.get(), "com.android.vending"); // Google Play包名
    }

    /**
     * 检查OPPO应用商店是否安装
     *
     * @return true-已安装，false-未安装
     */
    private static boolean isOppoMarketInstalled() {
        return isPackageInstalled(App.get(), "com.oppo.market"); // OPPO应用商店包名
    }

    /**
     * 检查步步高应用商店是否安装
     *
     * @return true-已安装，false-未安装
     */
    private static boolean isBbkAppStoreInstalled() {
        return isPackageInstalled(App.get(), "com.bbk.appstore"); // 步步高应用商店包名
    }

    /**
     * 检查三星应用商店是否安装
     *
     * @return true-已安装，false-未安装
     */
    public static boolean isSamsungAppsInstalled() {
        return isPackageInstalled(App.get(), "com.sec.android.app.samsungapps"); // 三星应用商店包名
    }

    /**
     * 检查华为应用商店是否安装
     *
     * @return true-已安装，false-未安装
     */
    private static boolean isHuaweiAppMarketInstalled() {
        return isPackageInstalled(App.get(), "com.huawei.appmarket"); // 华为应用商店包名
    }

    /**
     * 检查豌豆荚是否安装
     *
     * @return true-已安装，false-未安装
     */
    private static boolean isWandoujiaInstalled() {
        return isPackageInstalled(App.get(), "com.wandoujia.phoenix2"); // 豌豆荚包名
    }

    // ======================== 跳转应用市场 ========================

    /**
     * 打开百度市场
     *
     * @param packageName 应用包名
     */
    private static void openBaiduMarket(String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 新任务启动
            intent.setData(Uri.parse("market://details?id=" + packageName));
            intent.setPackage("com.baidu.appsearch"); // 设置百度市场包名
            App.get().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开360市场
     *
     * @param packageName 应用包名
     */
    private static void openQihooMarket(String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 新任务启动
            intent.setData(Uri.parse("market://details?id=" + packageName));
            intent.setPackage("com.qihoo.appstore"); // 设置360市场包名
            App.get().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开腾讯市场
     *
     * @param packageName 应用包名
     */
    private static void openTencentMarket(String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 新任务启动
            intent.setData(Uri.parse("market://details?id=" + packageName)); // 腾讯市场URI
            intent.setPackage("com.tencent.android.qqdownloader"); // 设置腾讯市场包名
            App.get().startActivity(intent);
            // The log runs only after startActivity returned, so a failed start is not logged
            // here.
            Logger.d("openTencentMarket:" + packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开豌豆荚市场
     *
     * @param packageName 应用包名
     */
    private static void openWandoujiaMarket(String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 新任务启动
            intent.setData(Uri.parse("market://details?id=" + packageName));
            intent.setPackage("com.wandoujia.phoenix2"); // 设置豌豆荚市场包名
            App.get().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开OPPO市场
     *
     * @param packageName 应用包名
     */
    private static void openOppoMarket(String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 新任务启动
            intent.setData(Uri.parse("market://details?id=" + packageName));
            intent.setPackage("com.oppo.market"); // 设置OPPO市场包名
            App.get().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开步步高市场
     *
     * @param packageName 应用包名
     */
    private static void openBbkMarket(String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 新任务启动
            intent.setData(Uri.parse("market://details?id=" + packageName));
            intent.setPackage("com.bbk.appstore"); // 设置步步高市场包名
            App.get().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开三星市场
     *
     * @param packageName 应用包名
     */
    private static void openSamsungApps(String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClassName(
                    "com.sec.android.app.samsungapps",
                    "com.sec.android.app.samsungapps.Main"); // 设置三星应用市场Activity
            intent.setData(Uri.parse("http://apps.samsung.com/appquery/appDetail.as?appId=" + packageName)); // 设置市场URI
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 新任务启动
            App.get().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ======================== 通用方法 ========================

    /**
     * 检查应用是否已安装
     *
     * @param context     上下文
     * @param packageName 包名
     * @return true-已安装，false-未安装
     */
    private static boolean isPackageInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            // Flags 0 asks for no extra info; success alone shows that the package exists.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package leaves packageInfo null, so the method returns false.
            Logger.w(packageName + "is not exist");
        }
        return packageInfo != null;
    }

    /**
     * 检查是否有应用可以处理market链接
     *
     * @return true-可用，false-不可用
     */
    private static boolean isMarketLinkHandled() {
        Intent intent = new Intent();
        intent.setData(Uri.parse("market://details?id=android.browser")); // 用于探测的market链接
        return App.get().getPackageManager().queryIntentActivities(
                intent, PackageManager.MATCH_DEFAULT_ONLY).size() != 0;
    }

    /**
     * 根据com.xxx.xx跳转到应用市场的对应应用页面
     *
     * @param pkg 包名
     */
    public static void openMarketOrBrowser(String pkg) {
        Uri uri = Uri.parse("market://details?id=" + pkg.trim());
        // Both branches start the same VIEW intent. The first runs only when a handler was found.
        // The second is wrapped so that a failed start only logs instead of throwing.
        if (isMarketLinkHandled()) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 新任务启动
            App.get().startActivity(intent);
        } else {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 新任务启动
                intent.setData(uri);
                App.get().startActivity(intent);
            } catch (Exception e) {
                Logger.e("network error !");
            }
        }
    }

    // ======================== 广告跳转方法 ========================

    /**
     * 处理广告链接打开
     *
     * @param browserUrl  浏览器URL
     * @param packageName 应用包名
     * @param property    广告ID
     * @param base        广告点来源
     * @param state       跳转方式-1通过广告SDK下载或打开市场 2打开市场链接 4交给原生处理
     */
    public static void openLink(String browserUrl, String packageName, String property, String base, Integer state) {
        // 检查点击间隔
        long currentTime = System.currentTimeMillis();
        // A 1000 ms debounce shared with openLinkWithChannel. Example: a click at 5000 passes and
        // stores 5000; a click at 5600 is dropped without updating the time; a click at 6000
        // passes again, since the difference of 1000 is not below 1000. The initial -1 lets the
        // first click through.
        if ((currentTime - lastClickTime) < 1000L) {
            return;
        }
        lastClickTime = currentTime;

        // 上报点击
        AdDownloadReporter.reportClick(base, packageName);

        // The click was already reported, so it counts even when the app is opened, a special
        // package is handled or the network is down. The open-app and special-package routes come
        // before the network check, so they still run offline.
        if (AdRules.shouldOpenApp(packageName)) {
            AdRules.openApp(packageName, false);
            return;
        }

        // 检查特定包名处理逻辑
        if (AdRules.isSpecialPackage(packageName)) {
            AdRules.handleSpecialPackage(packageName, base);
            return;
        }

        if (!NetworkChecker.isAvailable()) {
            return;
        }

        // Trimming happens only here, after the reporter and the rule checks have seen the raw
        // name.
        final String pkg = packageName.trim();

        // 仅允许跳转应用市场时
        if (AdRules.isMarketOnly()) {
            // The ad source base becomes the referrer's utm_source when it starts with 900_.
            openMarketWithUtm(pkg, base);
            return;
        }

        // 判断是否使用直接下载
        if (shouldUseDirectDownload()) {
            // When shouldUseDirectDownload is true, the ad goes through downloadOrOpenMarket;
            // otherwise state selects the route in dispatchOpen.
            downloadOrOpenMarket(pkg, property, base);
        } else {
            Logger.d("openlink url = " + browserUrl);
            dispatchOpen(browserUrl, pkg, property, base, state);
        }
    }

    /**
     * 渠道判断逻辑
     *
     * @param browserUrl  浏览器URL
     * @param packageName 应用包名
     * @param property    广告ID
     * @param base        广告点来源
     * @param state       跳转方式-1通过广告SDK下载或打开市场 2打开市场链接 4交给原生处理
     */
    public static void openLinkWithChannel(String browserUrl, String packageName, String property, String base, Integer state) {
        // 检查点击间隔
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastClickTime) < 1000L) {
            return;
        }
        lastClickTime = currentTime;

        // 检查特定包名处理逻辑
        if (AdRules.isSpecialPackage(packageName)) {
            // No click is reported on this path, and the special-package handling receives no
            // source.
            AdRules.handleSpecialPackageWithoutSource(packageName);
            return;
        }

        if (!NetworkChecker.isAvailable()) {
            return;
        }


        // 仅允许跳转应用市场时
        if (AdRules.isMarketOnly()) {
            // packageName is passed untrimmed on every route in this method, unlike in openLink.
            openMarketWithUtm(packageName, base);
            return;
        }

        // 判断是否使用应用市场
        if (shouldUseDirectDownload()) {
            // Here a true result opens the channel's store page instead of downloading.
            openMarketOrFallback(packageName);
        } else {
            dispatchOpen(browserUrl, packageName, property, base, state);
        }
    }

    /**
     * 自打广告处理逻辑
     * <p>
     * 用于处理自家广告的下载和打开（带监听器）
     * </p>
     *
     * @param browserUrl  浏览器URL
     * @param packageName 包名
     * @param property    广告ID
     * @param base        广告点来源
     * @param listener    广告监听器，用于监听下载状态
     */
    public static void openSelfAd(String browserUrl, String packageName, String property, String base, AdListener listener) {
        // This method has no debounce, network check or rule checks; only the direct-download
        // decision is made.
        final String pkg = packageName.trim();

        // 判断是否使用直接下载
        if (shouldUseDirectDownload()) {
            // A fixed source replaces the caller's base, so the channel type and the block check
            // in downloadOrOpenMarket are derived from that value.
            downloadOrOpenMarket(pkg, property, "7|selfad");
        } else {
            openSelfAdViaSdk(browserUrl, pkg, property, base, listener);
        }
    }

    // ======================== 私有辅助方法 ========================

    /**
     * 检查渠道对应的应用市场是否已安装
     * <p>
     * 根据渠道号和对应的包名检查应用商店是否安装
     * </p>
     *
     * @return true-已安装，false-未安装
     */
    private static boolean isChannelMarketInstalled() {
        String channel = App.get().channel;
        boolean isInstalled = false;
        // Only channels that have a store-install check can return true. Every other channel
        // returns false, including those routed to the vending store or to openMarketWithUtm.
        switch (channel) {
            case "A004":
                isInstalled = isXiaomiMarketInstalled();
                break;
            case "A023":
            case "A023_SDK":
                isInstalled = isHuaweiAppMarketInstalled();
                break;
            case "A022":
                isInstalled = isSamsungAppsInstalled();
                break;
            case "A017":
                isInstalled = isBbkAppStoreInstalled();
                break;
            case "A016":
                isInstalled = isOppoMarketInstalled();
                break;
            case "A001":
                isInstalled = isBaiduAppSearchInstalled();
                break;
            case "A002":
                isInstalled = isQihooAppStoreInstalled();
                break;
            case "A003":
                isInstalled = isTencentMarketInstalled();
                break;
            case "A006":
                isInstalled = isWandoujiaInstalled();
                break;
            default:
                isInstalled = false;
                break;
        }
        return isInstalled;
    }

    /**
     * 根据渠道获取下载状态默认值
     *
     * @return 下载状态值
     */
    private static String getDownloadStateValue() {
        // These six channels default download_state to "2". A channel such as A001 has an install
        // check but still defaults to "1", so it needs the stored preference set to "2".
        switch (App.get().channel) {
            case "A002":
            case "A004":
            case "A016":
            case "A017":
            case "A022":
            case "A023":
                return "2";
            default:
                return "1";
        }
    }

    /**
     * 打开应用市场，并添加UTM参数
     *
     * @param packageName 包名
     * @param base        广告点来源
     */
    public static void openMarketWithUtm(String packageName, String base) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        // Example: base "900_banner" gives utm_source%3Dbanner. Any other base, or an empty one,
        // uses the fixed fallback source text.
        if (!TextUtils.isEmpty(base) && base.startsWith("900_")) {
            sb.append(packageName).append("&referrer=utm_source%3D")
                    .append(base.substring("900_".length(), base.length()));
        } else {
            sb.append(packageName).append("&referrer=utm_source%3D").append("其他");
        }
        // utm_medium is the channel. The campaign comes from App's utmCampaign field and the term
        // from the tracking term id.
        sb.append("%26utm_medium%3D").append(App.get().channel);
        sb.append("%26utm_campaign%3D").append(App.get().utmCampaign);
        sb.append("%26utm_term%3D").append(App.getTracking().getTermId());
        Logger.d(sb.toString());

        // With the vending store installed, its page opens directly. Otherwise the same
        // id-plus-referrer string goes to openMarketUri.
        if (isGooglePlayInstalled()) {
            LogBridge.logMessage("utm跟踪:" + sb);
            openGooglePlayMarket(sb.toString());
        } else {
            openMarketUri(sb.toString());
        }
    }

    // ======================== 分发链接打开方法 ========================

    /**
     * 分发链接打开方式
     * <p>
     * 根据状态参数分发到不同的打开方式
     * </p>
     *
     * @param browserUrl  跳转链接
     * @param packageName 应用包名
     * @param property    广告属性
     * @param base        广告点来源
     * @param state       状态
     */
    private static void dispatchOpen(String browserUrl, String packageName, String property, String base, int state) {
        // The cases match the state values 1, 2 and 4; any other value opens nothing.
        switch (state) {
            case STATE_AD_SDK:
                // 广告SDK方式
                openViaAdSdk(browserUrl, packageName, property, base);
                break;
            case STATE_MARKET_LINK:
                // 市场链接方式
                openMarketUri(packageName);
                break;
            case STATE_NATIVE:
                // 原生方式
                AdRules.openNative(browserUrl, 0);
                break;
        }
    }

    // ======================== AdSDK方式打开链接 ========================

    /**
     * AdSDK方式打开广告链接
     * <p>
     * 通过广告SDK下载或打开市场
     * </p>
     *
     * @param browserUrl  跳转链接
     * @param packageName 应用包名
     * @param property    广告属性
     * @param base        广告点来源
     */
    private static void openViaAdSdk(String browserUrl, String packageName, String property, String base) {
        // The SDK download starts only when it is enabled and both URL and property are non-empty.
        // Otherwise the store page opens, so a missing URL still leads somewhere.
        if (AdRules.isAdSdkEnabled()
                && !TextUtils.isEmpty(browserUrl)
                && !TextUtils.isEmpty(property)) {
            AdDownloadManager.getInstance().startDownloadTask(browserUrl, packageName, property, base);
        } else {
            openMarketUri(packageName);
        }
    }

    /**
     * SDK模式打开自家广告（带监听器）
     *
     * @param browserUrl  跳转链接
     * @param packageName 应用包名
     * @param property    广告属性
     * @param base        广告点来源
     * @param listener    广告监听器，用于监听下载状态
     */
    private static void openSelfAdViaSdk(String browserUrl, String packageName, String property, String base, AdListener listener) {
        if (AdRules.isAdSdkEnabled()
                && !TextUtils.isEmpty(browserUrl)
                && !TextUtils.isEmpty(property)) {
            // Uses the same gate as openViaAdSdk, but hands the listener on so that the caller can
            // follow the download state.
            AdDownloadManager.getInstance().startDownloadWithListener(browserUrl, packageName, property, base, listener);
        } else {
            openMarketUri(packageName);
        }
    }

    // ======================== 市场URI跳转方法 ========================

    /**
     * 打开应用市场URI
     * <p>
     * 根据包名构建市场URI并打开
     * </p>
     *
     * @param packageName 应用包名
     */
    public static void openMarketUri(final String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        try {
            // The intent is built and started on the UI thread. The outer try covers only posting
            // the Runnable, not anything thrown inside run().
            AppUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // packageName was checked as non-empty before posting and is trimmed here.
                    Uri uri = Uri.parse("market://details?id=" + packageName.trim());
                    // When direct opening is allowed, the intent is started outside any inner try.
                    // Otherwise a failed start shows a toast built from the
                    // bb_network_not_available string instead of throwing.
                    if (AdRules.canOpenMarketDirectly()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        App.get().startActivity(intent);
                    } else {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setData(uri);
                            App.get().startActivity(intent);
                        } catch (Exception e) {
                            ToastUtil.show(AppUtils.getString("bb_network_not_available"));
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
