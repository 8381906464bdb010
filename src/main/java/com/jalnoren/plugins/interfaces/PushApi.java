package com.jalnoren.plugins.interfaces;

/** Push messages shown as notifications. */
public interface PushApi {

    void pushMessage(String title, String message, String url, String icon);
}
