package com.velmetia.video.utils.sp;

import com.calterio.video.MainVideoSDK;

/**
 * Preference access bound to the SDK's application context; the methods are protected, so callers
 * are expected to subclass and supply file names and keys.
 */
public class MfwPrefUtils {

    protected static int getInt(String name, String key, int defaultVal) {
        return PrefUtil.getIntPref(MainVideoSDK.getApplication(), name, key, defaultVal);
    }

    protected static void setInt(String name, String key, int val) {
        PrefUtil.setIntPref(MainVideoSDK.getApplication(), name, key, val);
    }

    protected static long getLong(String name, String key, long defaultVal) {
        return PrefUtil.getLongPref(MainVideoSDK.getApplication(), name, key, defaultVal);
    }

    protected static void setLong(String name, String key, long val) {
        PrefUtil.setLongPref(MainVideoSDK.getApplication(), name, key, val);
    }

    protected static boolean getBoolean(String name, String key, boolean defaultVal) {
        return PrefUtil.getBooleanPref(MainVideoSDK.getApplication(), name, key, defaultVal);
    }

    protected static void setBoolean(String name, String key, boolean val) {
        PrefUtil.setBooleanPref(MainVideoSDK.getApplication(), name, key, val);
    }

    protected static String getString(String name, String key, String defaultVal) {
        return PrefUtil.getStringPref(MainVideoSDK.getApplication(), name, key, defaultVal);
    }

    protected static void setString(String name, String key, String val) {
        PrefUtil.setStringPref(MainVideoSDK.getApplication(), name, key, val);
    }

    /**
     * Removes every key in the named file, not just one.
     */
    protected static void clear(String name) {
        PrefUtil.clear(MainVideoSDK.getApplication(), name);
    }

    protected static void remove(String name, String key) {
        PrefUtil.remove(MainVideoSDK.getApplication(), name, key);
    }

}
