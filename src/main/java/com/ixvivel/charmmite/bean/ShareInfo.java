/*
 * Plain holder of six strings, each with a getter and setter and no checks; every field is null
 * until set.
 */
package com.ixvivel.charmmite.bean;

/**
 * What a share of a content carries: link, title, detail, image, and the content and reward callback types.
 */
public class ShareInfo {
	private String link;
	private String title;
	private String detail;
	private String img;
	private String content_type;
	private String callback_type;

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getContent_type() {
		return content_type;
	}

	public void setContent_type(String content_type) {
		this.content_type = content_type;
	}

	public String getCallback_type() {
		return callback_type;
	}

	public void setCallback_type(String callback_type) {
		this.callback_type = callback_type;
	}
}
