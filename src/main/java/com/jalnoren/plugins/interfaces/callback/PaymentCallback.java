package com.jalnoren.plugins.interfaces.callback;

/** Where a payment SDK hands its results; the bridges only pass it on. */
public interface PaymentCallback {
}
