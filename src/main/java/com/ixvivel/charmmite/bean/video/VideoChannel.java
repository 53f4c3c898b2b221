/*
 * Holds a channel's id and name, both null until set; being Serializable, it can travel in an
 * intent or bundle.
 */
package com.ixvivel.charmmite.bean.video;

import java.io.Serializable;

/**
 * A video channel of the discovery tab.
 */
public class VideoChannel implements Serializable {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
