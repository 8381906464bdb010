package com.qq.e.ads.cfg;

/**
 * Stands in for the Tencent GDT ads SDK's DownAPPConfirmPolicy: whether the SDK itself asks before
 * an app ad downloads (the stand-in never asks).
 */
public enum DownAPPConfirmPolicy {
    Default, NOConfirm
}
