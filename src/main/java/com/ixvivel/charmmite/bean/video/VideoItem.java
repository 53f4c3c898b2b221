package com.ixvivel.charmmite.bean.video;

/**
 * A video of a channel's list; type is its channel id, tag an optional label.
 */
public class VideoItem extends VideoInfo {
	/**
	 * The id of the VideoChannel this video belongs to.
	 */
	private String type;
	/**
	 * May be absent.
	 */
	private String tag;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
