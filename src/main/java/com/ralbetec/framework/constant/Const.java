/*
 * Holds app-wide settings as public static fields: fixed values, screen and layout numbers set
 * elsewhere, and flags and IDs read from the application's manifest meta-data. Calling init with
 * the starting activity resets shared dialog flags in BBUtilsConst, loads the meta-data Bundle
 * into METADATA, then fills each field from it. Most ID strings are changed in place before they
 * are stored, so other code reads the processed values, not the raw manifest text. getPluginNames
 * reads METADATA, so it only works after init has stored the Bundle.
 */
package com.ralbetec.framework.constant;

import android.app.Activity;
import android.os.Bundle;

import com.jalnoren.bbmodule.utils.BBStringUtil;
import com.jalnoren.bbmodule.utils.ManifestUtil;
import com.jalnoren.bbmodule.utils.constant.BBUtilsConst;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Every member is static, so each value is shared across the process and is only as current as the
 * last call to init.
 */
public class Const {

	/** 是否开始友盟统计 */
	public final static boolean ENABLE_UMENG = true;
	/** 是否开始talkingdata数据统计 */
	public final static boolean ENABLE_TALKINGDATA = true;

	/**
	 * Key prefix that getPluginNames matches with startsWith; the check is case-sensitive, so
	 * plugin_2 matches and Plugin_2 does not.
	 */
	public final static String PluginPrefix = "plugin_";

	/** 英文 **/
	public final static String PUB_LANGUAGE_DEFAULT = "en";
	/** 是否强制指定语言 */
	public final static boolean PUB_LANGUAGE_ASSIGN = false;
	/** 设备语言 */
	public final static String LANGUAGE = Locale.getDefault().getLanguage();
	/** 设备地区 */
	public final static String COUNTRY = Locale.getDefault().getCountry();
	/** 发布语言集 */
	// 中文 繁体中文 日文 英文
	public final static String PUB_LANGUAGES[] = { "zh", "zht", "ja", "en" };

	/** 是否第一次运行程序 */
	public static boolean LUNCHGLAG = false;

	/** 游戏名称 */
	public static String GAMENAME = "";
	/** MetaData 参数 */
	public static Bundle METADATA = null;

	/** 以下是参数 没有参数在baby_config中添加 *********************** */
	/** 游戏屏幕宽度 */
	public static int BASE_WIDTH = 0;
	/** 游戏屏幕高度 */
	public static int BASE_HEIGHT = 0;
	/** 游戏原始宽度 */
	public static int SCREEN_WIDTH = 0;
	/** 游戏原始高度 */
	public static int SCREEN_HEIGHT = 0;
	/** 游戏屏幕左上角y坐标 */
	public static int GAMEVIEW_TOP_MARGIN = 0;
	/** 游戏屏幕左上角x坐标 */
	public static int GAMEVIEW_LEFT_MARGIN = 0;
	/** 游戏帧块宽度 */
	public static int GAMEVIEW_WIDTH = 0;
	/** 游戏帧块高度 */
	public static int GAMEVIEW_HEIGHT = 0;

	/** 是否全屏 */
	public static boolean FULL_SCREEN = false;
	/** 是否竖屏 */
	public static boolean SCREEN_PROTRAIT = false;

	/** 控制显示的参数 */
	public static int W1 = 0;
	public static int W2 = 0;
	public static int W3 = 0;

	/** 是否TV版本 */
	public static boolean TV = false;

	/** 基准尺寸 */
	public static String FOUNDATION_RESOLUTION = "960*640";

	/** 暂停标志 */
	public static String GAME_IS_ON_PAUSE = "GAME_IS_ON_PAUSE";

	/** 插件名称集合 */
	public static String[] PLUGIN_NAMES = null;

	/** ADMOB_ADUNITID */
	public static String ADMOB_ADUNITID;
	/** ADVIEW */
	public static String ADVIEW_ID;
	/** MANGO_ID */
	public static String MANGO_ID;
	/** 360QH */
	public static String QH_360_ID;
	/** TESTIN_ID */
	public static String TESTIN_ID;
	/** UMENG */
	public static String UMENG_CHANNEL;
	public static String UMENG_APPKEY;
	/** UMENG_MESSAGE_SECRET */
	public static String UMENG_MESSAGE_SECRET;
	/** TD_CHANNEL_ID TD_APP_ID */
	public static String TD_CHANNEL_ID;
	public static String TD_APP_ID;
	/** BAIDUMOBAD */
	public static String BAIDUMOBAD_APP_ID;
	public static String BAIDUMOBAD_APP_SEC;
	public static String BAIDUMOBAD_APP_SPACE_ID;
	/** BAIDUAPPX */
	public static String BAIDUAPPX_APIKEY;
	public static String BAIDUAPPX_ADID;
	/** UM_QQ */
	public static String UM_QQ_APPID;
	public static String UM_QQ_APPKEY;
	/** UM_WX */
	public static String UM_WX_APPID;
	public static String UM_WX_APPSECRTE;
	/** GDT */
	public static String GDT_APPID;
	public static String GDT_BANNERPOSID;
	/** TRACKING_ID */
	public static String TRACKING_ID;
	/** TV_XIAOMI */
	public static String TV_XIAOMI_APPID;
	public static String TV_XIAOMI_APPKEY;

	/** INMOBI */
	public static String INMOBI_ACCOUNT_ID;
	public static String INMOBI_PLACEMENT_ID;
	/** LENOVOAD */
	public static String LENOVOAD_OPEN_ID;

	/** 是否对参数值做末两位字符交换还原 */
	private static boolean swapEnable = true;

	/**
	 * Must run before code reads the meta-data fields, which until then hold their declared
	 * defaults or null. Bundle.getBoolean gives false for an absent key, so missing FULL_SCREEN,
	 * SCREEN_PROTRAIT or TV entries leave those modes off. Bundle.getString gives null for an
	 * absent key, so a missing and_resolution replaces the "960*640" default with null.
	 */
	public static void init(Activity activity) {

		/** 重置变量 */
		BBUtilsConst.isShowingExitDialog = false;
		// Puts the shared dialog flags in BBUtilsConst back to a fixed state and marks a first
		// run, so each init call starts from the same flag values.
		BBUtilsConst.isBackFromPhoneDialog = false;
		BBUtilsConst.isShowingExitDialog = false;
		BBUtilsConst.isBackFromExitDialog = false;
		BBUtilsConst.isFirstRun = true;

		/** 获取MetaData所有参数 */
		METADATA = ManifestUtil.getApplicationMetaData(activity);

		/** 以下是参数 没有参数在baby_config中添加 *** */
		FULL_SCREEN = METADATA.getBoolean("FULL_SCREEN");
		/** 是否竖屏 */
		SCREEN_PROTRAIT = METADATA.getBoolean("SCREEN_PROTRAIT");
		/** TV版本 */
		TV = METADATA.getBoolean("TV");
		/** 修改基准尺寸 */
		Const.FOUNDATION_RESOLUTION = METADATA.getString("and_resolution");

		/** 插件名称集合 */
		PLUGIN_NAMES = getPluginNames();

		/** 游戏名字 */
		GAMENAME = activity.getString(activity.getResources().getIdentifier(
				"app_name", "string", activity.getPackageName()));

		/** 以下参数在baby_config中添加 */
		// ADMOB
		ADMOB_ADUNITID = METADATA.getString("and_admob");
		// Each ID follows this pattern. The guard skips null and empty values, so absent keys stay
		// null. A present value is trimmed, passed to BBStringUtil.swapLastTwoChars, and the
		// result replaces it. Trimming happens only inside the branch, so values are stored
		// untrimmed whenever swapEnable is false.
		if (swapEnable && ADMOB_ADUNITID != null && !"".equals(ADMOB_ADUNITID)) {
			ADMOB_ADUNITID = BBStringUtil
					.swapLastTwoChars(ADMOB_ADUNITID.trim());
		}
		// ADVIEW
		ADVIEW_ID = METADATA.getString("ADVIEW_ID");
		if (swapEnable && ADVIEW_ID != null && !"".equals(ADVIEW_ID)) {
			ADVIEW_ID = BBStringUtil.swapLastTwoChars(ADVIEW_ID.trim());
		}
		// MANGO
		MANGO_ID = METADATA.getString("MANGO_ID");
		if (swapEnable && MANGO_ID != null && !"".equals(MANGO_ID)) {
			MANGO_ID = BBStringUtil.swapLastTwoChars(MANGO_ID.trim());
		}
		// QH
		QH_360_ID = METADATA.getString("QH_360_ID");
		if (swapEnable && QH_360_ID != null && !"".equals(QH_360_ID)) {
			QH_360_ID = BBStringUtil.swapLastTwoChars(QH_360_ID.trim());
		}
		// TESTIN
		TESTIN_ID = METADATA.getString("TESTIN_ID");
		if (swapEnable && TESTIN_ID != null && !"".equals(TESTIN_ID)) {
			TESTIN_ID = BBStringUtil.swapLastTwoChars(TESTIN_ID.trim());
		}
		// UMENG
		UMENG_CHANNEL = METADATA.getString("UMENG_CHANNEL");
		// Unlike the IDs, the channel falls back to the literal "default" when the key is missing
		// and never goes through the swap step; an empty string is kept as it is.
		if (UMENG_CHANNEL == null) {
			UMENG_CHANNEL = "default";
		}
		UMENG_APPKEY = METADATA.getString("UMENG_APPKEY");
		if (swapEnable && UMENG_APPKEY != null && !"".equals(UMENG_APPKEY)) {
			UMENG_APPKEY = BBStringUtil.swapLastTwoChars(UMENG_APPKEY.trim());
		}
		// UMENG_MESSAGE_SECRET
		UMENG_MESSAGE_SECRET = METADATA.getString("and_um_message_secret");
		if (swapEnable && UMENG_MESSAGE_SECRET != null
				&& !"".equals(UMENG_MESSAGE_SECRET)) {
			UMENG_MESSAGE_SECRET = BBStringUtil
					.swapLastTwoChars(UMENG_MESSAGE_SECRET.trim());
		}
		// TALKINGDATA
		TD_APP_ID = METADATA.getString("TD_APP_ID");
		if (swapEnable && TD_APP_ID != null && !"".equals(TD_APP_ID)) {
			TD_APP_ID = BBStringUtil.swapLastTwoChars(TD_APP_ID.trim());
		}
		// BAIDUMOBAD_APP
		BAIDUMOBAD_APP_ID = METADATA.getString("BaiduMobAd_APP_ID");
		if (swapEnable && BAIDUMOBAD_APP_ID != null
				&& !"".equals(BAIDUMOBAD_APP_ID)) {
			BAIDUMOBAD_APP_ID = BBStringUtil
					.swapLastTwoChars(BAIDUMOBAD_APP_ID.trim());
		}
		BAIDUMOBAD_APP_SEC = METADATA.getString("BaiduMobAd_APP_SEC");
		if (swapEnable && BAIDUMOBAD_APP_SEC != null
				&& !"".equals(BAIDUMOBAD_APP_SEC)) {
			BAIDUMOBAD_APP_SEC = BBStringUtil
					.swapLastTwoChars(BAIDUMOBAD_APP_SEC.trim());
		}
		BAIDUMOBAD_APP_SPACE_ID = METADATA
				.getString("and_baiduad_app_space_id");
		if (swapEnable && BAIDUMOBAD_APP_SPACE_ID != null
				&& !"".equals(BAIDUMOBAD_APP_SPACE_ID)) {
			// Some fields drop their first character before the trim and swap. A stored "x12345"
			// becomes "12345" here, and that is then trimmed and swapped. A one-character value
			// becomes empty before the swap call.
			BAIDUMOBAD_APP_SPACE_ID = BAIDUMOBAD_APP_SPACE_ID.substring(1,
					BAIDUMOBAD_APP_SPACE_ID.length());
			BAIDUMOBAD_APP_SPACE_ID = BBStringUtil
					.swapLastTwoChars(BAIDUMOBAD_APP_SPACE_ID.trim());
		}
		// BaiDuAPPX
		BAIDUAPPX_APIKEY = METADATA.getString("and_baiduappx_apikey");
		if (swapEnable && BAIDUAPPX_APIKEY != null
				&& !"".equals(BAIDUAPPX_APIKEY)) {
			BAIDUAPPX_APIKEY = BBStringUtil
					.swapLastTwoChars(BAIDUAPPX_APIKEY.trim());
		}
		BAIDUAPPX_ADID = METADATA.getString("and_baiduappx_adld");
		if (swapEnable && BAIDUAPPX_ADID != null && !"".equals(BAIDUAPPX_ADID)) {
			BAIDUAPPX_ADID = BBStringUtil.swapLastTwoChars(BAIDUAPPX_ADID
					.trim());
		}
		// UM_QQ
		UM_QQ_APPID = "" + METADATA.getInt("and_um_qqappid");
		if (swapEnable && UM_QQ_APPID != null && !"".equals(UM_QQ_APPID)) {
			UM_QQ_APPID = BBStringUtil.swapLastTwoChars(UM_QQ_APPID.trim());
		}
		UM_QQ_APPKEY = METADATA.getString("and_um_qqappkey");
		if (swapEnable && UM_QQ_APPKEY != null && !"".equals(UM_QQ_APPKEY)) {
			UM_QQ_APPKEY = BBStringUtil.swapLastTwoChars(UM_QQ_APPKEY.trim());
		}
		// UM_WX
		UM_WX_APPID = METADATA.getString("and_um_wxappid");
		if (swapEnable && UM_WX_APPID != null && !"".equals(UM_WX_APPID)) {
			UM_WX_APPID = BBStringUtil.swapLastTwoChars(UM_WX_APPID.trim());
		}
		UM_WX_APPSECRTE = METADATA.getString("and_um_wxappsecrte");
		if (swapEnable && UM_WX_APPSECRTE != null
				&& !"".equals(UM_WX_APPSECRTE)) {
			UM_WX_APPSECRTE = BBStringUtil.swapLastTwoChars(UM_WX_APPSECRTE
					.trim());
		}
		// TALKINGDATA
		TD_CHANNEL_ID = METADATA.getString("TD_CHANNEL_ID");
		// Same fallback as the other channel field: null becomes "default", and no swap step runs.
		if (TD_CHANNEL_ID == null) {
			TD_CHANNEL_ID = "default";
		}
		// GDT
		GDT_APPID = METADATA.getString("and_gdt_appid");
		if (swapEnable && GDT_APPID != null && !"".equals(GDT_APPID)) {
			// substring runs before trim, so if the stored value starts with whitespace, that
			// whitespace is the character dropped.
			GDT_APPID = GDT_APPID.substring(1, GDT_APPID.length());
			GDT_APPID = BBStringUtil.swapLastTwoChars(GDT_APPID.trim());
		}
		GDT_BANNERPOSID = METADATA.getString("and_gdt_bannerposid");
		if (swapEnable && GDT_BANNERPOSID != null
				&& !"".equals(GDT_BANNERPOSID)) {
			GDT_BANNERPOSID = GDT_BANNERPOSID.substring(1,
					GDT_BANNERPOSID.length());
			GDT_BANNERPOSID = BBStringUtil.swapLastTwoChars(GDT_BANNERPOSID
					.trim());
		}
		// TRACKING
		TRACKING_ID = METADATA.getString("and_tracking_id");
		if (swapEnable && TRACKING_ID != null && !"".equals(TRACKING_ID)) {
			TRACKING_ID = BBStringUtil.swapLastTwoChars(TRACKING_ID.trim());
		}
		// TV_XIAOMI
		TV_XIAOMI_APPID = METADATA.getString("and_tv_xiaomi_appid");
		if (swapEnable && TV_XIAOMI_APPID != null
				&& !"".equals(TV_XIAOMI_APPID)) {
			// The leading-character removal is applied to both TV_XIAOMI fields, not just one.
			TV_XIAOMI_APPID = TV_XIAOMI_APPID.substring(1,
					TV_XIAOMI_APPID.length());
			TV_XIAOMI_APPID = BBStringUtil.swapLastTwoChars(TV_XIAOMI_APPID
					.trim());
		}
		TV_XIAOMI_APPKEY = METADATA.getString("and_tv_xiaomi_appKey");
		if (swapEnable && TV_XIAOMI_APPKEY != null
				&& !"".equals(TV_XIAOMI_APPKEY)) {
			TV_XIAOMI_APPKEY = TV_XIAOMI_APPKEY.substring(1,
					TV_XIAOMI_APPKEY.length());
			TV_XIAOMI_APPKEY = BBStringUtil.swapLastTwoChars(TV_XIAOMI_APPKEY
					.trim());
		}
		// INMOBI
		INMOBI_ACCOUNT_ID = METADATA.getString("inmobi_account_id");
		if (swapEnable && INMOBI_ACCOUNT_ID != null
				&& !"".equals(INMOBI_ACCOUNT_ID)) {
			INMOBI_ACCOUNT_ID = BBStringUtil
					.swapLastTwoChars(INMOBI_ACCOUNT_ID.trim());
		}
		INMOBI_PLACEMENT_ID = METADATA.getString("inmobi_placement_id");
		if (swapEnable && INMOBI_PLACEMENT_ID != null
				&& !"".equals(INMOBI_PLACEMENT_ID)) {
			// The placement ID loses its leading character, while the account ID read just above
			// does not; keep that difference when editing either entry.
			INMOBI_PLACEMENT_ID = INMOBI_PLACEMENT_ID.substring(1,
					INMOBI_PLACEMENT_ID.length());
			INMOBI_PLACEMENT_ID = BBStringUtil
					.swapLastTwoChars(INMOBI_PLACEMENT_ID.trim());
		}
		// LENOVOAD_ID
		LENOVOAD_OPEN_ID = METADATA.getString("and_lenovo_ad_open_id");
		if (swapEnable && LENOVOAD_OPEN_ID != null
				&& !"".equals(LENOVOAD_OPEN_ID)) {
			LENOVOAD_OPEN_ID = BBStringUtil
					.swapLastTwoChars(LENOVOAD_OPEN_ID.trim());
		}
	}

	/** 收集MetaData中所有以plugin_开头的参数值 例：plugin_1 plugin_2 plugin_3 */
	public static String[] getPluginNames() {
		// No null check on METADATA, so this needs the Bundle that init stores. The result depends
		// only on the current METADATA contents, and each call builds a new array.
		String values[] = null;
		ArrayList<String> list = new ArrayList<String>();
		// Keys are not sorted, so the order of names follows the Bundle's keySet iteration, not
		// the numeric suffixes in keys such as plugin_1 and plugin_2.
		for (String key : METADATA.keySet()) {
			if (key.startsWith(PluginPrefix)) {
				// getString gives null when a matching key holds a non-String value, so that entry
				// in the result is null rather than skipped.
				list.add(METADATA.getString(key));
			}
		}
		// The array is sized from the list, so toArray fills it exactly; with no plugin keys the
		// result is an empty array, never null.
		values = new String[list.size()];
		list.toArray(values);
		return values;
	}
}
