package com.jalnoren.bbmodule.system.jni;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.jalnoren.bbmodule.plugin.base.Plugin;
import com.jalnoren.bbmodule.system.jni.plugin.manager.BaseBo;
import com.jalnoren.bbmodule.utils.ManifestUtil;
import com.jalnoren.bbmodule.utils.common.BBApplication;
import com.jalnoren.core.ModuleRegistry;

import java.util.LinkedHashMap;

/**
 * The platform side that the game script's Bo calls reach: the running activity and the plugins
 * it loaded.
 */
public class PlatformSystem {

    /** The loaded plugins, keyed by class name, in load order. */
    public static LinkedHashMap<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();

    /**
     * Hands the running activity and the plugin map to the Bo classes, and registers the bridges'
     * service providers from the manifest (a plugin provider answers once Main has loaded it).
     */
    public static void init(Activity activity) {
        BaseBo.activity = (FragmentActivity) activity;
        BaseBo.plugins = plugins;
        ModuleRegistry.INSTANCE.register(ManifestUtil.getApplicationMetaData(activity));
    }

    /** The last touch pressure the engine saw. */
    public static float getPointPressure() {
        return org.cocos2dx.constant.Const.PRESSURE;
    }

    public static String getLanguage() {
        return BBApplication.getInstance().getLanguage();
    }

    /** The application's key chain: one store for the Bo calls and the platform calls. */
    public static String getKeyChain(String key) {
        return BBApplication.getInstance().getKeyChain(key);
    }

    public static void setKeyChain(String key, String value) {
        BBApplication.getInstance().setKeyChain(key, value);
    }
}
