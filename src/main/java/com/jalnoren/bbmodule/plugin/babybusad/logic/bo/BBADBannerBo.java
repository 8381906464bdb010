/*
 * Builds the banner ad result, which is currently always the same fixed string.
 */
package com.jalnoren.bbmodule.plugin.babybusad.logic.bo;

import com.jalnoren.bbmodule.plugin.babybusad.logic.BBADUnitData;

public class BBADBannerBo extends BBADBaseBo{

	public static String getADData(BBADUnitData adData){

		// adData is never read, so the result is the same for any input, null included.
		return "data:{}";
	}
	
	
}
