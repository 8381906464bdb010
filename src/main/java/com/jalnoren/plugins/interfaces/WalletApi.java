/*
 * Declares wallet payment calls: initPayment takes the WalletCallback for results, and pay and
 * queryOrder take an order number.
 */
package com.jalnoren.plugins.interfaces;

import com.jalnoren.plugins.interfaces.callback.WalletCallback;

/** A wallet payment SDK. */
public interface WalletApi {

    void initPayment(WalletCallback callback);

    void pay(String orderNo, String balabongId, String price);

    void release();

    void queryOrder(String orderNo);
}
