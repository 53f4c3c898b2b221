package com.ixvivel.charmmite.bean;

import java.util.List;

/**
 * Common settings from the backend: share platforms per content ("1:2:3:4"), share title, whether
 * video sharing needs login, and the WeChat accounts with the default one (appidKey).
 */
public class CommonSetting {
	/**
	 * Colon-separated platform numbers, e.g. "1:2:3:4".
	 */
	private String share_video;
	private String share_article;
	private String title;
	/**
	 * false unless the backend sets it.
	 */
	private boolean video_share_need_login;
	/**
	 * Names the default account among account.
	 */
	private int appidKey;
	private List<AccountInfo> account;

	public String getShare_video() {
		return share_video;
	}

	public void setShare_video(String share_video) {
		this.share_video = share_video;
	}

	public String getShare_article() {
		return share_article;
	}

	public void setShare_article(String share_article) {
		this.share_article = share_article;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isVideo_share_need_login() {
		return video_share_need_login;
	}

	public void setVideo_share_need_login(boolean video_share_need_login) {
		this.video_share_need_login = video_share_need_login;
	}

	public int getAppidKey() {
		return appidKey;
	}

	public void setAppidKey(int appidKey) {
		this.appidKey = appidKey;
	}

	public List<AccountInfo> getAccount() {
		return account;
	}

	public void setAccount(List<AccountInfo> account) {
		this.account = account;
	}
}
