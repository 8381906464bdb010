/*
 * Adds no members and only inherits the shared static state of BaseBo.
 */
package com.jalnoren.bbmodule.system.jni.plugin.manager;

public class XiaomiBo extends BaseBo {
}
