package com.zendarel.uem.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the UEM analytics SDK's settings store (the SDK is not in the tree): the current
 * session, user, page and event, the saved device info and the event count, kept in the app's
 * preferences.
 */
public class UemConfigStore {
	private static UemConfigStore instance = null;
	private final SharedPreferences prefs;

	private UemConfigStore(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("uem_standin", Context.MODE_PRIVATE);
	}

	public static synchronized UemConfigStore getInstance(Context context) {
		if (instance == null) {
			instance = new UemConfigStore(context);
		}
		return instance;
	}

	public void setSessionId(String id) {
		prefs.edit().putString("sessionId", id).commit();
	}

	public String getSessionId() {
		return prefs.getString("sessionId", "");
	}

	public void setUserId(String id) {
		prefs.edit().putString("userId", id).commit();
	}

	public void setPageName(String name) {
		prefs.edit().putString("pageName", name).commit();
	}

	public void setEventName(String name) {
		prefs.edit().putString("eventName", name).commit();
	}

	public void setDeviceInfo(String json) {
		prefs.edit().putString("deviceInfo", json).commit();
	}

	public String getDeviceInfo() {
		return prefs.getString("deviceInfo", "");
	}

	public void setCount(int count) {
		prefs.edit().putInt("count", count).commit();
	}
}
