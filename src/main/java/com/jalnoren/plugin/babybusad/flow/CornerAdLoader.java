/*
 * Builds the corner-slot ad list. When the corner switch is on, parsed server JSON is filtered
 * into self and fallback lists, which are cached in that order. Showing an ad downloads its image
 * and then moves to the next assembly step whether or not the download succeeded. getAdJson reads
 * two stored JSON strings, keeps ads whose app key has not been picked yet, and returns either
 * just the first ad or a list padded to four with default recommendations. selectedAds and
 * selectedAppKeys are rebuilt on every getAdJson call, and addedAppKeys on every addAdsWithType
 * call.
 */
package com.jalnoren.plugin.babybusad.flow;

import android.text.TextUtils;

import com.jalnoren.bean.ADMediaBean;
import com.jalnoren.bean.DefaultDataBean;
import com.jalnoren.config.ConfigManager;
import com.jalnoren.core.AdSwitchChecker;
import com.jalnoren.core.Logger;
import com.jalnoren.core.download.DownloadResult;
import com.jalnoren.plugin.babybusad.bean.ADDetailBean;
import com.jalnoren.plugin.babybusad.bean.ADJsonBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class CornerAdLoader extends AbstractAdLoader {

    /**
     * Ads chosen by the current getAdJson call, in pick order.
     */
    private List<ADDetailBean> selectedAds;
    /**
     * App keys already used in the current getAdJson call; default recommendations are added here
     * too, so stored ads and defaults never share a key.
     */
    private List<String> selectedAppKeys;
    /**
     * App keys accepted by the current addAdsWithType call, used to drop later ads that repeat a
     * key.
     */
    private List<String> addedAppKeys;

    public CornerAdLoader() {
        logTag = "左下角";
        channel = "welcomere/";
        super.initKeys(4);
    }


    @Override
    protected void onJsonParsed(ADJsonBean adJsonBean) {
        // When the corner switch is off, selfAds and fallbackAds keep whatever they held before.
        if (AdSwitchChecker.isCornerEnabled()) {
            selfAds = filterAdsWithImage(adJsonBean.getCommon());
            fallbackAds = filterAdsWithImage(adJsonBean.getSpecage());
        }
    }

    @Override
    protected void onAdsAssembled() {
        // Self ads are cached before fallback ads.
        cacheSelfAds();
        cacheFallbackAds();
    }

    @Override
    protected void onShowAd(final ADDetailBean bean) {
        downloadAdImage(bean, new AdDownloadCallback() {
            @Override
            public void onStart(ADDetailBean bean) {

            }

            @Override
            public void onSuccess(ADDetailBean bean, DownloadResult result) {
                Logger.log(logTag, "图片下载完成 ＝ " + bean.getId());
                // Failure below also calls showNextAssemble, so a failed image download does not
                // stall the chain.
                showNextAssemble();
            }

            @Override
            public void onFailure(ADDetailBean bean, DownloadResult result) {
                Logger.log(logTag, "图片下载失败");
                showNextAssemble();
            }
        });
    }

    /**
     * Ads fill two separate quotas: in-date-range ads count against adCount/adLimit, and
     * not-yet-started ads against selfAdCount/selfAdLimit. For example, with A (key k1, in range),
     * B (key k1, in range) and C (key k2, not started), A is added, B is skipped as a duplicate,
     * and C is added only if selfAdCount is below selfAdLimit.
     */
    @Override
    protected void addAdsWithType(List<ADDetailBean> list, String type) {
        // Reset on each call, so duplicates are detected only within this list and not across
        // lists.
        addedAppKeys = new ArrayList<>();
        //判断当前资源已经存在的广告的数量
        for (ADDetailBean bean : list) {
            // Ends the whole loop at once, so none of the remaining ads are examined.
            if (isListFull()) {
                return;
            }
            // The type is set before the checks, so ads that end up skipped are still relabelled.
            bean.setAdType(type);
            // True when the app key has already been added in this pass, so later ads with the same
            // app key are skipped.
            boolean isDuplicate = isAppKeyAdded(bean.getAppKey());
            if (AdSwitchChecker.isInDateRange(bean.getStartTime(), bean.getEndTime())
                    && adCount < adLimit && !isDuplicate) {
                adCount++;
                addToAllAds(bean);
            } else if (AdSwitchChecker.isNotStarted(bean.getStartTime())
                    && selfAdCount < selfAdLimit && !isDuplicate) {
                Logger.log(logTag, "未开始 ident==" + bean.getIdent());
                selfAdCount++;
                addToAllAds(bean);
            }
        }
    }

    @Override
    public String getAdJson() {
        if (AdSwitchChecker.isCornerEnabled()) {
            String data = selectAdsJson();
            Logger.log(logTag, "获取数据 == " + data);
            return data;
        } else {
            // An empty string, not an empty array, is returned when the corner switch is off.
            return "";
        }
    }

    private String selectAdsJson() {
        selectedAds = new ArrayList<>();
        selectedAppKeys = new ArrayList<>();

        // Self ads are parsed first, so they win app-key conflicts against the data list.
        String adJson = readFromStore(selfAdKey);
        String adJsonData = readFromStore(selfAdDataKey);
        String mAge = getMediaAge() + "";
        if (!TextUtils.isEmpty(adJson)) {
            parseAds(adJson);
        }
        // getMediaAge() is turned into a string, so a media age of 0 skips the second list
        // entirely.
        if (!"0".equals(mAge) && !TextUtils.isEmpty(adJsonData)) {
            parseAds(adJsonData);
        }
        return toSelectedAdsJson();
    }

    private String toSelectedAdsJson() {
        String jsonStr;
        // Single-ad mode returns only the first pick; the other mode pads the list with defaults.
        if (AdSwitchChecker.isSingleAdMode()) {
            jsonStr = toFirstAdJson();
        } else {
            jsonStr = toPaddedAdListJson();
        }
        return jsonStr;
    }

    private String toPaddedAdListJson() {
        ArrayList<ADMediaBean> listData = new ArrayList<>();
        if (selectedAds != null && selectedAds.size() > 0) {
            for (ADDetailBean bean : selectedAds) {
                listData.add(toAdMediaBean(bean));
            }
        }
        // 不足 4 个时用默认推荐补齐
        if (listData.size() < 4) {
            // The cast holds because fillRecommendAds appends to the list it receives and returns
            // that same list.
            listData = (ArrayList<ADMediaBean>) fillRecommendAds(listData);
        }
        return new Gson().toJson(listData);
    }

    /**
     * Loads the default ads into the defaultAds field, removes blacklisted ones, and appends valid
     * defaults with unseen app keys until the list has four entries. For example, with two
     * selected ads and defaults d1 (same key as a selected ad), d2 and d3, d1 is skipped and d2
     * and d3 are added.
     */
    private List<ADMediaBean> fillRecommendAds(List<ADMediaBean> listData) {
        defaultAds = ConfigManager.getInstance().getDefaultAds();
        if (defaultAds != null && defaultAds.size() > 0) {
            filterDefaultBlackList();
            for (DefaultDataBean bean : defaultAds) {
                String path = getDefaultImage(bean);
                // A bare name such as "a.png" becomes "res/img/xx/g/recommend/a.png", and an
                // already-prefixed path is left as is.
                if (!path.startsWith("res/img/xx/g/recommend/")) {
                    path = "res/img/xx/g/recommend/" + path;
                }
                if (isDefaultAdValid(bean, path)) {
                    // An existing local image path is kept; the built path only fills in an empty
                    // one.
                    if (TextUtils.isEmpty(bean.getLocalImagePath())) {
                        bean.setLocalImagePath(path);
                    }

                    // 判断这个广告是否来自一个新的 AppKey。如果不是那么不做处理
                    if (isNewAppKey(bean.getAppKey())) {
                        ADMediaBean mediaBean = toDefaultMediaBean(bean);
                        listData.add(mediaBean);
                        // Recording the key makes any later default with the same key fail
                        // isNewAppKey.
                        selectedAppKeys.add(mediaBean.getAppKey());
                        if (4 == listData.size()) {
                            return listData;
                        }
                    }
                }
            }
        }
        return listData;
    }

    private String toFirstAdJson() {
        ArrayList<ADMediaBean> listData = new ArrayList<>();
        // Returns "" rather than "[]" when nothing was selected or the first entry is null.
        if (selectedAds.isEmpty() || selectedAds.get(0) == null) {
            return "";
        }
        ADMediaBean bean = toAdMediaBean(selectedAds.get(0));
        listData.add(bean);
        return new Gson().toJson(listData);
    }


    /**
     * Appends to the shared selectedAds and selectedAppKeys; an ad is kept only if it is
     * available, has an unseen app key and is available for showing.
     */
    private void parseAds(String json) {
        Gson gson = new Gson();
        java.lang.reflect.Type type = new TypeToken<List<ADDetailBean>>() {
        }.getType();
        List<ADDetailBean> localList = gson.fromJson(json, type);
        for (ADDetailBean bean : localList) {
            if (isAdAvailable(bean) && isNewAppKey(bean.getAppKey()) && isAvailableForShow(bean)) {
                selectedAds.add(bean);
                selectedAppKeys.add(bean.getAppKey());
            }
        }
    }

    private boolean isAppKeyAdded(String appKey) {
        // An empty or null list counts as no key added.
        return addedAppKeys != null && addedAppKeys.size() > 0 && addedAppKeys.contains(appKey);
    }

    private boolean isNewAppKey(String appKey) {
        // True when nothing has been selected yet or the key is absent.
        return selectedAppKeys == null || selectedAppKeys.size() <= 0 || !selectedAppKeys.contains(appKey);
    }

    private void addToAllAds(ADDetailBean bean) {
        if (allAds == null || bean == null) {
            return;
        }
        allAds.add(bean);
        // Empty app keys are not recorded, so ads without a key are never treated as duplicates.
        if (addedAppKeys != null && !TextUtils.isEmpty(bean.getAppKey())) {
            addedAppKeys.add(bean.getAppKey());
        }
    }


    @Override
    public String getFallbackJson() {
        return getRecommendAdJson();
    }

    @Override
    protected void endRequest() {
        // The base handling runs first, so adRequested is false afterwards whatever the base class
        // set.
        super.endRequest();
        this.adRequested = false;
    }
}
