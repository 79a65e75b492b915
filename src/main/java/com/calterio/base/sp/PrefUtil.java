/*
 * Static wrappers over Android SharedPreferences. Each call opens the named file in private mode,
 * then either reads one typed value with a caller default or writes through a new editor. Every
 * write, including clear, remove and the batch apply, commits with apply(), so the change shows in
 * memory at once but reaches disk later. No state is kept between calls.
 */
package com.calterio.base.sp;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class PrefUtil {


	public static boolean getBooleanPref(Context context,
			String fileName, String prefKey, boolean defaultValue) {
		SharedPreferences pref = getSharedPreferences(context, fileName);
		// The default only covers a missing key; a key stored with another type makes the getter
		// throw ClassCastException, and this holds for every typed getter here.
		return pref.getBoolean(prefKey, defaultValue);
	}

	public static void setBooleanPref(Context context,
			String fileName, String prefKey, boolean value) {
		SharedPreferences.Editor editor = getEditor(context, fileName);
		editor.putBoolean(prefKey, value).apply();
	}

	public static int getIntPref(Context context,
			String fileName, String prefKey, int defaultValue) {
		SharedPreferences pref = getSharedPreferences(context, fileName);

		return pref.getInt(prefKey, defaultValue);
	}

	public static void setIntPref(Context context,
			String fileName, String prefKey, int value) {
		SharedPreferences.Editor editor = getEditor(context, fileName);
		editor.putInt(prefKey, value).apply();
	}

	public static float getFloatPref(Context context,
			String fileName, String prefKey, float defaultValue) {
		SharedPreferences pref = getSharedPreferences(context, fileName);
		return pref.getFloat(prefKey, defaultValue);
	}

	public static void setFloatPref(Context context,
			String fileName, String prefKey, float value) {
		SharedPreferences.Editor editor = getEditor(context, fileName);
		editor.putFloat(prefKey, value).apply();
	}

	public static long getLongPref(Context context,
			String fileName, String prefKey, long defaultValue) {
		SharedPreferences pref = getSharedPreferences(context, fileName);
		return pref.getLong(prefKey, defaultValue);
	}

	public static void setLongPref(Context context,
			String fileName, String prefKey, long value) {
		SharedPreferences.Editor editor = getEditor(context, fileName);
		editor.putLong(prefKey, value).apply();
	}

	public static String getStringPref(Context context, String fileName,
			String prefKey, String defaultValue) {
		SharedPreferences pref = getSharedPreferences(context, fileName);
		// defaultValue may be null, in which case a missing key returns null.
		return pref.getString(prefKey, defaultValue);
	}

	public static void setStringPref(Context context,
			String fileName, String prefKey, String value) {
		SharedPreferences.Editor editor = getEditor(context, fileName);
		editor.putString(prefKey, value).apply();
	}

	public static boolean contains(Context context,
			String fileName, String prefKey) {
		SharedPreferences pref = getSharedPreferences(context, fileName);
		return pref.contains(prefKey);
	}

	public static void clear(Context context, String fileName) {
		SharedPreferences.Editor editor = getEditor(context, fileName);
		// Removes every key in the file, not just keys written through this class.
		editor.clear().apply();
	}

	public static void remove(Context context, String fileName,
			String prefKey) {
		SharedPreferences.Editor editor = getEditor(context, fileName);
		editor.remove(prefKey).apply();
	}

	/**
	 * All entries go into one editor and one apply, so they are saved together. Values that are
	 * not String, Integer, Boolean or Long, null included, are skipped without error; e.g. {n: 3,
	 * d: 1.5} stores n as an int and drops d, which is a Double.
	 */
	public static void apply(Context context,
			String fileName, HashMap<String, Object> map) {
		SharedPreferences.Editor editor = getEditor(context, fileName);
		for (String key : map.keySet()) {
			Object obj = map.get(key);
			if (obj instanceof String) {
				editor.putString(key, (String) obj);
			} else if (obj instanceof Integer) {
				editor.putInt(key, (Integer) obj);
			} else if (obj instanceof Boolean) {
				editor.putBoolean(key, (Boolean) obj);
			} else if (obj instanceof Long) {
				editor.putLong(key, (Long) obj);
			}
		}
		editor.apply();
	}

	private static SharedPreferences.Editor getEditor(Context context,
			String fileName) {
		// Each call gets a fresh editor, so separate set calls are committed as separate batches.
		return getSharedPreferences(context, fileName).edit();
	}

	private static SharedPreferences getSharedPreferences(Context context,
			String fileName) {
		// Android caches SharedPreferences instances by name, so repeated lookups with the same
		// fileName return the same object.
		return context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
	}

}
