package com.jalnoren.bbmodule.plugin.babybusad.logic.bo;

import com.jalnoren.bbmodule.plugin.babybusad.logic.BBADUnitData;

/**
 * 通知推送广告：结果目前为固定字串
 */
public class BBADPushBo extends BBADBaseBo{

	/**
	 * Push slot: yields the fixed string "data:{}" for every unit argument, including null.
	 */
	public static String getADData(BBADUnitData adData){

		return "data:{}";
	}
}
