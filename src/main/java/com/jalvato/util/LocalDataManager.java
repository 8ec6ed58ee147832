/*
 * Static wrapper over the private "local_data" SharedPreferences. init must run before putValue or
 * getValue, or they fail on a null preferences field.
 */
package com.jalvato.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的用户数据(uid, username, password), 重启后仍在
 */
public class LocalDataManager {
	private static SharedPreferences preferences;

	/** 应用启动时由TestSideShowAppActivity调用 */
	public static void init(Context context) {
		preferences = context.getSharedPreferences("local_data", Context.MODE_PRIVATE);
	}

	public static void putValue(String key, String value) {
		// commit writes synchronously, so the caller waits until the value is stored.
		preferences.edit().putString(key, value).commit();
	}

	public static String getValue(String key) {
		// Returns null for a key that was never stored.
		return preferences.getString(key, null);
	}
}
