/*
 * Checks for app updates by handing an app key, a channel and a BBUmeng object to the
 * BBUmengUpdateManager singleton. The lifecycle, pause, resume and result hooks do nothing.
 */
package com.jalnoren.bbmodule.plugin.umengupdate;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.jalnoren.bbmodule.plugin.base.Plugin;
import com.jalnoren.bbmodule.utils.common.BBUmeng;
import com.ralbetec.jalnoren.plugins.BBUmengUpdateManager;

/**
 * 更新检查
 *
 */
public class PluginUmengUpdate extends Plugin{
	protected Activity activity;
	
	public PluginUmengUpdate(){
		
	}
	public PluginUmengUpdate(Activity activity){
		// Calls the overriding setActivity below, which only fills this class's own activity
		// field.
		setActivity(activity);
	}
	@Override
	public void load() {
	}

	@Override
	public void unload() {
	}
	
	public void requestUrl(String appKey,String channel,BBUmeng bbUmeng) {
    	// Uses the activity held by bbUmeng, not the one stored on this plugin, and a null bbUmeng
    	// throws before the manager is reached.
    	BBUmengUpdateManager.getInstance().requestUrl(bbUmeng.getActivity(), appKey, channel, bbUmeng);
	}

	public void pause() {
	}

	public void resume() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
	}

	@Override
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};
}
