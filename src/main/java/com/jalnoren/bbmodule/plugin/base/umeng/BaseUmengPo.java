package com.jalnoren.bbmodule.plugin.base.umeng;

import android.app.Activity;

import com.jalnoren.bbmodule.utils.frameworkutils.ReflectFrameworkConstUtil;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class BaseUmengPo {

	private Activity activity;

	public void load() {

		String appKey = ReflectFrameworkConstUtil.getStaticPropertyS_S("UMENG_APPKEY");
		String channel = ReflectFrameworkConstUtil.getStaticPropertyS_S("UMENG_CHANNEL");
		// 友盟统计注册
		AnalyticsConfig.setAppkey(appKey.trim());
		AnalyticsConfig.setChannel(channel.trim());
		// 友盟统计关闭debug模式
		MobclickAgent.setDebugMode(false);
		// 友盟统计关闭采集 Activity 页面启动和停止时间
		MobclickAgent.openActivityDurationTrack(false);
		// 更新在线参数
		MobclickAgent.updateOnlineConfig(activity);

	}

	public void unload() {
	}

	public void pauseLogic() {
		MobclickAgent.onPause(activity);
	}

	public void resumeLogic() {
		MobclickAgent.onResume(activity);
	}

	public void pausePluginActivity() {
		MobclickAgent.onPause(activity);
	}

	public void resumePluginActivity() {
		MobclickAgent.onResume(activity);
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void openFeedBack() {
	}

	public void trackBeginUMeng(String eventId) {
		MobclickAgent.onEventBegin(activity, eventId);
	}

	public void trackEndUMeng(String eventId) {
		MobclickAgent.onEventEnd(activity, eventId);
	}

	public void sendEventUMeng(String eventId, String eventType) {
		// App内自定义事件使用接口，可以统计某个event id的发生次数
		if ("".equals(eventType)) {
			MobclickAgent.onEvent(activity,eventId);
		} else {
			MobclickAgent.onEvent(activity, eventId, eventType);
		}
	}
	
	public void sendDurationUMeng(String eventId, String eventType , int timeSize) {
		if ("".equals(eventType)) {
			MobclickAgent.onEvent(activity ,eventId);
		} else {
			Map<String , String> map = new HashMap<String, String>();
			map.put("value", eventType);
			MobclickAgent.onEventValue(activity, eventId, map , timeSize);
		}
	}
	
	/**
	 * pageName不能为空值
	 * @param pageName
	 */
	public void beginPage(String pageName) {
		if (pageName != null && ! "".equals(pageName)) {
			MobclickAgent.onPageStart(pageName);
		}
	}

	public void endPage(String pageName) {
		if (pageName != null && ! "".equals(pageName)) {
			MobclickAgent.onPageEnd(pageName);
		}
	}

}
