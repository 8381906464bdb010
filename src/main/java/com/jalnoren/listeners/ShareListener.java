package com.jalnoren.listeners;

/** Where a share reports its result; the bridges only pass it on. */
public interface ShareListener {
}
