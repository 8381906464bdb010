package com.qq.e.comm.util;

/**
 * Stands in for the Tencent GDT ads SDK's AdError: the error code (e.g. 501 no fill) and message
 * the SDK hands its listeners.
 */
public class AdError {

    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "AdError{" + errorCode + ", " + errorMsg + "}";
    }
}
