/*
 * Holds one exit-dialog ad as strings set one by one through setters, unlike ADMediaBean, which
 * only Gson fills. Its adInfo is the statistics tag, and the image path, link, name and key
 * describe what a tap downloads or opens.
 */
package com.jalnoren.bean;

/** An ad of the exit dialog: what a tap downloads or opens, and its statistics tag (adInfo). */
public class SystemDownloadBean {

    private String adId;
    /**
     * When such a tag reaches AdDownloadManager, one that begins with "{" is parsed as ADMediaBean
     * JSON for the self-ad path. Any other tag is split as a delimited tag whose ad type picks the
     * event id.
     */
    private String adInfo;
    private String localImagePath;
    private String appLink;
    private String appName;
    /**
     * AdDownloadManager.startDownload passes its key as both the task key and the statistics tag.
     */
    private String appKey;
    private String showNum;
    private String ident;
    private String updateTime;
    private String mediaType;
    private String adType;

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getAdInfo() {
        return adInfo;
    }

    public void setAdInfo(String adInfo) {
        this.adInfo = adInfo;
    }

    public String getLocalImagePath() {
        return localImagePath;
    }

    public void setLocalImagePath(String localImagePath) {
        this.localImagePath = localImagePath;
    }

    public String getAppLink() {
        return appLink;
    }

    public void setAppLink(String appLink) {
        this.appLink = appLink;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getShowNum() {
        return showNum;
    }

    public void setShowNum(String showNum) {
        this.showNum = showNum;
    }

    public String getIdent() {
        return ident;
    }

    public void setIdent(String ident) {
        this.ident = ident;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }
}
