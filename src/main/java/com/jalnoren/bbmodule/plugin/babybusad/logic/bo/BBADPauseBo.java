package com.jalnoren.bbmodule.plugin.babybusad.logic.bo;

import com.jalnoren.bbmodule.plugin.babybusad.logic.BBADUnitData;

/**
 * 游戏内暂停广告：结果目前为固定字串
 */
public class BBADPauseBo extends BBADBaseBo{

	/**
	 * Pause slot: the result is always the literal "data:{}", whatever unit is passed, null
	 * included.
	 */
	public static String getADData(BBADUnitData adData){

		return "data:{}";
	}
}
