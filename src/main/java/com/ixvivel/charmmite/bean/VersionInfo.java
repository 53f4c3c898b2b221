package com.ixvivel.charmmite.bean;

import java.io.Serializable;

/**
 * A newer app version offered by the version check: message, download address, file name and size in bytes.
 */
public class VersionInfo implements Serializable {
	private String msg;
	private String download_url;
	private String apk_name;
	/**
	 * An int holds at most 2147483647 bytes.
	 */
	private int size;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getDownload_url() {
		return download_url;
	}

	public void setDownload_url(String download_url) {
		this.download_url = download_url;
	}

	public String getApk_name() {
		return apk_name;
	}

	public void setApk_name(String apk_name) {
		this.apk_name = apk_name;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}
}
