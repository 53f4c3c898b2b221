package com.ixvivel.okhttputils.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form parameters of one request, in the order they were put; a null value is sent as empty.
 */
public class RequestParams {
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		// Putting a key again replaces its value but keeps its first position.
		params.put(key, value == null ? "" : value);
	}

	public Map<String, String> getParams() {
		// The live map: changes made through it change these params.
		return params;
	}
}
