/*
 * Holds one ad's fields as strings, filled only by Gson because there are no setters.
 * AdDownloadManager parses a download tag that begins with "{" into this type, then reads the
 * position, block, app id and app key for its self-ad statistics.
 */
package com.jalnoren.bean;

import com.google.gson.annotations.SerializedName;

/** An ad as the ad server describes it (filled by Gson). */
public class ADMediaBean {

    /**
     * Kept as text. AdDownloadManager turns it into a number with AdPosUtils.toInt, and only
     * position 7 has self-ad event ids.
     */
    private String adPos;
    /**
     * Joined with position by an underscore for recordAppEvent, so "home" and "3" become "home_3".
     */
    private String blockInfo;
    private String appId;
    private String position;
    /**
     * Sent as the app argument of recordAppEvent.
     */
    private String appKey;
    private String mediaType;
    private String adID;
    private String mediaAge;
    private String adType;
    /** The "JalnorenAd" shutdown ad (BBADShutdownBo) names the image appImagePath. */
    @SerializedName(value = "localImagePath", alternate = "appImagePath")
    private String localImagePath;
    private String appLink;
    private String appName;
    private String showNum;
    private String ident;
    private String updateTime;

    public String getAdPos() {
        return adPos;
    }

    public String getBlockInfo() {
        return blockInfo;
    }

    public String getAppId() {
        return appId;
    }

    public String getPosition() {
        return position;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getAdID() {
        return adID;
    }

    public String getMediaAge() {
        return mediaAge;
    }

    public String getAdType() {
        return adType;
    }

    public String getLocalImagePath() {
        return localImagePath;
    }

    public String getAppLink() {
        return appLink;
    }

    public String getAppName() {
        return appName;
    }

    public String getShowNum() {
        return showNum;
    }

    public String getIdent() {
        return ident;
    }

    public String getUpdateTime() {
        return updateTime;
    }
}
