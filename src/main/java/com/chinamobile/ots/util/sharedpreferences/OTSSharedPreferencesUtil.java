/*
 * Wraps one private SharedPreferences file with typed getters and setters, and stores whole
 * objects as Gson JSON.
 */
package com.chinamobile.ots.util.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * SharedPreferences读写工具，对象以JSON保存，键为类名
 */
public class OTSSharedPreferencesUtil {

	private static final String DEFAULT_NAME = "OTSSharedPreferences";

	private SharedPreferences preferences;

	public OTSSharedPreferencesUtil(Context context) {
		this(context, DEFAULT_NAME);
	}

	public OTSSharedPreferencesUtil(Context context, String name) {
		preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public void setBoolean(String key, boolean value) {
		// commit writes synchronously before returning; its success flag is ignored here and in
		// the other setters.
		preferences.edit().putBoolean(key, value).commit();
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public void setString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public void removeKey(String key) {
		preferences.edit().remove(key).commit();
	}

	public void clear() {
		preferences.edit().clear().commit();
	}

	/**
	 * 保存对象
	 */
	public void setPreferencesObject(Object object) {
		if (object == null) {
			return;
		}
		// Keyed by the runtime class name, so only one object per class is kept and saving again
		// overwrites it; a null object is ignored.
		setString(object.getClass().getName(), new Gson().toJson(object));
	}

	/**
	 * 读取对象，未保存过或无法解析时返回null
	 */
	public Object getPreferencesObject(Class<?> cls) {
		// Must be given the exact class that was saved, since the key is its name; a saved
		// subclass instance is not found through its superclass. Callers cast the result.
		String json = preferences.getString(cls.getName(), null);
		if (json == null) {
			return null;
		}
		try {
			return new Gson().fromJson(json, cls);
		} catch (Exception e) {
			return null;
		}
	}
}
