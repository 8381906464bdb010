package com.jalnoren.bean;

import java.util.List;
import java.util.Map;

/** The key server's answer with the ad SDK keys: per ad type ("1" startup, "17" banner) a list. */
public class RequestSDKKeyBean {

    private String status;
    private List<Map<String, List<SDKKeyInfoBean>>> data;

    public String getStatus() {
        return status;
    }

    public List<Map<String, List<SDKKeyInfoBean>>> getData() {
        return data;
    }
}
