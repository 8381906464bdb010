/*
 * Wraps a BaseTalkingDataPo and forwards each plugin lifecycle call and each page-timing or event
 * call to it, so the held object keeps all the statistics state. setActivity hands the activity to
 * that object before the base class stores it.
 */
package com.jalnoren.bbmodule.plugin.talkingdata;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.jalnoren.bbmodule.plugin.base.Plugin;
import com.jalnoren.bbmodule.plugin.base.talkingdata.BaseTalkingDataPo;

/**
 * TalkingData 事件统计入门
 */
public class PluginTalkingData extends Plugin{

	/**
	 * Each instance builds its own delegate in this initializer, before either constructor body
	 * runs, so it exists before any lifecycle call arrives.
	 */
	private BaseTalkingDataPo talkingDataPo = new BaseTalkingDataPo();


	public PluginTalkingData(){
	}

	public PluginTalkingData(FragmentActivity activity){
		super(activity);
	}

	@Override
	public void load() {
		talkingDataPo.load();
	}
	@Override
	public void unload(){
		talkingDataPo.unload();
	}
	@Override
	public void pauseLogic() {
		talkingDataPo.pauseLogic();
	}
	@Override
	public void resumeLogic() {
		talkingDataPo.resumeLogic();
	}

	/**
	 * 设置我们的Activity
	 * @param activity 我们的Activity
	 */
	@Override
	public void setActivity(Activity activity){
		talkingDataPo.setActivity(activity);
		super.setActivity(activity);
	}

	/**
	 * 记录页面开始时长
	 * @param pageName
	 */
	public void trackBeginTD(final String pageName) {
		talkingDataPo.trackBeginTD(pageName);
	}

	/**
	 *
	 * 记录页面停留时长
	 * @param pageName
	 */
	public void trackEndTD(final String pageName) {
		talkingDataPo.trackEndTD(pageName);
	}

	/***
	 * 页面事件统计
	 */
	public void sendEventTD(final String event, final String desp) {
		talkingDataPo.sendEventTD(event,desp);
	}

	/**
	 *  创建一个统计项目:时长
	 * @param page 页面名称
	 * @param event 事件名称
	 * @param time 记录时间
	 */
	public void sendDurationTD(final String page, final String event, final Integer time) {
		// The delegate takes the event name before the page name, so the first two arguments reach
		// it in swapped order.
		talkingDataPo.sendDurationTD(event, page, time);
	}

}
