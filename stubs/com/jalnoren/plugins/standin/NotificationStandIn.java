package com.jalnoren.plugins.standin;

import com.jalnoren.plugins.interfaces.NotificationService;

/** Stands in for the "Notification" provider, the product's local-notification module: counts them. */
public class NotificationStandIn implements NotificationService {

    private int notifications;

    public void createNotification() {
        notifications++;
        Calls.print(this, "createNotification", "notification " + notifications + " scheduled");
    }
}
