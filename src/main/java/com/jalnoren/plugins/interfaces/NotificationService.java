/*
 * Declares a single call that creates a local notification.
 */
package com.jalnoren.plugins.interfaces;

/** Local notifications. */
public interface NotificationService {

    void createNotification();
}
