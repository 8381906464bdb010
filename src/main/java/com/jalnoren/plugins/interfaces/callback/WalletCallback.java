package com.jalnoren.plugins.interfaces.callback;

/** Where a wallet SDK hands its results; the bridges only pass it on. */
public interface WalletCallback {
}
