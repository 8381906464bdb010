/*
 * Holds the static state shared by the Bo subclasses. This is the current activity and the plugins
 * keyed by class name, which the subclasses read on each call, plus two string-to-string maps.
 */
package com.jalnoren.bbmodule.system.jni.plugin.manager;

import android.support.v4.app.FragmentActivity;

import com.jalnoren.bbmodule.plugin.base.Plugin;

import java.util.HashMap;
import java.util.Map;

public class BaseBo {
	public static FragmentActivity activity = null;
	public static Map<String, Plugin> plugins = new HashMap<String, Plugin>();
	public static Map<String, String> boxPicsMap = new HashMap<String,String>();
	public static Map<String, String> dirMap = new HashMap<String,String>();
}
