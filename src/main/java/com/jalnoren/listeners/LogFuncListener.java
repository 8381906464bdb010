package com.jalnoren.listeners;

/** Handed with a log line to the "Log" service. */
public interface LogFuncListener {
}
