package com.jalnoren.plugins.standin;

import com.jalnoren.plugins.interfaces.WeChatPayApi;
import com.jalnoren.plugins.interfaces.callback.PaymentCallback;

/** Stands in for the "WeChatPay" provider, the WeChat pay SDK: takes no purchase, stays unpaid. */
public class WeChatPayStandIn implements WeChatPayApi {

    private PaymentCallback callback;
    private String pendingProduct;

    public void initPresenter(PaymentCallback callback) {
        this.callback = callback;
        Calls.print(this, "initPresenter", "callback held", callback);
    }

    public void purchase(String productId, String balabongId, String price) {
        pendingProduct = productId;
        Calls.print(this, "purchase", "no WeChat here: " + pendingProduct + " unpaid", productId, balabongId, price);
    }

    public void cancelPurchase() {
        Calls.print(this, "cancelPurchase", pendingProduct == null ? "nothing pending" : pendingProduct + " cancelled");
        pendingProduct = null;
    }

    public void checkWeChatPay() {
        Calls.print(this, "checkWeChatPay", "WeChat not installed" + (callback == null ? ", no callback" : ""));
    }
}
