package com.ixvivel.charmmite.bean;

/**
 * A bottom tab of the main screen: its name and link (a web address, or discovery / msg for the
 * built-in tabs).
 */
public class NavigatorItem {
	private String name;
	/**
	 * Compared exactly with discovery and msg by NavigatorAdapter and ShowMsgReceiver.
	 */
	private String link;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
