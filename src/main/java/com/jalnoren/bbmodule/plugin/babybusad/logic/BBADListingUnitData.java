/*
 * Plain holder for one ad list entry; each field is zero or null until its setter runs, so
 * checkInstall reads 0 when it was never set.
 */
package com.jalnoren.bbmodule.plugin.babybusad.logic;

/**
 * 广告列表中的一项：广告ID、推广应用的appKey、是否需要检查已安装（1为检查）
 */
public class BBADListingUnitData {

	private int id;
	private String appKey;
	private int checkInstall;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public int getCheckInstall() {
		return checkInstall;
	}

	public void setCheckInstall(int checkInstall) {
		this.checkInstall = checkInstall;
	}
}
