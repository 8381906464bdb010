/*
 * Holds one ad unit's settings as a mutable bean: identifiers, image and link URLs, source, open
 * type, show type, a weight with an inclusive weight range, and three free extension strings. The
 * int constants are the codes for source, openType and showType, and the static getters only
 * return those constants. Instances sort by ascending weight through compareTo, and betweenArea
 * tests a number against the unit's range.
 */
package com.jalnoren.bbmodule.plugin.babybusad.logic;

public class BBADUnitData implements Comparable<BBADUnitData>{
	
	/**
	 * 广告源：第三方
	 */
	public static final int ADUnitSource_THRID = 0;
	
	/**
	 * 广告源：宝宝巴士自己广告
	 */
	public static final int ADUnitSource_JALNOREN = 1;
	
	/**
	 * 不含有连接
	 */
	public static final int ADUnitOpenType_NONE = 0;
	
	/**
	 * 直接打开连接
	 */
	public static final int ADUnitOpenType_URL = 1;
	
	/**
	 * 重定向下载
	 */
	public static final int ADUnitOpenType_DOWN_REDIRECT = 2;
	
	
	/**
	 * 渠道下载
	 */
	public static final int ADUnitOpenType_DOWN_CHANNEL = 3;
	
	/**
	 * 直接拨打电话
	 */
	public static final int ADUnitOpenType_PHONE = 4;
	
	/**
	 * 播放视频
	 */
	public static final int ADUnitOpenType_VIDEO = 5;
	
	/**
	 * 直接打开音频
	 */
	public static final int ADUnitOpenType_SOUND = 6;
	
	/**
	 * 展示地图
	 */
	public static final int ADUnitOpenType_MAP = 7;
	
	/**
	 * 必须点击
	 */
	public static final int ADUnitShowType_MUST_CLICK = 1;
	
	/**
	 * 必须安装
	 */
	public static final int ADUnitShowType_MUST_INSTALL = 2;
	
	/**
	 * 必须展示
	 */
	public static final int ADUnitShowType_ALWAYS = 3;
	
	private String id;
	private int adType;
	private String name;
	/**
	 * Holds ADUnitSource_THRID or ADUnitSource_JALNOREN, though the setter accepts any int.
	 */
	private int source;
	private String url;
	private String detailUrl;
	private String openUrl;
	/**
	 * One of the ADUnitOpenType_ codes, 0 to 7; nothing here checks the range.
	 */
	private int openType;
	/**
	 * The only field compareTo reads.
	 */
	private int weight;
	private String adID;
	/**
	 * Kept as an int, so isTop() returns a number rather than a boolean.
	 */
	private int isTop;
	
	/**
	 * One of the ADUnitShowType_ codes, which start at 1; a unit that was never set keeps 0, which
	 * matches none of them.
	 */
	private int showType;
	
	private int promotionType;
	
	/**
	 * Inclusive lower bound for betweenArea; it is set apart from weight, and nothing here keeps
	 * it at or below weightAreaMax.
	 */
	private int weightAreaMin;
	
	/**
	 * Inclusive upper bound for betweenArea; if it is below weightAreaMin, betweenArea is false
	 * for every number.
	 */
	private int weightAreaMax;
	
	private String appName;
	
	private String openSkUrl;
	
	private String detail;
	
	private String exposureUrl;
	
	private String umKey;
	
	private String sk;
	
	private String appKey;
	
	private int sort;
	// 3个扩展字段
	private String ext1;
	private String ext2;
	private String ext3;
	
	public String getOpenSkUrl() {
		return openSkUrl;
	}

	public void setOpenSkUrl(String openSkUrl) {
		this.openSkUrl = openSkUrl;
	}

	public String getSk() {
		return sk;
	}

	public void setSk(String sk) {
		this.sk = sk;
	}

	public String getUmKey() {
		return umKey;
	}

	public void setUmKey(String umKey) {
		this.umKey = umKey;
	}

	public String getExposureUrl() {
		return exposureUrl;
	}

	public void setExposureUrl(String exposureUrl) {
		this.exposureUrl = exposureUrl;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public int getPromotionType() {
		return promotionType;
	}

	public void setPromotionType(int promotionType) {
		this.promotionType = promotionType;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getAdType() {
		return adType;
	}


	public void setAdType(int adType) {
		this.adType = adType;
	}


	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAdID() {
		return adID;
	}


	public void setAdID(String adID) {
		this.adID = adID;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public int getSource() {
		return source;
	}


	public void setSource(int source) {
		this.source = source;
	}


	public String getUrl() {
		return url;
	}


	public void setUrl(String url) {
		this.url = url;
	}


	public String getDetailUrl() {
		return detailUrl;
	}


	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}


	public int getOpenType() {
		return openType;
	}


	public void setOpenType(int openType) {
		this.openType = openType;
	}


	public String getOpenUrl() {
		return openUrl;
	}


	public void setOpenUrl(String openUrl) {
		this.openUrl = openUrl;
	}


	public int getWeight() {
		return weight;
	}


	public void setWeight(int weight) {
		this.weight = weight;
	}


	/**
	 * Returns the stored int unchanged, despite the is prefix.
	 */
	public int isTop() {
		return isTop;
	}


	public void setTop(int isTop) {
		this.isTop = isTop;
	}


	public int getShowType() {
		return showType;
	}


	public void setShowType(int showType) {
		this.showType = showType;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}


	public String getExt1() {
		return ext1;
	}

	public void setExt1(String ext1) {
		this.ext1 = ext1;
	}

	public String getExt2() {
		return ext2;
	}

	public void setExt2(String ext2) {
		this.ext2 = ext2;
	}

	public String getExt3() {
		return ext3;
	}

	public void setExt3(String ext3) {
		this.ext3 = ext3;
	}

	/**
	 * This and the static getters below only hand back the constants above, so they always return
	 * the same value.
	 */
	public static int getAdunitsourceThrid() {
		return ADUnitSource_THRID;
	}


	public static int getAdunitsourceJalnoren() {
		return ADUnitSource_JALNOREN;
	}


	public static int getAdunitopentypeNone() {
		return ADUnitOpenType_NONE;
	}


	public static int getAdunitopentypeUrl() {
		return ADUnitOpenType_URL;
	}


	public static int getAdunitopentypeDownRedirect() {
		return ADUnitOpenType_DOWN_REDIRECT;
	}


	public static int getAdunitopentypeDownChannel() {
		return ADUnitOpenType_DOWN_CHANNEL;
	}


	public static int getAdunitopentypePhone() {
		return ADUnitOpenType_PHONE;
	}


	public static int getAdunitopentypeVideo() {
		return ADUnitOpenType_VIDEO;
	}


	public static int getAdunitopentypeSound() {
		return ADUnitOpenType_SOUND;
	}


	public static int getAdunitopentypeMap() {
		return ADUnitOpenType_MAP;
	}


	public static int getAdunitshowtypeMustClick() {
		return ADUnitShowType_MUST_CLICK;
	}


	public static int getAdunitshowtypeMustInstall() {
		return ADUnitShowType_MUST_INSTALL;
	}


	public static int getAdunitshowtypeAlways() {
		return ADUnitShowType_ALWAYS;
	}


	public void setWeightAreaMin(int weightAreaMin) {
		this.weightAreaMin = weightAreaMin;
	}


	public int getWeightAreaMin() {
		return weightAreaMin;
	}


	public void setWeightAreaMax(int weightAreaMax) {
		this.weightAreaMax = weightAreaMax;
	}


	public int getWeightAreaMax() {
		return weightAreaMax;
	}


	/**
	 * Both ends count: with min 10 and max 19, 10 and 19 return true, while 9 and 20 return false.
	 */
	public boolean betweenArea(int num){
		if(weightAreaMin <= num && num <= weightAreaMax){
			return true;
		}
		return false;
	}

	/**
	 * Orders by weight alone, smallest first. With this weight 5 and the other 8 the result is -1;
	 * equal weights give 0, so sorting keeps such units in their input order.
	 */
	@Override
	public int compareTo(BBADUnitData compare) {
		// Stays 0 when both weights are equal.
		int compareWeight = 0;
		if(compare.getWeight() > getWeight()){
			compareWeight = -1;
		}else if(compare.getWeight() < getWeight()){
			compareWeight = 1;
		}
		return compareWeight;
	}
	
}
