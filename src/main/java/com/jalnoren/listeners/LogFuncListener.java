package com.jalnoren.listeners;

/** Where a log call reports back; the bridges only pass it on. */
public interface LogFuncListener {
}
