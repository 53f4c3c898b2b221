package com.ixvivel.charmmite.bean;

/**
 * The logged-in user as the login answers it; its cookies are set on the app's web pages.
 */
public class UserInfo {
	/**
	 * Sent as uid with share reports while logged in.
	 */
	private String uid;
	private Cookies cookies;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public Cookies getCookies() {
		return cookies;
	}

	public void setCookies(Cookies cookies) {
		this.cookies = cookies;
	}

	/**
	 * Each value is set as a cookie on the app's web pages.
	 */
	public static class Cookies {
		private String uid;
		private String openid;
		private String wechat_id;

		public String getUid() {
			return uid;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}

		public String getOpenid() {
			return openid;
		}

		public void setOpenid(String openid) {
			this.openid = openid;
		}

		public String getWechat_id() {
			return wechat_id;
		}

		public void setWechat_id(String wechat_id) {
			this.wechat_id = wechat_id;
		}
	}
}
