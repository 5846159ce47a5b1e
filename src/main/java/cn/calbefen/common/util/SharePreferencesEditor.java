/*
 * Every instance opens the same default preferences of the context's package, so a value put
 * through one is seen by all. put uses commit, which writes synchronously, so a read right
 * afterwards finds the new value.
 */
package cn.calbefen.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's default shared preferences.
 */
public class SharePreferencesEditor {
	private SharedPreferences preferences;

	public SharePreferencesEditor(Context ctx) {
		preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	public int get(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public String get(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public void put(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}
}
