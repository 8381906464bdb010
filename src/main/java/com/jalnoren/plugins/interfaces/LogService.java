/*
 * Declares logging as varargs, as a single message, as a typed event with a depth, or with a
 * listener.
 */
package com.jalnoren.plugins.interfaces;

import com.jalnoren.listeners.LogFuncListener;

/** The program's log. */
public interface LogService {

    void log(String... args);

    void logMessage(String message);

    void logEvent(String type, String message, int depth);

    void logWithListener(String log, LogFuncListener listener);
}
