/*
 * Fetches remote configuration over Retrofit and copies it into local storage. load sends three
 * asynchronous requests, only when a network is connected: resource domains, ad switches, and
 * YouTube/MV switches. Their callbacks can finish in any order. Domains go to CacheStore or
 * PrefsUtil depending on App.useCacheStore, and both outcomes of that request then ask BoxBridge
 * for the icon library. Ad switch values are stored under fixed preference keys and reported as
 * statistics events, and SwitchLoadedNotifier is told the switches are loaded after success, a
 * handled error or failure alike.
 */
package com.jalnoren.config;

import android.text.TextUtils;

import com.jalnoren.analytics.AdStatistics;
import com.jalnoren.app.App;
import com.jalnoren.bean.OpenTypeBean;
import com.jalnoren.bean.RequestSwitchBean;
import com.jalnoren.bean.ResourceUrlBean;
import com.jalnoren.bean.SwitchBean;
import com.jalnoren.core.AdRules;
import com.jalnoren.core.AppUtils;
import com.jalnoren.core.CacheStore;
import com.jalnoren.core.HostConfig;
import com.jalnoren.core.Logger;
import com.jalnoren.core.NetworkChecker;
import com.jalnoren.core.PrefsUtil;
import com.jalnoren.core.http.JsonCallback;
import com.jalnoren.network.ApiClient;
import com.jalnoren.bridge.BoxBridge;
import com.jalnoren.bridge.LogBridge;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 远程配置加载器
 * <p>
 * 从多个服务端接口获取开关、资源域名等配置信息，持久化到本地偏好存储，
 * 并上报统计事件。
 * </p>
 */
public class RemoteConfigLoader {

    private RemoteConfigLoader() {
    }

    /** 静态内部类单例 */
    private static class InstanceHolder {
        private static final RemoteConfigLoader INSTANCE = new RemoteConfigLoader();
    }

    /** 获取单例实例 */
    public static RemoteConfigLoader getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 加载远程配置
     * <p>
     * 有网络时按顺序请求资源域名、广告开关和其他开关。
     * </p>
     */
    public void load() {
        // With no network, no request is sent and nothing downstream runs, including the icon
        // library request and SwitchLoadedNotifier.
        boolean hasNetwork = NetworkChecker.isConnected();
        if (hasNetwork) {
            // These calls only enqueue requests. The order below is the send order, not the
            // completion order, and nothing waits for one request before the next.
            loadResourceUrl();
            loadOpenType();
            loadSwitches();
        }
    }

    /**
     * 获取 YouTube 与 MV 开关数据
     */
    private void loadSwitches() {
        // The host plus a path. Version code and coefficient are turned into strings by
        // concatenation and sent as parameters.
        String url = HostConfig.getApiHost() + "api.php/v4/get_switch";
        String signature = AdRules.getSignature();
        String channel = App.getInstance().channel;
        String versionCode = AppUtils.getVersionCode() + "";
        String coefficient = App.getInstance().coefficient + "";
        ApiClient.getService().getSwitch(url, signature, channel, versionCode, coefficient)
                .enqueue(new JsonCallback<RequestSwitchBean>() {
                    @Override
                    protected void onSuccess(Call<RequestSwitchBean> call, Response<RequestSwitchBean> response) {
                        RequestSwitchBean body = response.body();
                        String status = body.getStatus();
                        // Only status "1" is used. Any other status, or an empty list, leaves
                        // youtube_state and mv_state as they were stored before.
                        if ("1".equals(status)) {
                            List<SwitchBean> data = body.getData();
                            if (data == null || data.isEmpty()) {
                                return;
                            }
                            // Only the first entry is read; any further entries are ignored.
                            SwitchBean switchBean = data.get(0);

                            // YouTube 开关
                            PrefsUtil.putString("youtube_state", switchBean.getGameSceneYouTube());
                            LogBridge.logMessage("youtube开关:" + switchBean.getGameSceneYouTube());

                            // MV开关
                            PrefsUtil.putString("mv_state", switchBean.getMvStatus());
                            LogBridge.logMessage("MV开关:" + switchBean.getMvStatus());
                        }
                    }

                    @Override
                    protected void onFail(String error) {
                        // 获取失败，不做处理
                    }
                });
    }

    /**
     * 获取资源域名
     */
    private void loadResourceUrl() {
        String url = HostConfig.getApiHost() + "api.php/v3/resource_url";
        ApiClient.getService()
                .getResourceUrl(url)
                .enqueue(new JsonCallback<ResourceUrlBean>() {
                    @Override
                    protected void onSuccess(Call<ResourceUrlBean> call, Response<ResourceUrlBean> response) {
                        ResourceUrlBean body = response.body();
                        String status = body.getStatus();
                        // Domains are saved only for status "1", but reloadLocal runs for every
                        // successful response. The icon library is then loaded with whatever
                        // domains are already stored.
                        if ("1".equals(status)) {
                            saveResourceUrl(body.getData());
                            saveZipUrl(body.getData());
                        }
                        reloadLocal();
                    }

                    @Override
                    protected void onFail(String error) {
                        Logger.debug("资源配置域名请求异常");
                        // Failure also requests the icon library, using the domains stored
                        // earlier.
                        reloadLocal();
                    }
                });
    }

    /**
     * 获取自媒体、直客和三方广告开关
     */
    private void loadOpenType() {
        // This request uses the switch host, not the API host used by the other two requests.
        String url = HostConfig.getSwitchHost() + "api.php/v2/get_all_switch";
        String appKey = App.getInstance().appKey;
        String channel = App.getInstance().channel;
        String versionCode = AppUtils.getVersionCode() + "";
        // Logs the same values, joined by "|", that the request below sends, starting with the
        // literal "2".
        Logger.debug("requestOpenType data = 2|" + appKey + "|" + channel + "|" + versionCode + "|" + AppUtils.getLanguage() + "|" + App.getInstance().coefficient);

        ApiClient.getService()
                .getAllSwitch(url, "2", App.getInstance().appKey, App.getInstance().channel, AppUtils.getVersionCode() + "", AppUtils.getLanguage(), App.getInstance().coefficient + "")
                .enqueue(new JsonCallback<OpenTypeBean>() {
                    @Override
                    public void onSuccess(Call<OpenTypeBean> call, Response<OpenTypeBean> response) {
                        handleOpenType(response.body());
                    }

                    @Override
                    public void onFail(String error) {
                        Logger.error("自媒体开关请求异常");
                        // Failure still signals that switches are loaded, so listeners are
                        // released even without fresh data.
                        SwitchLoadedNotifier.getInstance().onSwitchLoaded();
                    }
                });
    }

    /** 处理广告开关数据，保存到本地并上报统计 */
    private void handleOpenType(OpenTypeBean body) {
        // Groups are saved in the order media, direct ad, third-party ad. An exception in one of
        // them, such as a null group or a null body, skips the groups after it and is logged, and
        // the notifier below still runs.
        try {
            String status = body.getStatus();
            if ("1".equals(status)) {
                OpenTypeBean.DataBean data = body.getData();
                if (data != null) {
                    saveMedia(data.getMedia());
                    saveAd(data.getAd());
                    saveThirdAd(data.getThirdAd());
                }
            }
        } catch (Exception e) {
            Logger.error("openstatus 数据异常");
            e.printStackTrace();
        }
        // Runs after every outcome of the try, so each successful response notifies listeners
        // once.
        SwitchLoadedNotifier.getInstance().onSwitchLoaded();
    }

    /** 保存三方广告开关到本地并上报统计 */
    private void saveThirdAd(OpenTypeBean.DataBean.ThirdAdBean thirdAd) {
        // Each value is stored before it is reported, so storage is updated even when
        // reportThirdAd skips the event for ad-free users.
        PrefsUtil.putString("thirdad_banner_state", thirdAd.getBanner());
        reportThirdAd("thirdad_banner_state", thirdAd.getBanner());
        PrefsUtil.putString("thirdad_startup_state", thirdAd.getStartUp());
        reportThirdAd("thirdad_startup_state", thirdAd.getStartUp());
        PrefsUtil.putString("thirdad_network_state", thirdAd.getNetWork());
        reportThirdAd("thirdad_network_state", thirdAd.getNetWork());
        LogBridge.logMessage("第三方和sdk广告:游戏内banner ＝ " + thirdAd.getBanner() + "|开屏 ＝ " + thirdAd.getStartUp() + "|网络开关 ＝ " + thirdAd.getNetWork());
    }

    /** 保存直客开关到本地并上报统计 */
    private void saveAd(OpenTypeBean.DataBean.AdBean ad) {
        // Eight direct-ad switches are stored under their keys. Reporting is skipped when the user
        // is ad-free, but storing is not.
        PrefsUtil.putString("ad_banner", ad.getBanner());
        reportDirect("ad_banner", ad.getBanner());
        PrefsUtil.putString("ad_startup_state", ad.getStartUp());
        reportDirect("ad_startup_state", ad.getStartUp());
        PrefsUtil.putString("ad_infix_state", ad.getInfix());
        reportDirect("ad_infix_state", ad.getInfix());
        PrefsUtil.putString("ad_parent_banner_state", ad.getParentBanner());
        reportDirect("ad_parent_banner_state", ad.getParentBanner());
        PrefsUtil.putString("ad_paster_state", ad.getPaster());
        reportDirect("ad_paster_state", ad.getPaster());

        PrefsUtil.putString("ad_rest_state", ad.getRest());
        reportDirect("ad_rest_state", ad.getRest());

        PrefsUtil.putString("ad_unlock_state", ad.getUnlock());
        reportDirect("ad_unlock_state", ad.getUnlock());

        PrefsUtil.putString("ad_custom_state", ad.getCustom());
        reportDirect("ad_custom_state", ad.getCustom());

        LogBridge.logMessage("直客:开屏 ＝ " + ad.getStartUp()
                + "|插屏 ＝ " + ad.getInfix()
                + "|家长中心banner ＝ " + ad.getParentBanner()
                + "|mv贴片 ＝ " + ad.getPaster()
                + "|游戏内banner ＝ " + ad.getBanner()
                + "|休息 ＝ " + ad.getRest()
                + "|解锁 ＝ " + ad.getUnlock()
                + "|定制广告 ＝ " + ad.getCustom());
    }

    /** 保存自媒体开关到本地并上报统计 */
    private void saveMedia(OpenTypeBean.DataBean.MediaBean media) {
        // ========== Banner开关 ==========
        PrefsUtil.putString("banner", media.getBanner());
        // Media switches are reported even for ad-free users, because reportMedia has no ad-free
        // check, unlike the direct and third-party reports.
        reportMedia("banner", media.getBanner());

        // ========== 开屏 ==========
        PrefsUtil.putString("startup_state", media.getStartUp());
        reportMedia("startup_state", media.getStartUp());

        // ========== 退屏 ==========
        PrefsUtil.putString("shutdown_state", media.getShutDown());
        reportMedia("shutdown_state", media.getShutDown());

        // ========== 插屏开关 ==========
        PrefsUtil.putString("infix_state", media.getInfix());
        reportMedia("infix_state", media.getInfix());

        // ========== 欢迎页左下角互推开关 ==========
        PrefsUtil.putString("welcome_re_state", media.getWelcomeRe());
        reportMedia("welcome_re_state", media.getWelcomeRe());

        // ========== 游戏内互推开关 ==========
        PrefsUtil.putString("game_re_state", media.getGameRe());
        reportMedia("game_re_state", media.getGameRe());

        // ========== 推送开关 ==========
        PrefsUtil.putString("push_state", media.getPush());
        reportMedia("push_state", media.getPush());

        // ========== 巴士车盒子开关 ==========
        PrefsUtil.putString("box_state", media.getBox());
        reportMedia("box_state", media.getBox());

        // ========== 博士帽开关 ==========
        PrefsUtil.putString("introduction_state", media.getIntroduction());
        reportMedia("introduction_state", media.getIntroduction());

        // ========== 原生广告开关 ==========
        PrefsUtil.putString("natural_state", media.getNatural());
        reportMedia("natural_state", media.getNatural());

        // ========== mv左侧推荐开关 ==========
        PrefsUtil.putString("mv_re_state", media.getMvRe());
        reportMedia("mv_re_state", media.getMvRe());

        // ========== apk下载类型 ==========
        PrefsUtil.putString("download_state", media.getDonwloadType());
        reportMedia("download_state", media.getDonwloadType());

        // ========== 付费去广告开关展示 ==========
        PrefsUtil.putString("pay4ad_state", media.getPay4Ad());
        reportMedia("pay4ad_state", media.getPay4Ad());

        // ========== 9logo开关 ==========
        PrefsUtil.putString("ad_wall_state", media.getAdWallState());
        reportMedia("ad_wall_state", media.getAdWallState());

        // ========== 巴士车盒子样式 ==========
        PrefsUtil.putString("box_style", media.getBoxStyle());
        reportMedia("box_style", media.getBoxStyle());

        LogBridge.logMessage("自媒体:开屏 ＝ " + media.getStartUp()
                + "|退屏 ＝ " + media.getShutDown()
                + "|插屏 ＝ " + media.getInfix()
                + "|欢迎页面左下角 ＝ " + media.getWelcomeRe()
                + "|游戏内互推 ＝ " + media.getGameRe()
                + "|推送 ＝ " + media.getPush()
                + "|巴士车盒子 ＝ " + media.getBox()
                + "|巴士车盒子样式 ＝ " + media.getBoxStyle()
                + "|博士帽 ＝ " + media.getIntroduction()
                + "|原生广告 ＝ " + media.getNatural()
                + "|mv左侧推荐 ＝ " + media.getMvRe()
                + "|apk下载类型 ＝ " + media.getDonwloadType()
                + "|付费去广告开关展示 ＝ " + media.getPay4Ad()
                + "|9logo ＝ " + media.getAdWallState()
                + "|游戏内banner ＝ " + media.getBanner());
    }

    /** 上报自媒体开关状态 */
    private void reportMedia(String key, String value) {
        // The description is key_value. For example, key banner with value 1 gives "banner_1", and
        // a null value becomes "banner_null" through concatenation.
        reportEvent("自媒体", key + "_" + value);
    }

    /** 上报直客开关状态 */
    private void reportDirect(String key, String value) {
        // Ad-free users send no direct-ad events, though saveAd has already stored the value.
        if (AdRules.isAdFree()) {
            return;
        }
        reportEvent("直客", key + "_" + value);
    }

    /** 上报三方广告开关状态 */
    private void reportThirdAd(String key, String value) {
        if (AdRules.isAdFree()) {
            return;
        }
        reportEvent("第三方广告", key + "_" + value);
    }

    /** 统一上报统计事件 */
    private void reportEvent(String eventType, String description) {
        // All three categories share this one event id; only the event type and the key_value
        // description differ.
        String eventId = "D56965EB25FC413890D66E3A2FFDC85D";
        AdStatistics.getInstance().sendEvent(eventId, eventType, description);
    }

    /** 保存资源域名到本地 */
    private void saveResourceUrl(ResourceUrlBean.DataBean bean) {
        // A null data bean leaves the stored resource domain untouched; saveZipUrl follows the
        // same rule for zip_url.
        if (bean != null) {
            saveDomain(bean.getDomain(), "resource_url");
        }
    }

    /** 保存ZIP下载域名到本地 */
    private void saveZipUrl(ResourceUrlBean.DataBean bean) {
        if (bean != null) {
            saveDomain(bean.getDomainZip(), "zip_url");
        }
    }

    /**
     * 远程域名与本地不同时保存到本地存储
     *
     * @param domain 远程下发的域名
     * @param key    存储键名
     */
    private void saveDomain(String domain, String key) {
        String localDomain;
        // App.useCacheStore selects the backend for both the read and the write, so the comparison
        // is made against the store that would be written.
        if (App.useCacheStore) {
            localDomain = CacheStore.getInstance().getString(key);
        } else {
            localDomain = PrefsUtil.getString(key, "");
        }
        Logger.debug("域名 === " + domain);
        Logger.debug("本地域名 === " + localDomain);
        // TextUtils.equals treats two nulls as equal, so a write happens only on a change. A null
        // remote domain differs from a stored non-null one and is passed on to the store.
        if (!TextUtils.equals(domain, localDomain)) {
            if (App.useCacheStore) {
                CacheStore.getInstance().putString(key, domain);
            } else {
                PrefsUtil.putString(key, domain);
            }
        }
    }

    /** 资源域名请求结束后请求图标库 */
    private void reloadLocal() {
        // Called from both callbacks of loadResourceUrl, so the icon library is requested once the
        // domain request ends, whether or not new domains were saved.
        BoxBridge.requestIconLib();
    }

    /**
     * 上报日志
     *
     * @param log 日志内容
     */
    public void reportLog(String log) {
        // Sends the log text through the string service. The outcome only reaches the debug log,
        // and no retry is made.
        ApiClient
                .getStringService()
                .sendLog(log)
                .enqueue(new JsonCallback<String>() {
                    @Override
                    protected void onSuccess(Call<String> call, Response<String> response) {
                        Logger.debug("onSuccess");
                    }

                    @Override
                    protected void onFail(String error) {
                        Logger.debug("onFail");
                    }
                });
    }

}
