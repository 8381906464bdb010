package com.jalnoren.bridge;

import com.jalnoren.plugins.interfaces.VerifyModule;

/**
 * 验证码桥接类
 */
public class VerifyBridge extends ServiceLocator {

    /**
     * 显示验证码
     *
     * @param type    验证类型
     * @param title   标题提示
     * @param content 内容提示
     */
    public static void showVerify(int type, int title, String content) {
        // When no "Verify" service is registered, no verification is shown and no result is ever
        // delivered.
        VerifyModule module = (VerifyModule) getService("Verify");
        if (module == null) return;
        // title is a resource id (int) while content is a literal string.
        module.showVerify(type, title, content);
    }

    /**
     * 显示验证码-固定
     *
     * @param type    验证类型
     * @param title   标题提示
     * @param isLogin 附加开关
     * @param content 内容提示
     */
    public static void showVerifyFixed(int type, int title, boolean isLogin, String content) {
        VerifyModule module = (VerifyModule) getService("Verify");
        if (module == null) return;
        module.showVerify4Fixed(type, title, isLogin, content);
    }
}
