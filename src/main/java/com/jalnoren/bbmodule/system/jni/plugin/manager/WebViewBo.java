/*
 * Forwards web page and link requests to the plugin registered under the PluginWebView class name.
 * Each method looks the plugin up in BaseBo.plugins and gives it both the shared activity and the
 * whole plugin map. It then calls the method of the same name through ReflectUtil, with the
 * arguments boxed in the order they are declared. Reflection errors and any other exception are
 * printed and swallowed, and a missing plugin turns the call into a no-op. As a result, none of
 * these methods ever report failure to the caller.
 */
package com.jalnoren.bbmodule.system.jni.plugin.manager;

import com.jalnoren.bbmodule.plugin.base.Plugin;
import com.jalnoren.bbmodule.utils.ReflectUtil;

public class WebViewBo extends BaseBo {

    public static void openLocalLink(String url, boolean jump) {
        try {
            Plugin plugin = plugins.get("com.jalnoren.bbmodule.plugin.webview.PluginWebView");
            if (plugin != null) {
                try {
                    plugin.setActivity(activity);
                    // Every method here passes the plugin map before invoking, so the web plugin
                    // sees the current registrations on each call.
                    plugin.setPlugins(plugins);
                    // jump is boxed as a Boolean, so the plugin's openLocalLink must accept a
                    // String followed by a boolean.
                    ReflectUtil.invokeMethod(plugin, "openLocalLink", new Object[]{url, jump});
                } catch (Exception eEx) {
                    eEx.printStackTrace();
                    System.err.println("[PluginWebView]openLocalLink() reflect fail!");
                }
            }
        } catch (Exception ex) {
            System.err.println("[PluginWebView] instance class fail!");
            ex.printStackTrace();
        }
    }


    public static void giveMePraise(String key) {
        try {
            Plugin plugin = plugins.get("com.jalnoren.bbmodule.plugin.webview.PluginWebView");
            if (plugin != null) {
                try {
                    plugin.setActivity(activity);
                    plugin.setPlugins(plugins);
                    // Only the key string is forwarded to the plugin.
                    ReflectUtil.invokeMethod(plugin, "giveMePraise", new Object[]{key});
                } catch (Exception eEx) {
                    eEx.printStackTrace();
                    System.err.println("[PluginWebView]giveMePraise() reflect fail!");
                }
            }
        } catch (Exception ex) {
            System.err.println("[PluginWebView] instance class fail!");
            ex.printStackTrace();
        }
    }

    public static void openLink(String url, boolean jump, String appKey, String shortName, String umkey,
                                int opentype) {
        try {
            Plugin plugin = plugins.get("com.jalnoren.bbmodule.plugin.webview.PluginWebView");
            if (plugin != null) {
                try {
                    plugin.setActivity(activity);
                    plugin.setPlugins(plugins);
                    // Six values go in this order: url, jump, appKey, shortName, umkey, opentype.
                    // If the Java parameters are reordered without changing this array, values
                    // would reach the wrong plugin parameters.
                    ReflectUtil.invokeMethod(plugin, "openLink", new Object[]{url, jump, appKey, shortName, umkey, opentype});
                } catch (Exception eEx) {
                    eEx.printStackTrace();
                    System.err.println("[PluginWebView]openLink() reflect fail!");
                }
            }
        } catch (Exception ex) {
            System.err.println("[PluginWebView] instance class fail!");
            ex.printStackTrace();
        }
    }

    public static void openPageLink(String url, boolean jump) {
        try {
            Plugin plugin = plugins.get("com.jalnoren.bbmodule.plugin.webview.PluginWebView");
            if (plugin != null) {
                try {
                    plugin.setActivity(activity);
                    plugin.setPlugins(plugins);
                    // Takes the same arguments as openLocalLink but invokes openPageLink on the
                    // plugin.
                    ReflectUtil.invokeMethod(plugin, "openPageLink", new Object[]{url, jump});
                } catch (Exception eEx) {
                    eEx.printStackTrace();
                    System.err.println("[PluginWebView]openPageLink() reflect fail!");
                }
            }
        } catch (Exception ex) {
            System.err.println("[PluginWebView] instance class fail!");
            ex.printStackTrace();
        }
    }

    public static void openWebNavigator(String url, String notification, int kind) {
        try {
            Plugin plugin = plugins.get("com.jalnoren.bbmodule.plugin.webview.PluginWebView");
            if (plugin != null) {
                try {
                    plugin.setActivity(activity);
                    plugin.setPlugins(plugins);
                    // notification and kind follow url, boxed as a String and an Integer.
                    ReflectUtil.invokeMethod(plugin, "openWebNavigator", new Object[]{url, notification, kind});
                } catch (Exception eEx) {
                    eEx.printStackTrace();
                    System.err.println("[PluginWebView]openWebNavigator() reflect fail!");
                }
            }
        } catch (Exception ex) {
            System.err.println("[PluginWebView] instance class fail!");
            ex.printStackTrace();
        }
    }

}
