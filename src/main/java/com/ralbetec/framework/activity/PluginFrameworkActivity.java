/*
 * Adds plugin lifecycle handling on top of FrameworkActivity, using the static map
 * PlatformSystem.plugins, keyed by plugin class name, as a registry shared by all callers. Every
 * registered plugin is loaded before the base onCreate runs and unloaded before finish, in the
 * map's insertion order. The remaining methods add, remove and look up entries in that same map.
 */
package com.ralbetec.framework.activity;

import android.os.Bundle;

import com.jalnoren.bbmodule.plugin.base.Plugin;
import com.jalnoren.bbmodule.system.jni.PlatformSystem;

import java.util.LinkedHashMap;

/** 
 * Description: 带有插件管理的基类Activity
 */

public class PluginFrameworkActivity extends FrameworkActivity {
	
    /**
     * Loading happens before super.onCreate, so the base setup runs with every plugin already
     * loaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	//load
    	if(!PlatformSystem.plugins.isEmpty()){
    		for(String item:PlatformSystem.plugins.keySet()){
    			PlatformSystem.plugins.get(item).load();
    		}
    	}
        super.onCreate(savedInstanceState);
    }
    
    /**
     * Unloading is tied to finish, not onDestroy, so an activity destroyed without finish being
     * called does not unload plugins here.
     */
    @Override
    public void finish() {
    	//unload
    	if(!PlatformSystem.plugins.isEmpty()){
    		for(String item:PlatformSystem.plugins.keySet()){
    			PlatformSystem.plugins.get(item).unload();
    		}
    	}
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * 添加插件
     */
    protected void addPlugin(Plugin plugin){
    	// Entries are keyed by class name, so adding a second instance of the same class replaces
    	// the first.
    	PlatformSystem.plugins.put(plugin.getClass().getName(), plugin);
    }
    
    /**
     * 移除插件
     */
    protected void removePlugin(Plugin plugin){
    	if(PlatformSystem.plugins.size()>0){
    		String plugin_name = plugin.getClass().getName();
    		// The loop stops right after the removal, which avoids a
    		// ConcurrentModificationException from iterating the key set further.
    		for(String plugin_item_name:PlatformSystem.plugins.keySet()){
    			if(plugin_item_name.equals(plugin_name)){
    				PlatformSystem.plugins.remove(plugin_item_name);
    				break;
    			}
    		}
    	}
    }
    
    /**
     * 通过插件名移除插件
     */
    protected void removePluginByName(String plugin_name){
    	if(!PlatformSystem.plugins.isEmpty()){
    		if(PlatformSystem.plugins.keySet().contains(plugin_name)){
    			PlatformSystem.plugins.remove(plugin_name);
    		}
    	}
    }
    
    /**
     * 获得插件
     */
    public Plugin getPlugin(String plugin_name){
    	// Returns null when the map is empty or has no entry under that name.
    	if(!PlatformSystem.plugins.isEmpty()){
    		return PlatformSystem.plugins.get(plugin_name);
    	}
    	return null;
    }
    
    /**
     * Returns the shared map itself, so changes made through it affect every user of
     * PlatformSystem.plugins.
     */
    public LinkedHashMap<String, Plugin> getPlugins(){
    	return PlatformSystem.plugins;
    }
}
