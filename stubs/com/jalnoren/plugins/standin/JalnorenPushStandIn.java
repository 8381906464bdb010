package com.jalnoren.plugins.standin;

import com.jalnoren.plugins.interfaces.PushApi;

/** Stands in for the "JalnorenPush" provider, the product's push module: keeps the messages pushed. */
public class JalnorenPushStandIn implements PushApi {

    private int messages;

    public void pushMessage(String title, String message, String url, String icon) {
        messages++;
        Calls.print(this, "pushMessage", "message " + messages + " queued", title, message, url, icon);
    }
}
