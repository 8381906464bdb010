/*
 * Handles promoted ads from request to handler: it builds an encrypted request from the app's
 * identity and the user's age, posts it, decrypts and parses the reply, and routes each returned
 * item by its numeric ad type to a handler object for that type. Handlers are created lazily and
 * are shared by the update path (the handle methods) and the read paths (getAdContent,
 * getCachedContent). A failed request or a non-success status sends null items to the same
 * handlers through fallbackAds and reports an error code to statistics. Cache reads and writes go
 * to AdCacheManager or to preferences, depending on App.adCacheEnabled.
 */
package com.jalnoren.plugin.babybusad.promote;

import android.text.TextUtils;

import com.jalnoren.app.App;
import com.jalnoren.bean.DefaultDataBean;
import com.jalnoren.config.ConfigManager;
import com.jalnoren.config.EncryptUtil;
import com.jalnoren.core.AdPosUtils;
import com.jalnoren.core.AdSwitchChecker;
import com.jalnoren.core.AgeUtil;
import com.jalnoren.core.AppUtils;
import com.jalnoren.core.HostConfig;
import com.jalnoren.core.Logger;
import com.jalnoren.core.PrefsUtil;
import com.jalnoren.core.download.JsonCallback;
import com.jalnoren.plugin.babybusad.api.AdApiService;
import com.jalnoren.plugin.babybusad.bean.JsonInfoBean;
import com.jalnoren.plugin.babybusad.bean.RequestJsonBean;
import com.jalnoren.plugin.babybusad.cache.AdCacheManager;
import com.jalnoren.plugin.babybusad.flow.BannerAdProvider;
import com.jalnoren.plugin.babybusad.flow.CornerAdLoader;
import com.jalnoren.plugin.babybusad.flow.CustomAdLoader;
import com.jalnoren.plugin.babybusad.flow.InterstitialAdProvider;
import com.jalnoren.plugin.babybusad.flow.MvAdProvider;
import com.jalnoren.plugin.babybusad.flow.MvRecommendAdProvider;
import com.jalnoren.plugin.babybusad.flow.RestAdFlow;
import com.jalnoren.plugin.babybusad.flow.ShutdownAdFlow;
import com.jalnoren.plugin.babybusad.flow.StartupAdFlow;
import com.jalnoren.plugin.babybusad.flow.UnlockAdFlow;
import com.jalnoren.plugin.babybusad.flow.WelfareBannerAdLoader;
import com.jalnoren.bridge.AdExitDialog;
import com.jalnoren.bridge.JalnorenAdBridge;
import com.jalnoren.bridge.LogBridge;
import com.jalnoren.stats.AdStatistics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 描述：广告推广功能入口类，负责广告的请求、解析、分发、缓存
 */

public class AdPromoteManager {
    /**
     * Holds the runtime class name and is used as the tag for this class's debug logs.
     */
    public String logTag = getClass().getName();
    private String appChannel;
    private String packageName;
    private String protocolVersion;
    private String promoteUrl;
    private int versionCode;
    /**
     * city and province are copied from the first item of a successful response and stay null
     * until such a response arrives.
     */
    public String city;
    public String province;
    /**
     * Kept as a string because it is joined into the request body and into the cache keys of
     * age-dependent types.
     */
    public String userAge;
    public String adminBaseUrl;
    public String picBaseUrl;
    /* 广告类型1 */
    private StartupAdFlow typeOneHandler;
    /* 广告类型2 */
    private ShutdownAdFlow typeTwoHandler;
    /* 广告类型3 */
    private InterstitialAdProvider typeThreeHandler;
    /* 广告类型4 */
    private CornerAdLoader typeFourHandler;
    /* 广告类型9 */
    private UnlockAdFlow typeNineHandler;
    /* 广告类型10 */
    private RestAdFlow typeTenHandler;
    /* 广告类型11 */
    private CustomAdLoader typeElevenHandler;
    /* 广告类型13 */
    private MvRecommendAdProvider typeThirteenHandler;
    /* 广告类型16 */
    private MvAdProvider typeSixteenHandler;
    /* 广告类型17 */
    private BannerAdProvider typeSeventeenHandler;
    /* 广告类型18 */
    private WelfareBannerAdLoader typeEighteenHandler;

    /**
     * Holder idiom: INSTANCE, and so initConfig, is built the first time getInstance touches this
     * class. No method shown re-reads the config fields afterwards.
     */
    private static class SingletonHolder {
        private static final AdPromoteManager INSTANCE = new AdPromoteManager();
    }

    /**
     * Every request, dispatch and cache call goes through this one instance, so all callers share
     * the same handler fields.
     */
    public static synchronized AdPromoteManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private AdPromoteManager() {
        initConfig();
    }

    public class AdSourceCodes {
        public static final String CODE_ONE = "1";
        public static final String CODE_THREE = "3";
        public static final String CODE_TWO = "2";
    }

    /**
     * Called once from initConfig, so promoteUrl keeps the API host that HostConfig returned at
     * that moment.
     */
    private String buildPromoteUrl() {
        return HostConfig.getApiHost() + "api.php/v4/get_promote";
    }

    /**
     * A filter of 0 asks for every ad type; requestAds routes a positive filter only to the
     * matching handlers.
     */
    public void refresh() {
        requestAds(0);
    }

    /**
     * Gathers the values that form the request body and the cache keys. If AgeUtil returns an
     * empty age, the APP_AGE integer from the manifest metadata is used; Bundle.getInt returns 0
     * for a missing key, so userAge then becomes "0".
     */
    private void initConfig() {
        packageName = App.get().getPackageName();
        protocolVersion = "2";
        versionCode = AppUtils.getVersionCode();
        appChannel = App.get().channel;
        userAge = AgeUtil.getAge();
        if (TextUtils.isEmpty(userAge)) {
            userAge = "" + App.get().metaData.getInt("APP_AGE");
        }
        adminBaseUrl = getAdminHost();
        picBaseUrl = getPicHost();
        promoteUrl = buildPromoteUrl();
    }

    /**
     * Types 9, 10, 11, 16, 17 and 18 ignore age, type 13 uses a fixed "_0" suffix, and all other
     * types end with userAge. With protocol "2" and versionCode 105: type 9 gives "2_105_9", type
     * 13 gives "2_105_13_0", and type 1 with age "3" gives "2_105_1_3".
     */
    public String buildCacheKey(int adType) {
        if (11 == adType || 9 == adType || 10 == adType || 16 == adType || 18 == adType || 17 == adType) {
            return protocolVersion + "_" + versionCode + "_" + adType;
        } else if (13 == adType) {
            return protocolVersion + "_" + versionCode + "_" + adType + "_0";
        } else {
            return protocolVersion + "_" + versionCode + "_" + adType + "_" + userAge;
        }
    }

    /**
     * Each case builds its handler if needed and returns that handler's content. Type 14 and any
     * code without a case return "".
     */
    public String getAdContent(int adType) {
        String result = "";
        switch (adType) {
            case 1:
                result = getType1Content();
                break;
            case 2:
                result = getType2Content();
                break;
            case 3:
                result = getType3Content();
                break;
            case 4:
                result = getType4Content();
                break;
            case 9:
                result = getType9Content();
                break;
            case 10:
                result = getType10Content();
                break;
            case 11:
                result = getType11Content();
                break;
            case 13:
                result = getType13Content();
                break;
            case 14:
                result = getEmptyContent();
                break;
            case 16:
                result = getType16Content();
                break;
            case 17:
                result = getType17Content();
                break;
            case 18:
                result = getType18Content();
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * When the cache flag is off, storage falls back to PrefsUtil (see saveCache), so no cache
     * module is started.
     */
    public void initAdModules() {
        if (App.adCacheEnabled) {
            startAdModules();
        }
    }

    /**
     * In debug builds a fixed beta host is returned; otherwise the host comes from HostConfig.
     * getPicHost below makes the same choice.
     */
    private String getAdminHost() {
        return App.get().isDebug ? "http://beta-admin.example/" : HostConfig.getAdminHost();
    }

    private String getPicHost() {
        return App.get().isDebug ? "http://beta-pic.example/" : HostConfig.getPicHost();
    }

    /**
     * The three calls run in order: prepare, then load, then start. An exception is printed and
     * swallowed, so any later step in the sequence is skipped and the caller is not told.
     */
    private void startAdModules() {
        try {
            AdCacheManager.getInstance().prepare();
            AdCacheManager.getInstance().load();
            AdCacheManager.getInstance().start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The plain text is wrapped as the value of a "list" key before encryption. If building the
     * JSON fails, "" is returned and sent as the body.
     */
    private String encryptData(String plainText) {
        String encrypted = "";
        try {
            JSONObject jsonPayload = new JSONObject();
            jsonPayload.put("list", plainText);
            encrypted = EncryptUtil.getInstance().encrypt(jsonPayload.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return encrypted;
    }

    private String buildRequestData() {
        // Pipe-joined fields with a fixed 0 in the fifth slot; for example "pkg|2|chan|105|0|3".
        // The plain form is logged before it is encrypted.
        String raw = packageName + "|" + protocolVersion + "|" + appChannel + "|" + versionCode + "|" + 0 + "|" + userAge;
        Logger.d("请求参数===", raw);
        return encryptData(raw);
    }

    /**
     * filterAdType 0 refreshes every type; a positive value updates only that type; 101 updates
     * types 3 and 18. The call is asynchronous, and results reach the handlers through the
     * callback.
     */
    public void requestAds(int filterAdType) {
        AdStatistics.getInstance().sendEvent("638B09EBED74EC990B04258AB7E0DA8F");
        String requestUrl = promoteUrl;
        String encryptedBody = AdPromoteManager.getInstance().buildRequestData();
        String token = EncryptUtil.getInstance().getToken();
        String aesKey = EncryptUtil.getInstance().getAesKey();

        Logger.d(logTag, "url =" + requestUrl);
        Logger.d(logTag, "data =" + encryptedBody);
        // Only the presence of the token and the AES key is logged; their values are masked.
        Logger.d(logTag, "enToken =" + (TextUtils.isEmpty(token) ? "" : "***"));
        Logger.d(logTag, "enAesKey =" + (TextUtils.isEmpty(aesKey) ? "" : "***"));

        Call<String> promoteCall = AdApiService.get().getPromote(requestUrl, encryptedBody, token, aesKey);
        promoteCall.enqueue(new JsonCallback<String>() {
            @Override
            protected void onFail(String failMsg) {
                // Handlers are reset before the error is reported. Only the part of failMsg before
                // the first "_" is sent; for example "-998_timeout" is reported as "-998".
                fallbackAds(filterAdType);
                Logger.e("onFail === " + failMsg);
                reportError(failMsg.substring(0, failMsg.indexOf("_")));
            }

            @Override
            protected void onSuccess(Call<String> call, Response<String> response) {
                try {
                    Logger.d(logTag, "response.body()=" + response.body());
                    // The body is decrypted with EncryptUtil before Gson parses it into
                    // RequestJsonBean.
                    String decryptedJson = EncryptUtil.getInstance().decrypt(response.body());
                    RequestJsonBean jsonBean = new Gson().fromJson(decryptedJson, RequestJsonBean.class);
                    // An empty body parses to null and is handled like a syntax error.
                    if (jsonBean == null) {
                        throw new JsonSyntaxException("empty response");
                    }
                    // The bean is serialized again only so that it can be logged.
                    String resultJson = new Gson().toJson(jsonBean);

                    Logger.d(logTag, "list获取=" + resultJson);
                    // Status "1" is the only success. Every other status first resets the affected
                    // handlers through fallbackAds and then reports a code.
                    if ("1".equals(jsonBean.getStatus())) {
                        LogBridge.logMessage(logTag + "json获取=" + resultJson);
                        handleAdList(jsonBean.getData(), filterAdType);
                    } else {
                        Logger.d(logTag, "json status = " + jsonBean.getStatus());
                        fallbackAds(filterAdType);
                        // Statuses 1007, 1008 and 1009 are treated as token problems: the code
                        // "-997_<status>" is reported and a new token is requested.
                        if ("1007".equals(jsonBean.getStatus()) || "1008".equals(jsonBean.getStatus()) || "1009".equals(jsonBean.getStatus())) {
                            Logger.d(logTag, "list token异常");
                            reportError("-997_" + jsonBean.getStatus());
                            AdPromoteManager.getInstance().onTokenInvalid();
                        } else if ("0".equals(jsonBean.getStatus())) {
                            Logger.d(logTag, "请求成功，无数据");
                            reportError("-994");
                        } else {
                            reportError("-996_" + jsonBean.getStatus());
                        }
                    }
                } catch (JsonSyntaxException e) {
                    reportError("-995");
                    fallbackAds(filterAdType);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A positive type passes a null item to that type's handler. For 0, every handler receives
     * null. A positive code with no case in dispatchAd, such as 101, changes nothing.
     */
    public void fallbackAds(int adType) {
        if (adType > 0) {
            dispatchAd(null, adType);
        } else {
            clearAllAds();
        }
    }

    /**
     * Each handle method still checks its own switch and plugin, so a disabled type is left
     * untouched.
     */
    private void clearAllAds() {
        handleTypeOneAd(null);
        handleTypeTwoAd(null);
        handleParentCenterAd(null);
        handleTypeFourAd(null);
        handleTypeNineAd(null);
        handleTypeTenAd(null);
        handleTypeElevenAd(null);
        handleVideoAd(null);
        handleVideoOlAd(null);
        handleTypeSeventeenAd(null);
        handleTypeEighteenAd(null);
    }

    /**
     * The whole list is skipped when it is null or empty or its first item is null. In that case
     * nothing is dispatched and no fallback runs, so the handlers keep their previous data.
     */
    private void handleAdList(List<JsonInfoBean> adDataList, int filterAdType) {
        AdStatistics.getInstance().sendEvent("1412D5C906AC3C4A0B8F0C8DE2CB92E8");
        if (adDataList != null && adDataList.size() > 0 && adDataList.get(0) != null) {
            province = adDataList.get(0).getProvince();
            city = adDataList.get(0).getCity();
            Logger.d(logTag, "mProvince = " + province);
            Logger.d(logTag, "mCity = " + city);
            if (filterAdType > 0) {
                dispatchByType(adDataList, filterAdType);
            } else {
                dispatchAllAds(adDataList, filterAdType);
            }
        }
    }

    /**
     * 101 is not an ad type. It expands into two passes over the list, first for type 3 and then
     * for type 18.
     */
    private void dispatchByType(List<JsonInfoBean> jsonList, int filterAdType) {
        if (101 == filterAdType) {
            dispatchAdsOfType(jsonList, 3);
            dispatchAdsOfType(jsonList, 18);
        } else {
            dispatchAdsOfType(jsonList, filterAdType);
        }
    }

    /**
     * Every item of the target type is dispatched in list order. If several items match, each one
     * updates the handler in turn.
     */
    private void dispatchAdsOfType(List<JsonInfoBean> jsonList, int targetType) {
        for (JsonInfoBean item : jsonList) {
            if (targetType == AdPosUtils.toInt(item.getAdType())) {
                dispatchAd(item, targetType);
            }
        }
    }

    /**
     * Each item is routed by its own adType field, because dispatchAd ignores filterAdType
     * whenever the item is non-null.
     */
    private void dispatchAllAds(List<JsonInfoBean> jsonList, int filterAdType) {
        for (JsonInfoBean item : jsonList) {
            dispatchAd(item, filterAdType);
        }
    }

    private void dispatchAd(JsonInfoBean item, int adType) {
        // A null item (the fallback path) is routed by the adType argument. Otherwise the item's
        // type string is converted with AdPosUtils.toInt. Codes without a case, including 14, fall
        // to default and are ignored.
        int targetAdType = item != null ? AdPosUtils.toInt(item.getAdType()) : adType;
        switch (targetAdType) {
            case 1:
                handleTypeOneAd(item);
                break;
            case 2:
                handleTypeTwoAd(item);
                break;
            case 3:
                handleParentCenterAd(item);
                break;
            case 4:
                handleTypeFourAd(item);
                break;
            case 9:
                handleTypeNineAd(item);
                break;
            case 10:
                handleTypeTenAd(item);
                break;
            case 11:
                handleTypeElevenAd(item);
                break;
            case 13:
                handleVideoAd(item);
                break;
            case 16:
                handleVideoOlAd(item);
                break;
            case 17:
                handleTypeSeventeenAd(item);
                break;
            case 18:
                handleTypeEighteenAd(item);
                break;
            default:
                break;
        }
    }

    /* 重新请求，只加载类型3和类型18 */
    public void loadNextBatch() {
        // Uses the combined code that dispatchByType splits into types 3 and 18.
        requestAds(101);
    }

    /**
     * The isRequestingToken check prevents a second token request from starting while one is
     * already running, for example when several replies report a token problem.
     */
    private void onTokenInvalid() {
        Logger.e("Token异常");
        if (!EncryptUtil.getInstance().isRequestingToken()) {
            EncryptUtil.getInstance().requestToken();
        }
    }

    /* 处理广告类型1 */
    private void handleTypeOneAd(JsonInfoBean adInfo) {
        // Type 1 and the other non-plugin types reuse a single handler and pass each new item, or
        // null, to its update method.
        if (AdSwitchChecker.isAdTypeOneEnabled()) {
            ensureTypeOneHandler();
            typeOneHandler.update(adInfo);
        }
    }

    /* 处理广告类型2 */
    private void handleTypeTwoAd(JsonInfoBean adInfo) {
        if (AdSwitchChecker.isAdTypeTwoEnabled()) {
            ensureTypeTwoHandler();
            typeTwoHandler.update(adInfo);
        }
    }

    /* 处理广告类型3 */
    private void handleParentCenterAd(JsonInfoBean adInfo) {
        // Types 3 and 18 also need the ParentCenter plugin. Each update replaces the handler with
        // a new instance before the item is passed in.
        if (ConfigManager.getInstance().hasPlugin("ParentCenter") && AdSwitchChecker.isAdTypeThreeEnabled()) {
            resetTypeThreeHandler();
            typeThreeHandler.update(adInfo);
        }
    }

    /* 处理广告类型4 */
    private void handleTypeFourAd(JsonInfoBean adInfo) {
        if (AdSwitchChecker.isAdTypeFourEnabled()) {
            ensureTypeFourHandler();
            typeFourHandler.update(adInfo);
        }
    }

    /* 处理广告类型9 */
    private void handleTypeNineAd(JsonInfoBean adInfo) {
        if (AdSwitchChecker.isAdTypeNineEnabled()) {
            ensureTypeNineHandler();
            typeNineHandler.update(adInfo);
        }
    }

    /* 处理广告类型10 */
    private void handleTypeTenAd(JsonInfoBean adInfo) {
        if (AdSwitchChecker.isAdTypeTenEnabled()) {
            ensureTypeTenHandler();
            typeTenHandler.update(adInfo);
        }
    }

    /* 处理广告类型11 */
    private void handleTypeElevenAd(JsonInfoBean adInfo) {
        if (AdSwitchChecker.isAdTypeElevenEnabled()) {
            ensureTypeElevenHandler();
            typeElevenHandler.update(adInfo);
        }
    }

    /* 处理广告类型13 */
    private void handleVideoAd(JsonInfoBean adInfo) {
        // Types 13 and 16 need the VideoOl plugin. Type 13 keeps one handler, while type 16 gets a
        // new one on every update.
        if (ConfigManager.getInstance().hasPlugin("VideoOl") && AdSwitchChecker.isAdTypeThirteenEnabled()) {
            ensureTypeThirteenHandler();
            typeThirteenHandler.update(adInfo);
        }
    }

    /* 处理广告类型16 */
    private void handleVideoOlAd(JsonInfoBean adInfo) {
        if (ConfigManager.getInstance().hasPlugin("VideoOl") && AdSwitchChecker.isAdTypeSixteenEnabled()) {
            resetTypeSixteenHandler();
            typeSixteenHandler.update(adInfo);
        }
    }

    /* 处理广告类型17 */
    private void handleTypeSeventeenAd(JsonInfoBean adInfo) {
        if (AdSwitchChecker.isAdTypeSeventeenEnabled()) {
            ensureTypeSeventeenHandler();
            typeSeventeenHandler.update(adInfo);
        }
    }

    /* 处理广告类型18 */
    private void handleTypeEighteenAd(JsonInfoBean adInfo) {
        if (ConfigManager.getInstance().hasPlugin("ParentCenter") && AdSwitchChecker.isAdTypeEighteenEnabled()) {
            resetTypeEighteenHandler();
            typeEighteenHandler.update(adInfo);
        }
    }

    private void reportError(String errorCode) {
        // Every failure path sends its code through this one statistics event, as a value attached
        // to the event.
        AdStatistics.getInstance().sendEventWithValue("343EA1D44C7481F635EF26419EE3FEB9", errorCode);
    }

    /* 获取广告类型1 */
    private String getType1Content() {
        ensureTypeOneHandler();
        return typeOneHandler.getContent();
    }

    /* 获取广告类型2 */
    private String getType2Content() {
        ensureTypeTwoHandler();
        return typeTwoHandler.getContent();
    }

    /* 获取广告类型3 */
    private String getType3Content() {
        // Reading content for type 3 creates a handler only when none exists, so it never discards
        // the handler built by the last update. Types 16 and 18 below behave the same way.
        if (typeThreeHandler == null) {
            typeThreeHandler = new InterstitialAdProvider();
        }
        return typeThreeHandler.getContent();
    }

    /* 获取广告类型4 */
    private String getType4Content() {
        ensureTypeFourHandler();
        return typeFourHandler.getContent();
    }

    /* 获取广告类型9 */
    private String getType9Content() {
        ensureTypeNineHandler();
        return typeNineHandler.getContent();
    }

    /* 获取广告类型10 */
    private String getType10Content() {
        ensureTypeTenHandler();
        return typeTenHandler.getContent();
    }

    /* 获取广告类型11 */
    private String getType11Content() {
        ensureTypeElevenHandler();
        return typeElevenHandler.getContent();
    }

    /* 获取广告类型13 */
    private String getType13Content() {
        ensureTypeThirteenHandler();
        return typeThirteenHandler.getContent();
    }

    /* 获取广告类型16 */
    private String getType16Content() {
        if (typeSixteenHandler == null) {
            typeSixteenHandler = new MvAdProvider();
        }
        return typeSixteenHandler.getContent();
    }

    /* 获取广告类型17 */
    private String getType17Content() {
        ensureTypeSeventeenHandler();
        return typeSeventeenHandler.getContent();
    }

    /* 获取广告类型18 */
    private String getType18Content() {
        if (typeEighteenHandler == null) {
            typeEighteenHandler = new WelfareBannerAdLoader();
        }
        return typeEighteenHandler.getContent();
    }

    public void reportStatistics(int adType) {
        // Only type 1 is handled, and only after its handler exists. Its ad data and the start and
        // show ids are passed to the bridge that opens the web view.
        if (1 == adType && typeOneHandler != null) {
            String adData = typeOneHandler.getAdData();
            String startId = typeOneHandler.getStartId();
            String showId = typeOneHandler.getShowId();
            reportStatistic(1, adData, startId, showId);
        }
    }

    private void reportStatistic(int adType, String adData, String startId, String showId) {
        JalnorenAdBridge.openAdWebView(adType, adData, startId, showId);
    }

    /* 更新缓存 */
    public void updateCacheByKey(String cacheKey, String seqValue, String excludeValue) {
        // The second "_" segment selects the handler; for example "selfad_2_abc" splits into three
        // parts and goes to the type-2 handler. A key with fewer than two parts is ignored, and
        // types other than 1 to 4 are ignored. The handler is not created here, so it must already
        // exist.
        String[] cacheParts = cacheKey.split("_");
        if (cacheParts.length < 2) {
            return;
        }
        String prefix = cacheParts[1];
        if (1 == AdPosUtils.toInt(prefix)) {
            typeOneHandler.updateCache(cacheKey, seqValue, excludeValue);
        } else if (2 == AdPosUtils.toInt(prefix)) {
            typeTwoHandler.updateCache(cacheKey, seqValue, excludeValue);
        } else if (3 == AdPosUtils.toInt(prefix)) {
            typeThreeHandler.updateCache(cacheKey, seqValue, excludeValue);
        } else if (4 == AdPosUtils.toInt(prefix)) {
            typeFourHandler.updateCache(cacheKey, seqValue, excludeValue);
        }
    }

    /**
     * The same App.adCacheEnabled flag picks the store in both saveCache and getCacheValue, so a
     * value is read back from the store it was written to.
     */
    public void saveCache(String cacheKey, String cacheValue) {
        if (App.adCacheEnabled) {
            AdCacheManager.getInstance().put(cacheKey, cacheValue);
        } else {
            PrefsUtil.putString(cacheKey, cacheValue);
        }
    }

    /**
     * An empty or missing value is returned as "0", so callers never receive "".
     */
    public String getCacheValue(String cacheKey) {
        String cacheValue;
        if (App.adCacheEnabled) {
            cacheValue = AdCacheManager.getInstance().get(cacheKey);
        } else {
            cacheValue = PrefsUtil.getString(cacheKey, "");
        }
        if (TextUtils.isEmpty(cacheValue)) {
            cacheValue = "0";
        }
        return cacheValue;
    }

    /* 加载默认广告 */
    public void loadDefaultAd() {
        // The type-2 cache is parsed as a list of DefaultDataBean. Gson returns null for empty
        // input, which leads to the quit confirmation instead of a default ad.
        String cachedJson = getCachedContent(2);
        Type listType = new TypeToken<List<DefaultDataBean>>() {
        }.getType();
        List<DefaultDataBean> defaultList = (List<DefaultDataBean>) new Gson().fromJson(cachedJson, listType);
        if (defaultList != null && defaultList.size() > 0 && defaultList.get(0) != null) {
            DefaultDataBean defaultData = defaultList.get(0);
            showDefaultAd(defaultList.get(0));
            // Only the first entry is shown. Its cache is then updated with the key
            // "selfad_2_<ident>", so updateCacheByKey routes it to the type-2 handler, which
            // getCachedContent(2) has already created.
            updateCacheByKey("selfad_2_" + defaultData.getIdent(), "-1", defaultData.getShowNum());
        } else {
            AdExitDialog.showQuitConfirm();
        }
    }

    private void showDefaultAd(DefaultDataBean defaultData) {
        if (defaultData == null) {
            return;
        }
        // Statistics label in the form "type|label|appKey", where the type is fixed to 2.
        String statInfo = "2|默认图|" + defaultData.getAppKey();
        AdExitDialog.showLocalAd(defaultData.getImage(), defaultData.getOpenUrl(), defaultData.getAppKey(), defaultData.getAppName(), statInfo, 1, 0);
    }

    private void ensureTypeOneHandler() {
        if (typeOneHandler == null) {
            typeOneHandler = new StartupAdFlow();
        }
    }

    private void ensureTypeTwoHandler() {
        if (typeTwoHandler == null) {
            typeTwoHandler = new ShutdownAdFlow();
        }
    }

    /**
     * Always ends with a new instance, whatever was there before, so every update starts from an
     * empty handler.
     */
    private void resetTypeThreeHandler() {
        if (typeThreeHandler != null) {
            typeThreeHandler = null;
        }
        typeThreeHandler = new InterstitialAdProvider();
    }

    private void ensureTypeFourHandler() {
        if (typeFourHandler == null) {
            typeFourHandler = new CornerAdLoader();
        }
    }

    private void ensureTypeNineHandler() {
        if (typeNineHandler == null) {
            typeNineHandler = new UnlockAdFlow();
        }
    }

    private void ensureTypeTenHandler() {
        if (typeTenHandler == null) {
            typeTenHandler = new RestAdFlow();
        }
    }

    private void ensureTypeElevenHandler() {
        if (typeElevenHandler == null) {
            typeElevenHandler = new CustomAdLoader();
        }
    }

    private void ensureTypeThirteenHandler() {
        if (typeThirteenHandler == null) {
            typeThirteenHandler = new MvRecommendAdProvider();
        }
    }

    private void resetTypeSixteenHandler() {
        if (typeSixteenHandler != null) {
            typeSixteenHandler = null;
        }
        typeSixteenHandler = new MvAdProvider();
    }

    private void ensureTypeSeventeenHandler() {
        if (typeSeventeenHandler == null) {
            typeSeventeenHandler = new BannerAdProvider();
        }
    }

    private void resetTypeEighteenHandler() {
        if (typeEighteenHandler != null) {
            typeEighteenHandler = null;
        }
        typeEighteenHandler = new WelfareBannerAdLoader();
    }

    /**
     * Only types 1, 2 and 4 have cached data here; any other type returns "". The handler is
     * created if it does not exist yet.
     */
    public String getCachedContent(int adType) {
        String result = "";
        switch (adType) {
            case 1:
                ensureTypeOneHandler();
                result = typeOneHandler.getCachedData();
                break;
            case 2:
                ensureTypeTwoHandler();
                result = typeTwoHandler.getCachedData();
                break;
            case 4:
                ensureTypeFourHandler();
                result = typeFourHandler.getCachedData();
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Type 14 has no handler, so getAdContent returns this constant empty string for it.
     */
    private String getEmptyContent() {
        return "";
    }
}
