package com.jalnoren.bean;

/** An ad as the ad server describes it (filled by Gson). */
public class ADMediaBean {

    private String adPos;
    private String blockInfo;
    private String appId;
    private String position;
    private String appKey;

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
}
