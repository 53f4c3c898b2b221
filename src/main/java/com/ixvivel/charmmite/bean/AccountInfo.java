package com.ixvivel.charmmite.bean;

/**
 * A WeChat account the app may share through: its id and WeChat app id.
 */
public class AccountInfo {
	/**
	 * id identifies the account among CommonSetting's accounts. appid is its WeChat app id.
	 */
	private int id;
	private String appid;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}
}
