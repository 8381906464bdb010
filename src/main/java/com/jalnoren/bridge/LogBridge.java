/*
 * Static facade that forwards logging calls to the service looked up under the "Log" key, fetching
 * it again on every call instead of caching it. When the lookup yields null, each method returns
 * without logging, so callers never need to check whether logging is available first.
 */
package com.jalnoren.bridge;

import com.jalnoren.plugins.interfaces.LogService;
import com.jalnoren.listeners.LogFuncListener;

public class LogBridge extends ServiceLocator {

    /**
     * Single lookup key used by all four methods; it must match the key the log service is stored
     * under, or every call silently becomes a no-op.
     */
    private static final String serviceName = "Log";

    /**
     * 日志方法，多参数输出
     */
    public static void log(String... args) {
        // The assignment assumes whatever is registered as "Log" implements LogService; anything else
        // throws ClassCastException here.
        LogService service = getService(serviceName);
        if (service == null) return;
        service.log(args);
    }

    public static void logMessage(String message) {
        LogService service = getService(serviceName);
        if (service == null) return;
        service.logMessage(message);
    }

    public static void logEvent(String type, String message, int depth) {
        LogService service = getService(serviceName);
        if (service == null) return;
        service.logEvent(type, message, depth);
    }

    public static void logWithListener(String log, LogFuncListener listener) {
        LogService service = getService(serviceName);
        if (service == null) return;
        service.logWithListener(log, listener);
    }
}
