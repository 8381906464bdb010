/*
 * Holds mutable static flags and a screen orientation value shared across the whole process; any
 * code may read or set them directly, and each keeps its value until reassigned or the process
 * ends.
 */
package com.jalnoren.bbmodule.utils.constant;

/**
 * Description : Constant
 */
public class BBUtilsConst {

	/**
	 * 是否收到电话
	 */
	public static boolean isReceivePhone = false;

	/**
	 * 接电话挂断后是否再次出现弹窗界面
	 */
	public static boolean isBackFromPhoneDialog = false;

	/**
	 * 是否正在显示退出弹窗
	 */
	public static boolean isShowingExitDialog = false;

	/**
	 * 是否为从退出弹窗中返回
	 */
	public static boolean isBackFromExitDialog = false;

	/**
	 * 广告组件的baseActivity，判断是否是第一次运行
	 * */
	public static boolean isFirstRun = true;


	public static int screenOrientation = 0;
}
