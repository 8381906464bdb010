/*
 * Gives every bridge a single lookup into ModuleRegistry, returning the provider for a key typed
 * as whatever variable the caller assigns it to.
 */
package com.jalnoren.bridge;

import com.jalnoren.core.ModuleRegistry;

abstract class ServiceLocator {
    /**
     * 根据互联网单元的名称获取他的接口.<br/>
     * 使用泛型,减少强制类型转换.
     */
    public static <X> X getService(String key) {
        // Because of generic erasure no type check happens here. The cast runs at the caller's
        // assignment, so a provider of the wrong type throws ClassCastException there. Callers
        // treat null as "no provider".
        return ModuleRegistry.INSTANCE.getProvider(key);
    }
}
