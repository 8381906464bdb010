package com.jalnoren.plugins.standin;

import com.jalnoren.plugins.interfaces.DrmApi;

/** Stands in for the "HuaweiDrm" provider, the Huawei DRM licence check: always refused. */
public class HuaweiDrmStandIn implements DrmApi {

    private int refusals;

    public void verifyLicense() {
        refusals++;
        Calls.print(this, "verifyLicense", "licence refused (" + refusals + ")");
    }
}
