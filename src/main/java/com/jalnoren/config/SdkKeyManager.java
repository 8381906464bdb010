/*
 * Fetches ad SDK keys and share platform keys from remote endpoints and holds them for the rest of
 * the app. load starts two asynchronous requests, both skipped for ad-free users. Share keys go
 * into public fields, and ShareBridge.configShareKey is called after the share request whether it
 * succeeds or fails. SDK types and keys are written to preferences under fixed names, and
 * BannerManager reads BANNER_SDK_TYPE from there to pick a banner bridge. resolveKey and
 * getNativeKey prefer remote or stored values and fall back to AndroidManifest meta-data when
 * those are empty.
 */
package com.jalnoren.config;

import android.text.TextUtils;

import com.jalnoren.app.App;
import com.jalnoren.bean.RequestSDKKeyBean;
import com.jalnoren.bean.RequestShareKeyBean;
import com.jalnoren.bean.SDKKeyInfoBean;
import com.jalnoren.bean.ShareKeyInfoBean;
import com.jalnoren.core.AdRules;
import com.jalnoren.core.AdSwitchChecker;
import com.jalnoren.core.AppMetaData;
import com.jalnoren.core.AppUtils;
import com.jalnoren.core.HostConfig;
import com.jalnoren.core.Logger;
import com.jalnoren.core.PrefsUtil;
import com.jalnoren.core.http.JsonCallback;
import com.jalnoren.network.ApiClient;
import com.jalnoren.bridge.ShareBridge;
import com.google.gson.Gson;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * SDK密钥管理器
 * <p>
 * 负责从远程接口加载各广告位的广告AppId/AdUnitId，
 * 管理分享平台的密钥，以及提供各密钥的获取和持久化工具方法。
 * </p>
 */
public class SdkKeyManager {

    /** 微信AppId */
    public String wxAppId;
    /** 微信AppSecret */
    public String wxAppSecret;
    /** 新浪AppId */
    public String sinaAppId;
    /** 新浪AppSecret */
    public String sinaAppSecret;
    /** 微信模板ID */
    public String wxTemplateId;

    /** 静态内部类单例 */
    private static class InstanceHolder {
        private static final SdkKeyManager INSTANCE = new SdkKeyManager();
    }

    /** 获取单例实例 */
    public static SdkKeyManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 加载所有密钥配置
     * <p>
     * 依次加载分享平台密钥和SDK密钥。
     * </p>
     */
    public void load() {
        // Share keys are requested first, but both requests are asynchronous, so their callbacks
        // may finish in either order.
        loadShareKeys();
        loadSdkKeys();
    }

    /**
     * 获取SDK密钥
     * <p>
     * 根据渠道、版本等参数请求接口，解析并保存开屏和Banner广告的AppId。
     * 免广告时跳过此操作。
     * </p>
     */
    private void loadSdkKeys() {
        // Ad-free users send no request, so the stored SDK types and keys keep their last values.
        if (AdRules.isAdFree()) {
            return;
        }

        String urlPrefix = HostConfig.getSdkKeyUrl();
        String channel = App.getInstance().channel;
        String appKey = App.getInstance().appKey;
        String coefficient = "" + App.getInstance().coefficient;
        String versionCode = AppUtils.getVersionCode() + "";
        String language = AppUtils.getLanguage();

        // Parameter order differs from the other requests: the literal "2", channel, coefficient,
        // app key, version code, language.
        ApiClient.getService()
                .getSdkKey(urlPrefix, "2", channel, coefficient, appKey, versionCode, language)
                .enqueue(new JsonCallback<RequestSDKKeyBean>() {
                    @Override
                    protected void onSuccess(Call<RequestSDKKeyBean> call, Response<RequestSDKKeyBean> response) {
                        RequestSDKKeyBean body = response.body();
                        String status = body.getStatus();
                        if ("1".equals(status)) {
                            // The whole body is serialised again only to log it under the
                            // appkeymanager tag.
                            String json = new Gson().toJson(body, RequestSDKKeyBean.class);
                            Logger.debugWithTag("appkeymanager", json);

                            // The data list holds maps keyed by string, and only the first map is
                            // read. A key missing from that map yields null, which both apply
                            // methods treat as no data.
                            if (body.getData() == null || body.getData().isEmpty()) {
                                return;
                            }

                            // 获取开屏广告密钥
                            List<SDKKeyInfoBean> startupList = body.getData().get(0).get("1");
                            // Startup keys are applied before banner keys. Both write A1 when
                            // their type is "13", so the banner's AdAppId overwrites the startup
                            // one when both are present.
                            applyStartupSdk(startupList);

                            // 获取Banner广告密钥
                            List<SDKKeyInfoBean> bannerList = body.getData().get(0).get("17");
                            applyBannerSdk(bannerList);

                        }
                    }

                    @Override
                    protected void onFail(String error) {
                        // 获取失败时不做处理
                    }
                });
    }

    /**
     * 应用Banner广告SDK密钥配置
     *
     * @param bannerList Banner广告密钥列表
     */
    private void applyBannerSdk(List<SDKKeyInfoBean> bannerList) {
        // A null or empty list leaves BANNER_SDK_TYPE and all banner keys as they were.
        if (bannerList == null || bannerList.isEmpty()) {
            return;
        }

        // Only the first entry of the list counts.
        SDKKeyInfoBean bannerKeyInfo = bannerList.get(0);
        String bannerSdkType = bannerKeyInfo.getAdvertiserType();

        // 类型 2 在此条件下改用类型 12
        if (AdSwitchChecker.shouldReplaceBannerSdk() && TextUtils.equals("2", bannerSdkType)) {
            // Example: server type "2" with shouldReplaceBannerSdk true is stored as "12". Both
            // types save to A37 and A36 below, so the swap only changes which bridge
            // BannerManager.dispatchBannerSdk calls: SkydexBridge instead of BaiduMobAdsBridge.
            bannerSdkType = "12";
        }

        // Stored before the type checks. A type with no key mapping here, such as "4", is still
        // stored and dispatched, but saves no keys.
        PrefsUtil.putString("BANNER_SDK_TYPE", bannerSdkType);

        if (TextUtils.equals("2", bannerSdkType) || TextUtils.equals("12", bannerSdkType)) {
            // Empty ids are skipped, so an empty remote value never clears a key stored earlier.
            saveKeyIfPresent("A37", bannerKeyInfo.getAdAppId());
            saveKeyIfPresent("A36", bannerKeyInfo.getAdUnitId());
        } else if (TextUtils.equals("13", bannerSdkType)) {
            saveKeyIfPresent("A1", bannerKeyInfo.getAdAppId());
            saveKeyIfPresent("A3_2", bannerKeyInfo.getAdUnitId());
        } else if (TextUtils.equals("11", bannerSdkType)) {
            saveKeyIfPresent("A4", bannerKeyInfo.getAdAppId());
            saveKeyIfPresent("A6", bannerKeyInfo.getAdUnitId());
        }
    }

    /**
     * 应用开屏广告SDK密钥配置
     *
     * @param startupList 开屏广告密钥列表
     */
    private void applyStartupSdk(List<SDKKeyInfoBean> startupList) {
        if (startupList == null || startupList.isEmpty()) {
            return;
        }

        SDKKeyInfoBean startupKeyInfo = startupList.get(0);
        String startupSdkType = startupKeyInfo.getAdvertiserType();

        // The type is stored whatever it is, but keys are saved only for "13". Any other type
        // keeps the stored A1 and A3_1.
        PrefsUtil.putString("STARTUP_SDK_TYPE", startupSdkType);

        if (TextUtils.equals("13", startupSdkType)) {
            saveKeyIfPresent("A1", startupKeyInfo.getAdAppId());
            saveKeyIfPresent("A3_1", startupKeyInfo.getAdUnitId());
        }
    }

    /**
     * 获取分享平台密钥
     * <p>
     * 请求接口获取微信和新浪微博的分享配置。
     * 免广告时跳过此操作。
     * </p>
     */
    private void loadShareKeys() {
        if (AdRules.isAdFree()) {
            return;
        }

        String urlPrefix = HostConfig.getShareKeyUrl();
        String channel = App.getInstance().channel;

        ApiClient.getService()
                .getShareKey(urlPrefix, "2", channel)
                .enqueue(new JsonCallback<RequestShareKeyBean>() {
                    @Override
                    protected void onSuccess(Call<RequestShareKeyBean> call, Response<RequestShareKeyBean> response) {
                        RequestShareKeyBean body = response.body();
                        String status = body.getStatus();
                        if ("1".equals(status)) {
                            Logger.debug("获取分享key成功");
                            List<ShareKeyInfoBean> data = body.getData();
                            // Status "1" with no entries leaves the share fields unchanged, but
                            // configShareKey is still called.
                            if (data != null && data.size() > 0) {
                                ShareKeyInfoBean shareKeyInfoBean = data.get(0);
                                saveShareKeys(shareKeyInfoBean);
                            }
                            // Every callback path reaches configShareKey, so sharing is configured
                            // with whatever the fields hold. That may be null if no request has
                            // succeeded yet.
                            ShareBridge.configShareKey();
                        } else {
                            onShareKeyFailed();
                        }
                    }

                    @Override
                    protected void onFail(String error) {
                        onShareKeyFailed();
                    }
                });
    }

    /**
     * 分享密钥获取失败时的处理
     */
    private void onShareKeyFailed() {
        Logger.debug("获取分享key异常");
        ShareBridge.configShareKey();
    }

    /**
     * 保存分享平台密钥到内存
     *
     * @param shareKeyInfoBean 远程下发的分享密钥信息
     */
    private void saveShareKeys(ShareKeyInfoBean shareKeyInfoBean) {
        // Fields are overwritten even with null or empty server values. SDK keys behave
        // differently and skip empty values.
        wxAppId = shareKeyInfoBean.getWxAppId();
        wxAppSecret = shareKeyInfoBean.getWxAppSecret();
        sinaAppId = shareKeyInfoBean.getSinaAppId();
        sinaAppSecret = shareKeyInfoBean.getSinaAppSecret();
        wxTemplateId = shareKeyInfoBean.getWxTemplateId();
        Logger.debug("appkey mWxAppid = " + wxAppId);
        // Secrets are masked in the log: "***" when set, empty text otherwise.
        Logger.debug("appkey mWxAppsecrte = " + (TextUtils.isEmpty(wxAppSecret) ? "" : "***"));
        Logger.debug("appkey mSinaId = " + sinaAppId);
        Logger.debug("appkey mSinaKey = " + (TextUtils.isEmpty(sinaAppSecret) ? "" : "***"));
        Logger.debug("appkey mWxTemplateId = " + wxTemplateId);
    }

    /**
     * 获取最终密钥（优先使用远程下发的值，如果为空则使用AndroidManifest中配置的值）
     *
     * @param remoteKey        远程下发的key
     * @param androidManifestKey AndroidManifest中配置的key的名称
     * @return 最终使用的key
     */
    public static String resolveKey(String remoteKey, String androidManifestKey) {
        // Null and empty both count as missing. For example, resolveKey("", "X") returns the
        // meta-data value named X, while resolveKey("abc", "X") returns "abc".
        if (TextUtils.isEmpty(remoteKey)) {
            return AppMetaData.readMetaDataString(androidManifestKey);
        } else {
            return remoteKey;
        }
    }

    /**
     * 保存原生广告key
     *
     * @param androidManifestKey AndroidManifest中配置的key的名称
     * @param adKey              远程下发的key
     */
    private void saveNativeKey(String androidManifestKey, String adKey) {
        // The NATIVE_ prefix keeps these entries apart from other preferences; getNativeKey builds
        // the same key to read them back.
        String key = "NATIVE_" + androidManifestKey;
        if (TextUtils.isEmpty(adKey)) {
            return;
        }
        PrefsUtil.putString(key, adKey);
    }

    /**
     * 如果不为空则进行保存
     *
     * @param key    存储键名
     * @param adKey  下发值
     */
    private void saveKeyIfPresent(String key, String adKey) {
        if (TextUtils.isEmpty(adKey)) {
            return;
        }
        PrefsUtil.putString(key, adKey);
    }

    /**
     * 获取原生广告key
     *
     * @param androidManifestKey AndroidManifest中配置的key的名称
     * @return 最终使用的key
     */
    public static String getNativeKey(String androidManifestKey) {
        // Mirrors the key that saveNativeKey writes. An empty stored value, including one never
        // written and read with default "", falls back to the manifest meta-data.
        String key = "NATIVE_" + androidManifestKey;
        String localKey = PrefsUtil.getString(key, "");
        if (TextUtils.isEmpty(localKey)) {
            localKey = AppMetaData.readMetaDataString(androidManifestKey);
        }
        return localKey;
    }

}
