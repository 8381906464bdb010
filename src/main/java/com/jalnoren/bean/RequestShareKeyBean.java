package com.jalnoren.bean;

import java.util.List;

/** The key server's answer with the share platforms' keys. */
public class RequestShareKeyBean {

    private String status;
    private List<ShareKeyInfoBean> data;

    public String getStatus() {
        return status;
    }

    public List<ShareKeyInfoBean> getData() {
        return data;
    }
}
