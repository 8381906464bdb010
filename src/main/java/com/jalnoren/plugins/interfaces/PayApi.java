package com.jalnoren.plugins.interfaces;

/** A store payment SDK. */
public interface PayApi {

    void pay(String orderNo, String balabongId, String price, String productId, String appId, int payType);
}
