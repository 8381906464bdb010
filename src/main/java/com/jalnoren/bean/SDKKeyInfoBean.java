package com.jalnoren.bean;

/** One ad SDK's keys: its advertiser type, app id and ad unit id. */
public class SDKKeyInfoBean {

    private String advertiserType;
    private String adAppId;
    private String adUnitId;

    public String getAdvertiserType() {
        return advertiserType;
    }

    public String getAdAppId() {
        return adAppId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
