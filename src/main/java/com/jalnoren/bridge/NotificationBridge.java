/*
 * Forwards a notification request to the "Notification" service, and does nothing when the lookup
 * yields null.
 */
package com.jalnoren.bridge;

import com.jalnoren.plugins.interfaces.NotificationService;

/**
 * 本地推送桥接类
 */
public class NotificationBridge extends ServiceLocator {

    /** 创建通知 */
    public static void showNotification() {
        NotificationService service = getService("Notification");
        if (service == null) return;
        service.createNotification();
    }

}
