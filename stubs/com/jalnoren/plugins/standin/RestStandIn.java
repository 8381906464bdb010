package com.jalnoren.plugins.standin;

import com.jalnoren.plugins.interfaces.RestService;

/** Stands in for the "Rest" provider, the product's rest screens: keeps what it was asked to show. */
public class RestStandIn implements RestService {

    private String showing;

    public void showRest() {
        showing = "rest screen";
        Calls.print(this, "showRest", "showing " + showing);
    }

    public void showDialogAct(String dialogType, boolean isOnCreate) {
        showing = "dialog " + dialogType;
        Calls.print(this, "showDialogAct", "showing " + showing, dialogType, isOnCreate);
    }
}
