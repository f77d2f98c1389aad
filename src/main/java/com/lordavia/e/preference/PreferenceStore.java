/*
 * Declares string and boolean writes and reads by key, plus int and string reads that take a
 * caller-supplied default.
 */
package com.lordavia.e.preference;

/**
 * 配置服务，定义获取存储键值服务的接口，
 *
 */
public interface PreferenceStore {
	void putString(String key, String value);

	int getIntOrDefault(String key, int def);

	void putBoolean(String key, boolean value);

	String getStringOrDefault(String key, String def);

	String getString(String key);

	boolean getBoolean(String key);
}
