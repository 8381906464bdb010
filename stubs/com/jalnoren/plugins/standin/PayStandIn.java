package com.jalnoren.plugins.standin;

import com.jalnoren.plugins.interfaces.PayService;

/**
 * Stands in for the "Pay" provider, the stored payment state of the billing module: nothing is ever
 * bought here, so it answers unpaid with no pay time; it keeps whether the keys were saved.
 */
public class PayStandIn implements PayService {

    private boolean keysSaved;

    public boolean isPaid() {
        Calls.print(this, "isPaid", "unpaid");
        return false;
    }

    public String getPayTime() {
        Calls.print(this, "getPayTime", "never paid");
        return "";
    }

    public void saveKeys() {
        keysSaved = true;
        Calls.print(this, "saveKeys", "keys saved");
    }

    public void removeKeys() {
        Calls.print(this, "removeKeys", keysSaved ? "keys removed" : "no keys saved");
        keysSaved = false;
    }
}
