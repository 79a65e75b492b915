/*
 * Wraps PrefUtil so callers read and write typed key-value entries without repeating a context and
 * a name. Both are fixed at construction and passed with every call. The one-argument constructor
 * uses a built-in default name. Reads that take no default fall back to 0, 0L, false or null.
 */
package com.calterio.muskmelon.fenyubiz.util;

import android.content.Context;
import android.text.TextUtils;

import com.velmetia.video.utils.sp.PrefUtil;

import java.util.HashMap;

/**
 * 本地保存工具类
 */
public class PreferenceHelper {

    /**
     * Name passed by the one-argument constructor, so all helpers built that way use the same
     * name.
     */
    private static final String DEFAULT_PREFERENCE_MAFENGWO_NAME
            = "velmetia_default_preference";

    private final Context mContext;

    private final String mName;

    public PreferenceHelper(Context context) {
        this(context,
                DEFAULT_PREFERENCE_MAFENGWO_NAME);
    }

    /**
     * Create a new Preference helper with Customize name.
     *
     * @param context Context
     * @param name    Preference file name  自定义前缀
     */
    public PreferenceHelper(Context context, String name) {
        // Checks both arguments before anything is stored, so every later call has a context and a
        // non-empty name. For example, new PreferenceHelper(ctx, "") throws
        // IllegalArgumentException.
        if (context == null || TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("context == null or name is Empty.");
        }

        this.mContext = context;
        this.mName = name;
    }

    public void write(String key, int value) {
        PrefUtil.setIntPref(mContext, mName, key, value);
    }

    public void write(String key, float value) {
        PrefUtil.setFloatPref(mContext, mName, key, value);
    }

    public void write(String key, boolean value) {
        PrefUtil.setBooleanPref(mContext, mName, key, value);
    }

    public void write(String key, String value) {
        PrefUtil.setStringPref(mContext, mName, key, value);
    }

    public void write(String key, long value) {
        PrefUtil.setLongPref(mContext, mName, key, value);
    }

    /**
     * Passes 0 as the default, so this behaves exactly like readInt(key, 0).
     */
    public int readInt(String key) {
        return PrefUtil.getIntPref(mContext, mName, key, 0);
    }

    public int readInt(String key, int defaultValue) {
        return PrefUtil.getIntPref(mContext, mName, key, defaultValue);
    }

    public boolean readBoolean(String key) {
        return PrefUtil.getBooleanPref(mContext, mName, key, false);
    }

    public boolean readBoolean(String key, boolean defaultValue) {
        return PrefUtil.getBooleanPref(mContext, mName, key, defaultValue);
    }

    public long readLong(String key) {
        return PrefUtil.getLongPref(mContext, mName, key, 0L);
    }

    /**
     * Uses null as the default, unlike the numeric and boolean readers, so callers must be ready
     * for a null result.
     */
    public String readString(String key) {
        return PrefUtil.getStringPref(mContext, mName, key, null);
    }

    public void remove(String key) {
        PrefUtil.remove(mContext, mName, key);
    }

    public void clear() {
        PrefUtil.clear(mContext, mName);
    }

    /**
     * Hands the whole map to PrefUtil in one call, under the same name as the single-key writes.
     */
    public void apply(HashMap<String, Object> entryHashMap) {
        PrefUtil.apply(mContext, mName, entryHashMap);
    }
}
