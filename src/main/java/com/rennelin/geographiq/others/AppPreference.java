/*
 * Wraps one SharedPreferences file, opened by name and mode in the constructor. Each put or remove
 * opens its own editor and calls commit, so the value is written before the call returns. Each get
 * returns the given default when the key is absent.
 */
package com.rennelin.geographiq.others;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreference {

	private SharedPreferences preferences;

	public AppPreference(Context context, String preferenceFile, int preferenceMode) {
		preferences = context.getSharedPreferences(preferenceFile, preferenceMode);
	}

	public void putBooleanValue(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	public boolean getBooleanValue(String key, boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}

	public void putIntValue(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public int getIntValue(String key, int defaultValue) {
		return preferences.getInt(key, defaultValue);
	}

	public void putStringValue(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public String getStringValue(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

	public void remove(String key) {
		preferences.edit().remove(key).commit();
	}
}
