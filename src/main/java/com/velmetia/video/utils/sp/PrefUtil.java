/*
 * Reads and writes typed values in named SharedPreferences files, opening the file with
 * MODE_PRIVATE through the given context on every call. Getters return the given default when the
 * key is absent; setters, remove, clear and the batch apply each use one editor and call apply(),
 * which updates memory at once and writes to disk in the background.
 */
package com.velmetia.video.utils.sp;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class PrefUtil {

    public static boolean getBooleanPref(Context context, String name, String key,
                                         boolean defaultVal) {

        SharedPreferences pref = getSharedPreferences(context, name);
        // If the key holds another type, SharedPreferences throws ClassCastException rather than
        // returning the default; the other getters behave the same.
        return pref.getBoolean(key, defaultVal);
    }

    public static void setBooleanPref(Context context, String name, String key, boolean val) {
        getEditor(context, name)
                .putBoolean(key, val)
                .apply();
    }

    public static int getIntPref(Context context, String name, String key, int defaultVal) {

        SharedPreferences pref = getSharedPreferences(context, name);
        return pref.getInt(key, defaultVal);
    }

    public static void setIntPref(Context context, String name, String key, int val) {
        getEditor(context, name)
                .putInt(key, val)
                .apply();
    }

    public static float getFloatPref(Context context, String name, String key, float defaultVal) {

        SharedPreferences pref = getSharedPreferences(context, name);
        return pref.getFloat(key, defaultVal);
    }

    public static void setFloatPref(Context context, String name, String key, float val) {
        getEditor(context, name)
                .putFloat(key, val)
                .apply();
    }

    public static long getLongPref(Context context, String name, String key, long defaultVal) {

        SharedPreferences pref = getSharedPreferences(context, name);
        return pref.getLong(key, defaultVal);
    }

    public static void setLongPref(Context context, String name, String key, long val) {
        getEditor(context, name)
                .putLong(key, val)
                .apply();
    }

    public static String getStringPref(Context context, String name, String key,
                                       String defaultVal) {

        SharedPreferences pref = getSharedPreferences(context, name);
        return pref.getString(key, defaultVal);
    }

    public static void setStringPref(Context context, String name, String key, String val) {
        getEditor(context, name)
                .putString(key, val)
                .apply();
    }

    /**
     * True for any stored key, even one whose value equals a getter's default, which the getters
     * alone cannot tell apart.
     */
    public static boolean contains(Context context, String name, String key) {
        SharedPreferences pref = getSharedPreferences(context, name);
        return pref.contains(key);
    }

    public static void clear(Context context, String name) {
        getEditor(context, name)
                .clear()
                .apply();
    }

    public static void remove(Context context, String name, String key) {
        getEditor(context, name)
                .remove(key)
                .apply();
    }

    public static Map<String, ?> getAll(Context context, String name) {
        SharedPreferences pref = getSharedPreferences(context, name);
        return pref.getAll();
    }

    /**
     * Writes the whole map through one editor and one apply(); only String, Integer, Boolean and
     * Long values are stored, and Float, null or other values are skipped without notice. Example:
     * {a:"x", b:1.5f} saves only a.
     */
    public static void apply(Context context, String prefName, HashMap<String, Object> map) {
        SharedPreferences.Editor editor = getEditor(context, prefName);
        for (String key : map.keySet()) {
            if (map.get(key) instanceof String) {
                editor.putString(key, (String) map.get(key));
            } else if (map.get(key) instanceof Integer) {
                editor.putInt(key, (Integer) map.get(key));
            } else if (map.get(key) instanceof Boolean) {
                editor.putBoolean(key, (Boolean) map.get(key));
            } else if (map.get(key) instanceof Long) {
                editor.putLong(key, (Long) map.get(key));
            }
        }
        editor.apply();
    }

    /**
     * A fresh editor per call, so each setter applies only its own change.
     */
    private static SharedPreferences.Editor getEditor(Context context, String name) {
        return getSharedPreferences(context, name).edit();
    }

    private static SharedPreferences getSharedPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
