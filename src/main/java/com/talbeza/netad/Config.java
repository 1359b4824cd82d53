package com.talbeza.netad;

import java.util.HashMap;

/**
 * Process-wide values shared by the ad requests, such as the cookie store.
 */
class Config {
	private static final Config mInstance = new Config();
	private final HashMap<String, Object> mValues = new HashMap<String, Object>();

	public static Config getInstance() {
		return mInstance;
	}

	/**
	 * @return the value stored under key, or defaultValue when there is none.
	 */
	public synchronized Object getValue(String key, Object defaultValue) {
		Object value = mValues.get(key);
		return (value == null) ? defaultValue : value;
	}

	public synchronized void putValue(String key, Object value) {
		mValues.put(key, value);
	}
}
