package com.jalnoren.bbmodule.utils.download;

/**
 * One download handed to the system download manager: its id there and the app key it is for.
 */
public class BBDownloadPo {

	private long id;
	private String key;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
