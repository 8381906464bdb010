/*
 * Forwards video playback requests to the plugin stored under the PluginVideoView class name in
 * BaseBo.plugins. It follows the same pattern as the other Bo classes: look the plugin up, set the
 * shared activity, call the method of the same name by reflection, and print any exception. When
 * the plugin is not registered, every method returns without doing anything, and no failure
 * reaches the caller.
 */
package com.jalnoren.bbmodule.system.jni.plugin.manager;

import com.jalnoren.bbmodule.plugin.base.Plugin;
import com.jalnoren.bbmodule.utils.ReflectUtil;

public class VideoBo extends BaseBo {

	public static void playMovie(String path, String soundPath, int fnCallback,
			boolean isShowButtonClose, boolean isShowControllerBar, float x,
			float y, float w, float h,
			String pathClose, int playcount) {
		// 播放视频
		try {
			// The lookup yields null if the plugin was never registered, and the call then does
			// nothing.
			Plugin plugin = plugins.get("com.jalnoren.bbmodule.plugin.videoview.PluginVideoView");
			if (plugin != null) {
				try {
					plugin.setActivity(activity);
					// Eleven values are boxed by position (two Strings, an Integer, two Booleans,
					// four Floats, a String and an Integer). The plugin's playMovie must declare
					// matching parameters in exactly this order.
					ReflectUtil.invokeMethod(
							plugin,
							"playMovie",
							new Object[] { path, soundPath, fnCallback,
									isShowButtonClose, isShowControllerBar, x,
									y, w, h,
									pathClose, playcount });
				} catch (Exception eEx) {
					eEx.printStackTrace();
					System.err
							.println("[PluginVideoView]playMovie() reflect fail!");
				}
			}
		} catch (Exception ex) {
			System.err.println("[PluginVideoView"
					+ "] instance class fail!");
			ex.printStackTrace();
		}
	}

	public static void playBoxMovie(String path, String soundPath,
			int fnCallback, boolean isShowButtonClose, boolean isShowControllerBar,
			float x, float y, float w, float h,
			String pathClose) {
		// 播放视频
		try {
			Plugin plugin = plugins.get("com.jalnoren.bbmodule.plugin.videoview.PluginVideoView");
			if (plugin != null) {
				try {
					plugin.setActivity(activity);
					// Takes the same arguments as playMovie but without playcount, so ten values
					// are passed to playBoxMovie.
					ReflectUtil.invokeMethod(
							plugin,
							"playBoxMovie",
							new Object[] { path, soundPath, fnCallback,
									isShowButtonClose, isShowControllerBar, x,
									y, w, h,
									pathClose });
				} catch (Exception eEx) {
					eEx.printStackTrace();
					System.err
							.println("[PluginVideoView]playBoxMovie() reflect fail!");
				}
			}
		} catch (Exception ex) {
			System.err.println("[PluginVideoView"
					+ "] instance class fail!");
			ex.printStackTrace();
		}
	}

	public static void prepareMovie(String path) {
		// 加载视频
		try {
			Plugin plugin = plugins.get("com.jalnoren.bbmodule.plugin.videoview.PluginVideoView");
			if (plugin != null) {
				try {
					plugin.setActivity(activity);
					// Only the path is forwarded. Unlike the web and some ad calls, the video
					// calls never hand the plugin map to the plugin.
					ReflectUtil.invokeMethod(plugin, "prepareMovie",
							new Object[] { path });
				} catch (Exception eEx) {
					eEx.printStackTrace();
					System.err
							.println("[PluginVideoView]prepareMovie() reflect fail!");
				}
			}
		} catch (Exception ex) {
			System.err.println("[PluginVideoView"
					+ "] instance class fail!");
			ex.printStackTrace();
		}
	}

	public static void closeMovie() {
		// 关闭视频
		try {
			Plugin plugin = plugins.get("com.jalnoren.bbmodule.plugin.videoview.PluginVideoView");
			if (plugin != null) {
				try {
					plugin.setActivity(activity);
					// An empty argument array selects the no-argument closeMovie on the plugin.
					ReflectUtil.invokeMethod(plugin, "closeMovie",
							new Object[] {});
				} catch (Exception eEx) {
					eEx.printStackTrace();
					System.err
							.println("[PluginVideoView]closeMovie() reflect fail!");
				}
			}
		} catch (Exception ex) {
			System.err.println("[PluginVideoView"
					+ "] instance class fail!");
			ex.printStackTrace();
		}
	}
}
