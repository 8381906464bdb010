package com.jalnoren.listeners;

/** Where an update download reports its progress; the bridges only pass it on. */
public interface AppUpdateListener {
}
