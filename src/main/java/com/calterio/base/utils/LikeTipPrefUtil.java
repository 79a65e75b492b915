/*
 * Stores per-feature tip flags, counters and times in one preference file through MfwPrefUtils,
 * keying each value by a kind tag and a business tag. An empty or null business tag turns every
 * put and remove into a no-op and makes every get return its default.
 */
package com.calterio.base.utils;

import android.text.TextUtils;

public final class LikeTipPrefUtil extends MfwPrefUtils {

	public static final String BUSINESS_WENG_TIP = "weng_tip";
	public static final String BUSINESS_WENG_TIP_AFTER = "weng_tip_after";
	public static final String BUSINESS_WENG_TIP_TIME = "weng_tip_time";

	private static final String PREF_FILE = "mfw_roadbook_like_tip";

	private LikeTipPrefUtil() {
	}

	public static void putInt(String businessTag, String whichTag, int value) {
		if (TextUtils.isEmpty(businessTag)) {
			return;
		}
		setInt(PREF_FILE, createKey(businessTag, whichTag), value);
	}

	public static void putLong(String businessTag, String whichTag, long value) {
		if (TextUtils.isEmpty(businessTag)) {
			return;
		}
		setLong(PREF_FILE, createKey(businessTag, whichTag), value);
	}

	public static void putBoolean(String businessTag, String whichTag, boolean value) {
		if (TextUtils.isEmpty(businessTag)) {
			return;
		}
		setBoolean(PREF_FILE, createKey(businessTag, whichTag), value);
	}

	public static void putString(String businessTag, String whichTag, String value) {
		if (TextUtils.isEmpty(businessTag)) {
			return;
		}
		setString(PREF_FILE, createKey(businessTag, whichTag), value);
	}

	/**
	 * The two-argument getters fall back to 0, false or "" respectively.
	 */
	public static int getInt(String businessTag, String whichTag) {
		if (TextUtils.isEmpty(businessTag)) {
			return 0;
		}
		return getInt(businessTag, whichTag, 0);
	}

	public static int getInt(String businessTag, String whichTag, int defaultValue) {
		if (TextUtils.isEmpty(businessTag)) {
			return defaultValue;
		}
		return MfwPrefUtils.getInt(PREF_FILE, createKey(businessTag, whichTag), defaultValue);
	}

	public static long getLong(String businessTag, String whichTag) {
		if (TextUtils.isEmpty(businessTag)) {
			return 0;
		}
		return getLong(businessTag, whichTag, 0);
	}

	public static long getLong(String businessTag, String whichTag, long defaultValue) {
		if (TextUtils.isEmpty(businessTag)) {
			return defaultValue;
		}
		return MfwPrefUtils.getLong(PREF_FILE, createKey(businessTag, whichTag), defaultValue);
	}

	public static boolean getBoolean(String businessTag, String whichTag) {
		if (TextUtils.isEmpty(businessTag)) {
			return false;
		}
		return getBoolean(businessTag, whichTag, false);
	}

	public static boolean getBoolean(String businessTag, String whichTag, boolean defaultValue) {
		if (TextUtils.isEmpty(businessTag)) {
			return defaultValue;
		}
		return MfwPrefUtils.getBoolean(PREF_FILE, createKey(businessTag, whichTag), defaultValue);
	}

	public static String getString(String businessTag, String whichTag) {
		if (TextUtils.isEmpty(businessTag)) {
			return "";
		}
		return getString(businessTag, whichTag, "");
	}

	public static String getString(String businessTag, String whichTag, String defaultValue) {
		if (TextUtils.isEmpty(businessTag)) {
			return defaultValue;
		}
		return MfwPrefUtils.getString(PREF_FILE, createKey(businessTag, whichTag), defaultValue);
	}

	/**
	 * Joins as whichTag + "_" + businessTag, so ("weng_tip", "count") becomes "count_weng_tip". A
	 * null whichTag throws NullPointerException from the StringBuilder constructor. Different
	 * pairs can share a key: whichTag "a_b" with tag "c" and whichTag "a" with tag "b_c" both give
	 * "a_b_c".
	 */
	private static String createKey(String businessTag, String whichTag) {
		return new StringBuilder(whichTag).append("_").append(businessTag).toString();
	}

	public static void remove(String businessTag, String whichTag) {
		if (TextUtils.isEmpty(businessTag)) {
			return;
		}
		MfwPrefUtils.remove(PREF_FILE, createKey(businessTag, whichTag));
	}

	/**
	 * Wipes the whole preference file, so the values of every business tag go, not just one.
	 */
	public static void clear() {
		clear(PREF_FILE);
	}

}
