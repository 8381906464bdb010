/*
 * Lets callers drive the ad plugin without a compile-time dependency on it. Each static method
 * looks the plugin up in the shared BaseBo.plugins map by class name, gives it the shared
 * activity, then calls a method of the same name through ReflectUtil with the arguments boxed in
 * order. Exceptions are printed to stderr and swallowed, so callers get the default value instead
 * of an error. The plugin must already be registered in BaseBo.plugins before any of these calls
 * do anything.
 */
package com.jalnoren.bbmodule.system.jni.plugin.manager;

import android.widget.FrameLayout;

import com.jalnoren.bbmodule.plugin.base.Plugin;
import com.jalnoren.bbmodule.utils.ReflectUtil;

/**
 * Forwards ad calls by reflection to the plugin registered under the PluginJalnorenAd class name.
 * If that plugin is absent, every method does nothing and returns its default.
 */
public class BBAdSystemBo extends BaseBo {

	public static void playADSystem(int type) {
		// 播放广告系统
		try {
			// The inner catch handles failures of the reflected call, such as no matching method
			// on the plugin. The outer catch covers anything thrown by the lookup itself.
			Plugin plugin = plugins.get("com.jalnoren.bbmodule.plugin.babybusad.PluginJalnorenAd");
			if (plugin != null) {
				try {
					// The activity is set again on every call, so the plugin always acts on the
					// current BaseBo.activity even if it changed since the last call.
					plugin.setActivity(activity);
					ReflectUtil.invokeMethod(plugin, "playADSystem",new Object[] { type });
				} catch (Exception ex) {
					ex.printStackTrace();
					System.err.println("[PluginJalnorenAd]playADSystem() fail!");
				}
			}
		} catch (Exception ex) {
			System.err.println("[Third Login] instance class fail!");
			ex.printStackTrace();
		}
	}

	public static String getADData(int type) {
		// 获取广告数据
		String adData = "";
		try {
			Plugin plugin = plugins.get("com.jalnoren.bbmodule.plugin.babybusad.PluginJalnorenAd");
			if (plugin != null) {
				try {
					plugin.setActivity(activity);
					// The result is cast to String. A non-String return throws ClassCastException,
					// which is caught below and leaves adData as the empty string, the same value
					// returned when the plugin is absent.
					adData = (String) ReflectUtil.invokeMethod(plugin, "getADData",new Object[] { type });
				} catch (Exception ex) {
					ex.printStackTrace();
					System.err.println("[PluginJalnorenAd]getADData() fail!");
				}
			}
		} catch (Exception ex) {
			System.err.println("[Third Login] instance class fail!");
			ex.printStackTrace();
		}
		return adData;
	}

	public static boolean hasAd(int type) {
		// 是否有广告
		boolean flag = false;
		try {
			Plugin plugin = plugins.get("com.jalnoren.bbmodule.plugin.babybusad.PluginJalnorenAd");
			if (plugin != null) {
				try {
					plugin.setActivity(activity);
					// The reflected Boolean is unboxed. If the plugin returns null, the unboxing
					// throws NullPointerException, which the inner catch absorbs, so the method
					// returns false.
					flag = (Boolean) ReflectUtil.invokeMethod(plugin, "hasAd",new Object[] { type });
				} catch (Exception ex) {
					ex.printStackTrace();
					System.err.println("[PluginJalnorenAd]hasAd() fail!");
				}
			}
		} catch (Exception ex) {
			System.err.println("[Third Login] instance class fail!");
			ex.printStackTrace();
		}
		return flag;
	}

	public static void requsetADByType(int type) {
		// 请求广告
		try {
			Plugin plugin = plugins.get("com.jalnoren.bbmodule.plugin.babybusad.PluginJalnorenAd");
			if (plugin != null) {
				try {
					plugin.setActivity(activity);
					// The method name here is requsetADByType, but the plugin method invoked is
					// requestADByType.
					ReflectUtil.invokeMethod(plugin, "requestADByType",new Object[] { type });
				} catch (Exception ex) {
					ex.printStackTrace();
					System.err.println("[PluginJalnorenAd]requestADByType() fail!");
				}
			}
		} catch (Exception ex) {
			System.err.println("[Third Login] instance class fail!");
			ex.printStackTrace();
		}
	}

	public static void adStatic(String adId, int type) {
		// 广告统计
		try {
			Plugin plugin = plugins.get("com.jalnoren.bbmodule.plugin.babybusad.PluginJalnorenAd");
			if (plugin != null) {
				try {
					plugin.setActivity(activity);
					// The arguments are passed by position as adId then type, so the plugin's
					// adStatic must declare them in that order.
					ReflectUtil.invokeMethod(plugin, "adStatic",
							new Object[] { adId, type });
				} catch (Exception ex) {
					ex.printStackTrace();
					System.err.println("[PluginJalnorenAd]adStatic() fail!");
				}
			}
		} catch (Exception ex) {
			System.err.println("[Third Login] instance class fail!");
			ex.printStackTrace();
		}
	}

	public static void adStatic4Shutdown(String adId, int clickTime, int type) {
		// 广告统计
		try {
			Plugin plugin = plugins.get("com.jalnoren.bbmodule.plugin.babybusad.PluginJalnorenAd");
			if (plugin != null) {
				try {
					plugin.setActivity(activity);
					// Lua hands numbers over as int (it has no long); clickTime is boxed as a Long,
					// so the plugin method must accept a long in the second position.
					ReflectUtil.invokeMethod(plugin, "adStatic4Shutdown",
							new Object[] { adId, (long) clickTime, type });
				} catch (Exception ex) {
					ex.printStackTrace();
					System.err.println("[PluginJalnorenAd]adStatic4Shutdown() fail!");
				}
			}
		} catch (Exception ex) {
			System.err.println("[Third Login] instance class fail!");
			ex.printStackTrace();
		}
	}

	public static void addAd(int type,int layout) {
		// 加载广告
		try {
			Plugin plugin = plugins.get("com.jalnoren.bbmodule.plugin.babybusad.PluginJalnorenAd");
			if (plugin != null) {
				try {
					plugin.setActivity(activity);
					// addAd, removeAd and getADLayoutParams also hand the plugin the whole plugin
					// map, which gives it access to the other registered plugins.
					plugin.setPlugins(plugins);
					// type and layout are both boxed as Integer, in that order.
					ReflectUtil.invokeMethod(plugin, "addAd",
							new Object[] { type, layout });
				} catch (Exception ex) {
					ex.printStackTrace();
					System.err.println("[PluginJalnorenAd]addAd() fail!");
				}
			}
		} catch (Exception ex) {
			System.err.println("[Third Login] instance class fail!");
			ex.printStackTrace();
		}
	}

	public static void removeAd() {
		try {
			Plugin plugin = plugins.get("com.jalnoren.bbmodule.plugin.babybusad.PluginJalnorenAd");
			if (plugin != null) {
				try {
					plugin.setActivity(activity);
					plugin.setPlugins(plugins);
					// An empty argument array selects the no-argument removeAd on the plugin.
					ReflectUtil.invokeMethod(plugin, "removeAd",
							new Object[] {});
				} catch (Exception ex) {
					ex.printStackTrace();
					System.err.println("[PluginJalnorenAd]removeAd() fail!");
				}
			}
		} catch (Exception ex) {
			System.err.println("[Third Login] instance class fail!");
			ex.printStackTrace();
		}
	}
	
	public static FrameLayout.LayoutParams getADLayoutParams(int layout){
		FrameLayout.LayoutParams adParams = null;
		try {
			Plugin plugin = plugins.get("com.jalnoren.bbmodule.plugin.babybusad.PluginJalnorenAd");
			if (plugin != null) {
				try {
					plugin.setActivity(activity);
					plugin.setPlugins(plugins);
					// Returns null when the plugin is absent or the call fails, so callers must
					// check for null before using these params to add a view.
					adParams = (FrameLayout.LayoutParams) ReflectUtil.invokeMethod(plugin,
							"getADLayoutParams", new Object[] { layout });
				} catch (Exception ex) {
					ex.printStackTrace();
					System.err.println("[PluginJalnorenAd]getADLayoutParams() fail!");
				}
			}
		} catch (Exception ex) {
			System.err.println("[Third Login] instance class fail!");
			ex.printStackTrace();
		}
		return adParams;
	}
}
