package com.jalnoren.plugins.standin;

import com.jalnoren.plugins.interfaces.VerifyModule;

/** Stands in for the "Verify" provider, the product's parental-gate dialog: keeps the one it shows. */
public class VerifyStandIn implements VerifyModule {

    private String showing;

    public void showVerify(int type, int title, String content) {
        showing = "verify " + type;
        Calls.print(this, "showVerify", "showing " + showing, type, title, content);
    }

    public void showVerify4Fixed(int type, int title, boolean isLogin, String content) {
        showing = "fixed verify " + type;
        Calls.print(this, "showVerify4Fixed", "showing " + showing, type, title, isLogin, content);
    }
}
