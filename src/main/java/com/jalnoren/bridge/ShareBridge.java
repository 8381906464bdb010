/*
 * Forwards share requests to the module registered under "UmengShare", looking it up through
 * ServiceLocator on every call. A module registered after startup is therefore used by later
 * calls. Void methods do nothing when it is absent, and isDataComplete then reports false.
 */
package com.jalnoren.bridge;

import com.jalnoren.plugins.interfaces.ShareModule;
import com.jalnoren.listeners.ShareListener;

/**
 * 分享功能桥接类
 */
public class ShareBridge extends ServiceLocator {

    /**
     * 分享到指定平台
     */
    public static void shareOne(int platform, String title, String text, String url, String picName) {
        // The arguments are passed through unchanged; platform is an int code whose meaning is set
        // by the share module.
        ShareModule module = getService("UmengShare");
        if (module == null) return;
        module.shareOne(platform, title, text, url, picName);
    }

    /**
     * 直接分享（无需弹出分享面板）
     */
    public static void directShare(String title, String text, String url, String picName,
                                    int platform, ShareListener listener) {
        // Unlike shareOne, this passes a listener, and platform comes after the picture name in
        // the argument order.
        ShareModule module = getService("UmengShare");
        if (module == null) return;
        module.directShare(title, text, url, picName, platform, listener);
    }

    /**
     * 按给定平台列表打开分享面板
     */
    public static void openShareWithImagePath(int[] platform, String title, String text,
                                               String webUrl, String picUrl, ShareListener listener) {
        // Takes an array of platform codes, so the panel shows only the listed ones.
        ShareModule module = getService("UmengShare");
        if (module == null) return;
        module.openShareWithImagePath(platform, title, text, webUrl, picUrl, listener);
    }

    /**
     * 判断分享数据是否完整
     *
     * @param platform 需要判断的平台
     * @return true 表示完整，false 表示不完整
     */
    public static boolean isDataComplete(int platform) {
        ShareModule module = getService("UmengShare");
        // A missing module counts as incomplete data, so callers never see true without a module.
        if (module == null) return false;
        return module.dataComplete(platform);
    }

    /**
     * 配置分享key
     */
    public static void configShareKey() {
        ShareModule module = getService("UmengShare");
        if (module == null) return;
        module.configShareKey();
    }
}
