/*
 * Holds one video's id, title, playable video url, cover image, web page url and duration;
 * VideoItem extends it with a channel and a label, and the list adapter hands these fields to the
 * detail screen as extras.
 */
package com.ixvivel.charmmite.bean.video;

/**
 * A video: the next one offered after the current one, and what every list item has.
 */
public class VideoInfo {
	private String id;
	private String title;
	private String video_url;
	private String video_cover;
	private String web_url;
	/**
	 * Defaults to 0 when never set, unlike the string fields, which stay null.
	 */
	private int video_duration;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getVideo_url() {
		return video_url;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}

	public String getVideo_cover() {
		return video_cover;
	}

	public void setVideo_cover(String video_cover) {
		this.video_cover = video_cover;
	}

	public String getWeb_url() {
		return web_url;
	}

	public void setWeb_url(String web_url) {
		this.web_url = web_url;
	}

	public int getVideo_duration() {
		return video_duration;
	}

	public void setVideo_duration(int video_duration) {
		this.video_duration = video_duration;
	}
}
