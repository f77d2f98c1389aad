package com.lordavia.e.preference;

/**
 * 配置服务，定义获取存储键值服务的接口，
 *
 */
public interface PreferenceStore {
	void putString(String key, String value);

	/**
	 * The OrDefault readers return the given fallback when the key is missing.
	 */
	int getIntOrDefault(String selected_number, int i);

	void putBoolean(String key, boolean b);

	String getStringOrDefault(String script_speed, String s);

	String getString2(String version);

	boolean getBoolean2(String isBike);
}
