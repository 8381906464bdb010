package com.jalnoren.plugins.standin;

import com.jalnoren.plugins.interfaces.PayApi;

/** Stands in for the "HuaweiPay" provider, the Huawei pay SDK: takes no purchase, stays unpaid. */
public class HuaweiPayStandIn implements PayApi {

    private int attempts;

    public void pay(String orderNo, String balabongId, String price, String productId, String appId, int payType) {
        attempts++;
        Calls.print(this, "pay", "order " + orderNo + " unpaid (" + attempts + " attempts)",
                orderNo, balabongId, price, productId, appId, payType);
    }
}
