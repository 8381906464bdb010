/*
 * Connects the game to Umeng analytics. load sets the app key and channel from trimmed framework
 * constants, turns off debug mode and automatic activity timing, and updates online config. The
 * other methods forward events, page views, lifecycle and game data to MobclickAgent and
 * UMGameAgent. Calls without a Context use the activity stored by setActivity. init fills that
 * from BaseBo.activity and then runs load, so init, or setActivity followed by load, should come
 * before tracking.
 */
package com.jalnoren.bbmodule.plugin.base.umeng;

import android.app.Activity;
import android.content.Context;

import com.jalnoren.bbmodule.system.jni.plugin.manager.BaseBo;
import com.jalnoren.bbmodule.utils.frameworkutils.ReflectFrameworkConstUtil;
import com.jalnoren.plugins.interfaces.UmengModule;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;
import java.util.Map;

public class BaseUmengPo implements UmengModule {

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

	/**
	 * Makes the same call as pauseLogic, as resumePluginActivity does for resumeLogic.
	 */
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

	/**
	 * Begin and end are matched by eventId, so each begin needs an end with the same id.
	 */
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
	
	/**
	 * With a label, the label goes into a map under "value" and timeSize is the numeric value. For
	 * example, ("level", "easy", 3000) sends {"value": "easy"} with 3000. With an empty label,
	 * only a plain event is sent and timeSize is dropped.
	 */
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
		// endPage applies the same check, so a begin and end pair is either sent whole or skipped
		// whole.
		if (pageName != null && ! "".equals(pageName)) {
			MobclickAgent.onPageStart(pageName);
		}
	}

	public void endPage(String pageName) {
		if (pageName != null && ! "".equals(pageName)) {
			MobclickAgent.onPageEnd(pageName);
		}
	}

	// ===== UmengModule (UmengBridge) =====

	/** Starts Umeng on the running game activity. */
	public void init() {
		// BaseBo.activity is read only here. A later change to it takes effect only after init or
		// setActivity runs again.
		setActivity(BaseBo.activity);
		load();
	}

	/**
	 * The empty label makes sendEventUMeng send a plain event.
	 */
	public void sendEvent(String eventId) {
		sendEventUMeng(eventId, "");
	}

	public void sendEvent(String eventId, String label) {
		sendEventUMeng(eventId, label);
	}

	public void sendEvent(String eventId, Map<String, String> attributes) {
		MobclickAgent.onEvent(activity, eventId, attributes);
	}

	/**
	 * Builds a one-entry attribute map. For example, ("stage", "level", "3") sends {"level": "3"}.
	 */
	public void sendEventWithMap(String eventId, String paramKey, String paramValue) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(paramKey, paramValue);
		sendEvent(eventId, map);
	}

	public void sendEventWithAge(String eventId, String age) {
		sendEventWithMap(eventId, "age", age);
	}

	/**
	 * durationMillis becomes timeSize, and an empty label drops it, as in sendDurationUMeng.
	 */
	public void sendDuration(String eventId, String label, int durationMillis) {
		sendDurationUMeng(eventId, label, durationMillis);
	}

	/**
	 * These Context overloads call MobclickAgent with the caller's context rather than the stored
	 * activity.
	 */
	public void onEvent(Context context, String eventId) {
		MobclickAgent.onEvent(context, eventId);
	}

	public void onEvent(Context context, String eventId, String label) {
		MobclickAgent.onEvent(context, eventId, label);
	}

	public void onEvent(Context context, String eventId, Map<String, String> map) {
		MobclickAgent.onEvent(context, eventId, map);
	}

	public void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
		MobclickAgent.onEventValue(context, eventId, map, value);
	}

	public void onPageStart(String pageName) {
		beginPage(pageName);
	}

	public void onPageEnd(String pageName) {
		endPage(pageName);
	}

	/** A key-value event, paired with its end by eventId and attributeKey. */
	public void onEventBegin(String eventId, String attributeKey, String currentValue) {
		// attributeKey plays two roles: it is the map key holding currentValue, and it is the
		// pairing key that onEventEnd has to pass back.
		Map<String, String> map = new HashMap<String, String>();
		map.put(attributeKey, currentValue);
		MobclickAgent.onKVEventBegin(activity, eventId, map, attributeKey);
	}

	public void onEventEnd(Context context, String eventId, String attributeKey, String value) {
		// Closes the pair opened by onEventBegin with the same eventId and attributeKey.
		MobclickAgent.onKVEventEnd(context, eventId, attributeKey);
	}

	/** The game's language and country, as an event. */
	public void um4Lang(String language, String country) {
		// language becomes the attribute key and country its value. For example, ("en", "US")
		// sends um4Lang with {"en": "US"}.
		sendEventWithMap("um4Lang", language, country);
	}

	public void onKillProcess(Context context) {
		MobclickAgent.onKillProcess(context);
	}

	public void onResume(Context context) {
		MobclickAgent.onResume(context);
	}

	public void onPause(Context context) {
		MobclickAgent.onPause(context);
	}

	/**
	 * The ug methods call UMGameAgent statically and do not use the stored activity.
	 */
	public void ugStartLevel(String level) {
		UMGameAgent.startLevel(level);
	}

	public void ugFinishLevel(String level) {
		UMGameAgent.finishLevel(level);
	}

	public void ugFailLevel(String level) {
		UMGameAgent.failLevel(level);
	}

	public void ugBuy(String itemName, int itemPrice, float payAmount) {
		UMGameAgent.buy(itemName, itemPrice, payAmount);
	}

	public void ugUse(String itemName, int currentAmt, float payAmount) {
		UMGameAgent.use(itemName, currentAmt, payAmount);
	}

	public void ugBonus(float price, int type) {
		UMGameAgent.bonus(price, type);
	}

	public void ugBonus(String itemName, int itemPrice, float payAmount, int type) {
		UMGameAgent.bonus(itemName, itemPrice, payAmount, type);
	}

	public void ugOnProfileSignIn(String uid) {
		UMGameAgent.onProfileSignIn(uid);
	}

	public void ugSetPlayerLevel(int level) {
		UMGameAgent.setPlayerLevel(level);
	}
}
