package com.ixvivel.charmmite.bean;

/**
 * One pushed message: the payload fields (title, content, link, type) plus what the app adds
 * locally (serverid, uid of the logged-in user, row id and receive time in the message store).
 */
public class PushMessage {
	/**
	 * The row id in the local message store.
	 */
	private long id;
	private String serverid;
	/**
	 * The user logged in when the message arrived, which ties the message to that account.
	 */
	private String uid;
	private String title;
	private String content;
	private String link;
	private String type;
	private long time;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getServerid() {
		return serverid;
	}

	public void setServerid(String serverid) {
		this.serverid = serverid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
