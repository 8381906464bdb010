package com.jalnoren.bbmodule.plugin.babybusad.logic.bo;

import com.jalnoren.bbmodule.plugin.babybusad.logic.BBADUnitData;

/**
 * 游戏内广告3：结果目前为固定字串
 */
public class BBADInside3Bo extends BBADBaseBo{

	/**
	 * Third in-game slot: gives the constant "data:{}" no matter which unit arrives, even null.
	 */
	public static String getADData(BBADUnitData adData){

		return "data:{}";
	}
}
