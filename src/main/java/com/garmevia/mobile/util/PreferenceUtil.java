/*
 * Reads and writes string and boolean settings in one private SharedPreferences file, looked up
 * afresh on each call through getPreferences. Every write is a single edit followed by commit, so
 * several changes are never batched.
 */
package com.garmevia.mobile.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.garmevia.mobile.config.TuHuConfig;

/**
 * The app's settings, all in the SharedPreferences file TuHuConfig.PREFERENCE_NAME.
 */
public class PreferenceUtil {

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(TuHuConfig.PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	/**
	 * A null value removes the key.
	 */
	public static void setString(Context context, String key, String value) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, value);
		}
		// commit writes to storage before returning, on the calling thread; its boolean result is
		// not passed back to the caller.
		editor.commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getPreferences(context).getBoolean(key, defValue);
	}

	public static void setBoolean(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	/**
	 * Removes every key of the file.
	 */
	public static void clearAll(Context context) {
		getPreferences(context).edit().clear().commit();
	}
}
