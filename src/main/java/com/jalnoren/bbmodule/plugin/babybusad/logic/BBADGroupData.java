/*
 * Data of one ad slot: its unit list, which stays null until set, plus show and upload rules that
 * can only be written here.
 */
package com.jalnoren.bbmodule.plugin.babybusad.logic;

import java.util.ArrayList;

/**
 * 一个广告位的数据：广告单元列表（无数据时为null）、展示规则与上传规则
 */
public class BBADGroupData {

	private ArrayList<BBADUnitData> data;
	private int showRule;
	private int uploadRule;

	public ArrayList<BBADUnitData> getData() {
		return data;
	}

	public void setData(ArrayList<BBADUnitData> data) {
		this.data = data;
	}

	public void setShowRule(int showRule) {
		this.showRule = showRule;
	}

	public void setUploadRule(int uploadRule) {
		this.uploadRule = uploadRule;
	}
}
