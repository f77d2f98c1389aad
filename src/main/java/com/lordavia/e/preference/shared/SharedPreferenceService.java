/*
 * Stores and reads key-value settings in the app's default SharedPreferences, fetched afresh on
 * each call from the context that the service locator supplies. Each write opens an editor, puts
 * one value and commits it. Plain reads fall back to null, false or 0, and the OrDefault reads
 * fall back to the value passed in. The int write, the plain int read and the boolean read with a
 * default exist only on this class, so callers need the concrete type to reach them.
 */
package com.lordavia.e.preference.shared;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lordavia.framework.ServiceLocator;
import com.lordavia.e.preference.PreferenceStore;
import com.lordavia.e.service.BaseService;

public class SharedPreferenceService extends BaseService implements PreferenceStore {
    @Override
    public ServiceLocator rootService() {
        return ServiceLocator.getInstance();
    }

    @Override
    //保存字符串
    public void putString(String key, String value) {
        // No SharedPreferences instance is kept in a field; every method looks it up again through
        // getContext.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        //拿到编辑器
        SharedPreferences.Editor editor = sharedPreferences.edit();

        //将我们的值传存起来
        editor.putString(key, value);

        //提交一下
        editor.commit();
    }

    @Override
    public void putBoolean(String key, boolean value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        // commit writes synchronously before returning, and its boolean success result is dropped
        // here, as it is in putString.
        editor.commit();
    }

    public void putInt(String key, int value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    @Override
    //获取保存的字符串
    public String getString(String key) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        return sharedPreferences.getString(key, null);
    }

    @Override
    public boolean getBoolean(String key) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        return sharedPreferences.getBoolean(key, false);
    }

    /**
     * A stored 0 and a missing key both give 0; use getIntOrDefault when the caller must tell them
     * apart.
     */
    public int getInt(String key) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        return sharedPreferences.getInt(key, 0);
    }

    @Override
    public String getStringOrDefault(String key, String def) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        return sharedPreferences.getString(key, def);
    }

    public boolean getBooleanOrDefault(String key, boolean def) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        return sharedPreferences.getBoolean(key, def);
    }

    @Override
    public int getIntOrDefault(String key, int def) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // If the key holds a value of another type, SharedPreferences throws ClassCastException
        // instead of returning def.
        return sharedPreferences.getInt(key, def);
    }
}
