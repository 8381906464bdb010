package com.jalnoren.core;

import android.os.Bundle;

import com.jalnoren.bbmodule.plugin.base.Plugin;
import com.jalnoren.bbmodule.system.jni.PlatformSystem;
import com.jalnoren.bbmodule.utils.ReflectUtil;

import java.util.HashMap;

/**
 * The providers of the services that the Lua bridges look up by key. They come from the manifest's
 * service_&lt;Key&gt; meta-data, whose value is the provider's class name (read the way plugin_* is).
 * A plugin class stays a name here and answers the plugin that Main loaded under that name, so the
 * provider is that same instance (and none while it is not loaded); any other class is created once
 * per register.
 */
public class ModuleRegistry {

    public static final String ServicePrefix = "service_";

    public static final ModuleRegistry INSTANCE = new ModuleRegistry();
    /** The same registry under the name UmengBridge uses. */
    public static final ModuleRegistry instance = INSTANCE;

    private final HashMap<String, Object> providers = new HashMap<String, Object>();

    /** Replaces the providers with those of the given meta-data. A class that fails is logged and skipped. */
    public void register(Bundle metaData) {
        providers.clear();
        for (String key : metaData.keySet()) {
            if (key.startsWith(ServicePrefix)) {
                String className = metaData.getString(key);
                try {
                    providers.put(key.substring(ServicePrefix.length()),
                            Plugin.class.isAssignableFrom(Class.forName(className))
                                    ? className : ReflectUtil.newInstance(className));
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[Static]Service add fail! Service Name is [" + key + "]!");
                }
            }
        }
    }

    /** The provider registered under key, or null when there is none. */
    @SuppressWarnings("unchecked")
    public <T> T getProvider(String key) {
        Object provider = providers.get(key);
        return (T) (provider instanceof String ? PlatformSystem.plugins.get(provider) : provider);
    }

    public Object getModule(String key) {
        return getProvider(key);
    }
}
