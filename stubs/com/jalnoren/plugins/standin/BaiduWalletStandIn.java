package com.jalnoren.plugins.standin;

import com.jalnoren.plugins.interfaces.WalletApi;
import com.jalnoren.plugins.interfaces.callback.WalletCallback;

import java.util.HashMap;

/** Stands in for the "BaiduWallet" provider, the Baidu wallet SDK: takes no purchase, orders stay unpaid. */
public class BaiduWalletStandIn implements WalletApi {

    /**
     * The callback is held but never called, so no payment result ever reaches the caller, unlike
     * the wallet SDK, which hands its results to it.
     */
    private WalletCallback callback;
    private final HashMap<String, String> orders = new HashMap<String, String>();

    public void initPayment(WalletCallback callback) {
        this.callback = callback;
        Calls.print(this, "initPayment", "callback held", callback);
    }

    public void pay(String orderNo, String balabongId, String price) {
        orders.put(orderNo, "unpaid");
        Calls.print(this, "pay", "order " + orderNo + " unpaid", orderNo, balabongId, price);
    }

    public void queryOrder(String orderNo) {
        Calls.print(this, "queryOrder", orders.containsKey(orderNo) ? orders.get(orderNo) : "unknown order", orderNo);
    }

    public void release() {
        callback = null;
        orders.clear();
        Calls.print(this, "release", "released");
    }
}
