/*
 * Declares WeChat payment calls: initPresenter takes the PaymentCallback for results, and purchase
 * takes productId, balabongId and price.
 */
package com.jalnoren.plugins.interfaces;

import com.jalnoren.plugins.interfaces.callback.PaymentCallback;

/** The WeChat payment SDK. */
public interface WeChatPayApi {

    void purchase(String productId, String balabongId, String price);

    void initPresenter(PaymentCallback callback);

    void cancelPurchase();

    void checkWeChatPay();
}
