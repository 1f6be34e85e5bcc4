/*
 * Manages the app's display language as a lazily created singleton. The constructor loads two
 * parallel string-array resources, option keys and option values, into a key-to-value map. A
 * selection is stored as an index and a key name in the "language_conf" preferences. getLocale
 * turns the stored name into a Locale through the map. changeLanguage persists the choice,
 * notifies the optional listener, then finishes the given activity and relaunches a chosen class.
 * updateLanguageSetting pushes the stored locale into a context's resources.
 */
package com.chinamobile.ots.conf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.chinamobile.ots.library.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LanguageSettingManager {

	private static LanguageSettingManager instance = null;

	public static final String language_sp_name = "language_conf";

	private Context context = null;

	private String[] languageKeys = null;

	private String[] languageValues = null;

	/**
	 * Built once in the constructor; getLanguage re-reads the keys array but does not rebuild this
	 * map.
	 */
	private Map languageMap = null;

	private SharedPreferences preferences = null;

	private LanguageChangeListener listener = null;

	public interface LanguageChangeListener {
		public void onLanguageChanged(String language);
	}

	/**
	 * The values array must be at least as long as the keys array, or this loop throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private LanguageSettingManager(Context context) {
		this.context = context.getApplicationContext();
		this.preferences = context.getSharedPreferences(language_sp_name, Context.MODE_PRIVATE);
		languageKeys = context.getResources().getStringArray(R.array.language_options_keys);
		languageValues = context.getResources().getStringArray(R.array.language_options_values);
		languageMap = new HashMap();
		for (int i = 0; i < this.languageKeys.length; i++) {
			this.languageMap.put(languageKeys[i], languageValues[i]);
		}
	}

	/**
	 * Only the context passed on the first call is used; later calls return the existing instance
	 * and ignore their argument until clear resets it.
	 */
	public static LanguageSettingManager getInstance(Context context) {
		if (instance == null) {
			instance = new LanguageSettingManager(context);
		}
		return instance;
	}

	public String[] getLanguage() {
		languageKeys = context.getResources().getStringArray(R.array.language_options_keys);
		return languageKeys;
	}

	/**
	 * Returns 0 when no selection has been stored yet.
	 */
	public int getCurrentLanguage() {
		return preferences.getInt("language_current_id", 0);
	}

	public Locale getCurrentLocale() {
		return this.getLocale();
	}

	public String getCurrentLanguageValue() {
		return this.getLocale().getLanguage();
	}

	public void restore() {
		preferences.edit().putInt("language_current_id", 0).commit();
	}

	/**
	 * Setting instance to null makes the next getInstance build a new manager from resources.
	 */
	public void clear() {
		if (preferences != null) {
			preferences = null;
		}
		languageKeys = null;
		languageValues = null;
		if (languageMap != null) {
			languageMap.clear();
			languageMap = null;
		}
		instance = null;
	}

	/**
	 * which indexes languageKeys and negative values are ignored. The index and the key name are
	 * each stored with their own commit. The listener gets the value derived from the new name: a
	 * key mapped to "en" gives Locale.ENGLISH, so the listener receives "en". The current activity
	 * is finished before rebootClass is started.
	 */
	public void changeLanguage(int which, Class rebootClass, Activity currentActivity) {
		if (which >= 0) {
			preferences.edit().putInt("language_current_id", which).commit();

			preferences.edit().putString("language_current_name", languageKeys[which]).commit();
			if (listener != null) {
				listener.onLanguageChanged(getCurrentLanguageValue());
			}

			if (currentActivity != null) {
				currentActivity.finish();
			}
			launchActivity(rebootClass);
		}
	}

	/**
	 * Same persistence and notification as changeLanguage, but the current activity stays open and
	 * nothing is relaunched.
	 */
	public void changeLanguageWithoutReboot(int which) {
		if (which >= 0) {
			preferences.edit().putInt("language_current_id", which).commit();

			preferences.edit().putString("language_current_name", languageKeys[which]).commit();
			if (listener != null) {
				listener.onLanguageChanged(getCurrentLanguageValue());
			}
		}
	}

	/**
	 * Changes the configuration of the given context's resources in place, so strings loaded
	 * afterwards through it use the stored locale.
	 */
	public void updateLanguageSetting(Context context) {
		Resources resources = context.getResources();
		Configuration configuration = resources.getConfiguration();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		configuration.locale = getLocale();
		context.getResources().updateConfiguration(configuration, metrics);
	}

	public void setDefauleLanguage(Locale locale) {
		Resources resources = context.getResources();
		Configuration configuration = resources.getConfiguration();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		configuration.locale = locale;
		context.getResources().updateConfiguration(configuration, metrics);
	}

	/**
	 * Example: with nothing stored, the name is "", the map lookup gives null, the value becomes
	 * "", and the result is Locale.getDefault().
	 */
	private Locale getLocale() {
		String key = preferences.getString("language_current_name", "");
		String value = (String) this.languageMap.get(key);
		if (value == null) {
			value = "";
		}

		if (value.equalsIgnoreCase("en")) {
			return Locale.ENGLISH;
		} else if (value.equalsIgnoreCase("zh")) {
			return Locale.CHINESE;
		} else {
			return Locale.getDefault();
		}
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because the stored context is the application context, not
	 * an activity; CLEAR_TOP removes activities above an existing instance of cls.
	 */
	private void launchActivity(Class cls) {
		Intent intent = new Intent(context, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void setListener(LanguageChangeListener listener) {
		this.listener = listener;
	}

}
