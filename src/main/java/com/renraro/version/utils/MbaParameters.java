package com.renraro.version.utils;

import java.util.ArrayList;

/**
 * The request parameters of a task, in the order they were added. A null value is sent as "".
 */
public class MbaParameters {

	private ArrayList<String> keys = new ArrayList<String>();
	private ArrayList<String> values = new ArrayList<String>();

	public MbaParameters() {
	}

	public void add(String key, String value) {
		keys.add(key);
		values.add(value);
	}

	public int size() {
		return keys.size();
	}

	public String getKey(int location) {
		return keys.get(location);
	}

	public String getValue(int location) {
		return values.get(location);
	}
}
