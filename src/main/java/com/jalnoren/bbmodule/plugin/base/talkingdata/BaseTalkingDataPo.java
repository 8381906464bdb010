/*
 * Wraps TalkingData's TCAgent for one activity. load reads the app and channel ids from framework
 * constants, trims them and starts the agent. Every other call passes the activity stored by
 * setActivity, so set it before load. pauseLogic and resumeLogic forward the activity's lifecycle.
 */
package com.jalnoren.bbmodule.plugin.base.talkingdata;

import android.app.Activity;

import com.jalnoren.bbmodule.utils.frameworkutils.ReflectFrameworkConstUtil;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Map;

public class BaseTalkingDataPo {

	private Activity activity;

	public void load() {

		String appId=ReflectFrameworkConstUtil.getStaticPropertyS_S("TD_APP_ID").trim();
		String channelId=ReflectFrameworkConstUtil.getStaticPropertyS_S("TD_CHANNEL_ID").trim();
		// TalkingData 注册
		TCAgent.init(activity, appId, channelId);

	}

	public void unload() {
	}

	public void pauseLogic() {
		TCAgent.onPause(activity);
	}

	public void resumeLogic() {
		TCAgent.onResume(activity);
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void trackBeginTD(String pageName) {
		TCAgent.onPageStart(activity, pageName);
	}

	public void trackEndTD(String pageName) {
		TCAgent.onPageEnd(activity, pageName);
	}

	/**
	 * An empty eventType sends only the event id. Any other value, null included, goes along as
	 * the label.
	 */
	public void sendEventTD(String eventId, String eventType) {
		// App内自定义事件使用接口，可以统计某个event id的发生次数
		if ("".equals(eventType)) {
			TCAgent.onEvent(activity,eventId);
		} else {
			TCAgent.onEvent(activity, eventId, eventType);
		}
	}
	
	/**
	 * The duration is sent as the "value" entry of a one-entry map next to eventId and eventType.
	 * For example, 1500 becomes {"value": "1500"}.
	 */
	public void sendDurationTD(String eventId, String eventType , int timeSize) {
		Map<String , String> map = new HashMap<String, String>();
		map.put("value", String.valueOf(timeSize));
		TCAgent.onEvent(activity, eventId, eventType, map);
	}

}
