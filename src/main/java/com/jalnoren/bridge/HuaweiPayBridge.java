/*
 * Passes a payment with all six arguments unchanged to the "HuaweiPay" provider; when none is
 * registered the payment is dropped without notice.
 */
package com.jalnoren.bridge;

import com.jalnoren.plugins.interfaces.PayApi;

public class HuaweiPayBridge extends ServiceLocator {

	public static void pay(String orderNo, String balabongId, String price,
						   String productId, String appId, int payType) {
		PayApi api = getService("HuaweiPay");
		if (null == api) {
			return;
		}
		api.pay(orderNo, balabongId, price, productId, appId, payType);
	}

}
