/*
 * Keeps the game's int, String and boolean settings under string keys in one private
 * SharedPreferences file. Each put commits at once and blocks until the value is on disk.
 */
package com.lanveria.entity.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The game's settings, all in one SharedPreferences file.
 */
public class SimplePreferences {

	private static final String NAME = "lanveria_preferences";

	/**
	 * Every accessor goes through here, so all keys live in the one file named by NAME.
	 */
	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static int getInt(Context context, String key, int defValue) {
		return get(context).getInt(key, defValue);
	}

	/**
	 * commit returns only after the write, so a following getInt sees the new value.
	 */
	public static void putInt(Context context, String key, int value) {
		get(context).edit().putInt(key, value).commit();
	}

	public static String getString(Context context, String key, String defValue) {
		return get(context).getString(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		get(context).edit().putString(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return get(context).getBoolean(key, defValue);
	}
}
