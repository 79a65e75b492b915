/*
 * Thin wrapper over one named SharedPreferences file opened in private mode. Each call looks the
 * file up again through the stored Context and writes with apply, so changes are committed
 * asynchronously.
 */
package com.calterio.muskmelon.fenyubiz.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * 描述：SharedPreferences 操作
 */
public class BasePreference {

    public static final String VELMETIA_BASE_PREFS_NAME = "velmetia_base_prefs";
    private static final String DEFAULT_PREFERENCE_NAME = "velmetia_default_preference";

    private final String mName;
    private final Context mContext;

    public BasePreference(Context context) {
        this(context, DEFAULT_PREFERENCE_NAME);
    }

    /**
     * Rejects a null context or an empty name up front, so later calls can use both without
     * checks.
     */
    public BasePreference(Context context, String name) {
        if (context == null || TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("context is null or name is empty");
        }
        this.mContext = context;
        this.mName = name;
    }

    public void write(String key, String value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Returns null when the key has never been written or has been removed.
     */
    public String readString(String key) {
        return getSharedPreferences().getString(key, null);
    }

    public void remove(String key) {
        SharedPreferences.Editor editor = getEditor();
        editor.remove(key);
        editor.apply();
    }

    /**
     * All entries go into one editor, so they are applied together. Only String, Integer, Boolean
     * and Long values are stored; any other type or a null value is skipped without error.
     */
    public void apply(HashMap<String, Object> map) {
        SharedPreferences.Editor editor = getEditor();
        Set<String> keySet = map.keySet();
        Iterator<String> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = map.get(key);
            if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            }
        }
        editor.apply();
    }

    private SharedPreferences.Editor getEditor() {
        return getSharedPreferences().edit();
    }

    /**
     * MODE_PRIVATE keeps the file readable only by this app.
     */
    private SharedPreferences getSharedPreferences() {
        return mContext.getSharedPreferences(mName, Context.MODE_PRIVATE);
    }
}
