/*
 * Forwards WeChat Pay setup, purchase, cancel and check calls to the "WeChatPay" provider, looked
 * up on each call; each method does nothing when the provider is missing.
 */
package com.jalnoren.bridge;

import com.jalnoren.plugins.interfaces.WeChatPayApi;
import com.jalnoren.plugins.interfaces.callback.PaymentCallback;

public class WeChatPayBridge extends ServiceLocator {

    public static void purchase(String productId, String balabongId, String price) {
        WeChatPayApi api = getService("WeChatPay");
        if (null == api) {
            return;
        }
        api.purchase(productId, balabongId, price);
    }

    public static void initPresenter(PaymentCallback callback) {
        WeChatPayApi api = getService("WeChatPay");
        if (null == api) {
            return;
        }
        // The PaymentCallback is handed to the provider only and is not kept by this class, so it
        // reaches nothing if no provider is registered when initPresenter runs.
        api.initPresenter(callback);
    }

    public static void cancelPurchase() {
        WeChatPayApi api = getService("WeChatPay");
        if (null == api) {
            return;
        }
        api.cancelPurchase();
    }

    public static void checkWeChatPay() {
        WeChatPayApi api = getService("WeChatPay");
        if (null == api) {
            return;
        }
        api.checkWeChatPay();
    }

}
