package com.jalnoren.core;

import java.util.HashMap;
import java.util.Map;

/** The services the bridges look up by key (see bridge.ServiceLocator). */
public class ModuleRegistry {

    public static final ModuleRegistry INSTANCE = new ModuleRegistry();

    private final Map<String, Object> providers = new HashMap<String, Object>();

    /** The provider registered under the key, null when there is none. */
    @SuppressWarnings("unchecked")
    public <T> T getProvider(String key) {
        return (T) providers.get(key);
    }
}
