/*
 * Holds one set of WeChat and Sina share keys as strings, which arrive in RequestShareKeyBean's
 * data list. With only getters, the values come from deserialization.
 */
package com.jalnoren.bean;

/** The WeChat and Sina keys for sharing. */
public class ShareKeyInfoBean {

    private String wxAppId;
    private String wxAppSecret;
    private String sinaAppId;
    private String sinaAppSecret;
    private String wxTemplateId;

    public String getWxAppId() {
        return wxAppId;
    }

    public String getWxAppSecret() {
        return wxAppSecret;
    }

    public String getSinaAppId() {
        return sinaAppId;
    }

    public String getSinaAppSecret() {
        return sinaAppSecret;
    }

    public String getWxTemplateId() {
        return wxTemplateId;
    }
}
