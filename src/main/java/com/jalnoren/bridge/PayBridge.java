package com.jalnoren.bridge;

import com.jalnoren.core.AdSwitchChecker;
import com.jalnoren.core.Logger;
import com.jalnoren.plugins.interfaces.PayService;
import com.jalnoren.plugins.interfaces.PayViewService;

/**
 * 支付桥接类，用于处理支付相关操作
 */
public class PayBridge extends ServiceLocator {

    /**
     * 是否使用了支付插件
     */
    public static boolean hasPayPlugin() {
        // Any exception from the lookups or checks is reported as "no pay plugin" rather than
        // propagated.
        try {
            // The logged flag is inverted relative to the check below: it prints true when
            // "JalnorenPush" is absent.
            Logger.log("PayLog logout hasPayPlugin = " + (getService("JalnorenPush") == null) + "=" + (getService("PayView") != null) + "=" + AdSwitchChecker.isAdEnabled() + "=" + isPaid());
            // A registered "JalnorenPush" service, or a missing "PayView" service, disables the pay
            // plugin regardless of ads or payment state.
            if (getService("JalnorenPush") != null || getService("PayView") == null) {
                return false;
            }
            // Past that gate, the plugin counts as used only while ads are enabled or the purchase
            // has already been made.
            if (AdSwitchChecker.isAdEnabled() || isPaid()) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 是否已经支付
     */
    public static boolean isPaid() {
        PayService service = (PayService) getService("Pay");
        // A missing "Pay" service reads as unpaid, which also feeds into hasPayPlugin.
        if (service == null) return false;
        return service.isPaid();
    }

    /**
     * 显示去除横幅
     */
    public static void showRemoveBanner() {
        PayViewService service = (PayViewService) getService("PayView");
        if (service == null) return;
        service.showRemoveBanner();
    }

    /**
     * 显示支付Activity
     *
     * @param scene    触发支付点标记
     */
    public static void showPayActivity(String scene) {
        PayViewService service = (PayViewService) getService("PayView");
        // Logged before the null check, so this line appears even when no "PayView" service
        // exists.
        Logger.log("showPayActivity 222");
        if (service == null) return;
        service.showPayActivity(scene);
    }
    /**
     * 获取支付时间
     *
     * @return 如果没有插件则返回空字符串
     */
    public static String getPayTime() {
        PayService service = (PayService) getService("Pay");
        // Empty string rather than null, so callers may concatenate or compare it without a null
        // check.
        if (service == null) return "";
        return service.getPayTime();
    }

    /**
     * 保存key
     */
    public static void saveKeys() {
        PayService service = (PayService) getService("Pay");
        if (service == null) return;
        service.saveKeys();
    }

    /**
     * 移除key
     */
    public static void removeKeys() {
        PayService service = (PayService) getService("Pay");
        if (service == null) return;
        service.removeKeys();
    }
}
