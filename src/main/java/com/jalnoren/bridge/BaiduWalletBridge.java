/*
 * Forwards wallet setup, payment, order queries and teardown to the "BaiduWallet" provider, looked
 * up again on each call. Every method simply returns when none is registered, so a pay or query
 * made then produces no error here.
 */
package com.jalnoren.bridge;

import com.jalnoren.plugins.interfaces.WalletApi;
import com.jalnoren.plugins.interfaces.callback.WalletCallback;

/**
 * 百度钱包桥接类
 */

public class BaiduWalletBridge extends ServiceLocator {

    /**
     * SDK 初始化
     */
    public static void initPayment(WalletCallback callback) {
        WalletApi api = getService("BaiduWallet");
        if (null == api) {
            return;
        }
        // The callback is passed straight to the provider and is not kept by this class, so it
        // goes nowhere when no provider exists.
        api.initPayment(callback);
    }

    /**
     * 支付
     */
    public static void pay(String orderNo, String balabongId, String price) {
        WalletApi api = getService("BaiduWallet");
        if (null == api) {
            return;
        }
        api.pay(orderNo, balabongId, price);
    }

    /**
     * 销毁
     */
    public static void release() {
        WalletApi api = getService("BaiduWallet");
        if (null == api) {
            return;
        }
        api.release();
    }

    /**
     * 查询订单状态
     */
    public static void queryOrder(String orderNo) {
        WalletApi api = getService("BaiduWallet");
        if (null == api) {
            return;
        }
        api.queryOrder(orderNo);
    }

}
