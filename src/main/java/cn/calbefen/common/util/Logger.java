/*
 * Writes debug lines to the Android log under one fixed tag.
 */
package cn.calbefen.common.util;

import android.util.Log;

public class Logger {
	private static final String TAG = "calbefen";

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}
}
