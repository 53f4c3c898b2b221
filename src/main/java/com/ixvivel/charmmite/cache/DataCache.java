/*
 * Builds the backend request addresses: the settings address stands alone on its own host, and the
 * other five each append a fixed path to the shared API base.
 */
package com.ixvivel.charmmite.cache;

/**
 * The backend addresses the screens and services post to.
 */
public class DataCache {
	private static final String API = "http://api.example/v1/";

	public String getCommonSettingUrl() {
		return "http://api.service.example/v1/common/setting";
	}

	public String getIndexVideoUrl() {
		return API + "video/list";
	}

	public String getNextVideoDetailUrl() {
		return API + "video/next";
	}

	public String getIndexArticleShareInfoUrl() {
		return API + "share/info";
	}

	public String getIndexArticleShareCallBackUrl() {
		return API + "share/report";
	}

	public String getVideoChannelUrl() {
		return API + "video/channels";
	}
}
