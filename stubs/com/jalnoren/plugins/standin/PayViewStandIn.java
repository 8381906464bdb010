package com.jalnoren.plugins.standin;

import com.jalnoren.plugins.interfaces.PayViewService;

/** Stands in for the "PayView" provider, the billing screens: each request is refused, no purchase taken. */
public class PayViewStandIn implements PayViewService {

    public void showRemoveBanner() {
        Calls.print(this, "showRemoveBanner", "no billing here: banner stays");
    }

    public void showPayActivity(String scene) {
        Calls.print(this, "showPayActivity", "no billing here: unpaid", scene);
    }
}
