/*
 * Protected static shortcuts to PrefUtil that supply the application context from
 * MainSDK.getApplication(), so subclasses and classes in this package pass only a preference file
 * name, a key and a value. Calls go straight through, so defaults, storage mode and background
 * writes follow PrefUtil.
 */
package com.velmetia.video.utils.sp;

import com.calterio.base.MainSDK;

public class MfwPrefUtils {

    protected static int getInt(String name, String key, int defaultVal) {
        return PrefUtil.getIntPref(MainSDK.getApplication(), name, key, defaultVal);
    }

    protected static void setInt(String name, String key, int val) {
        PrefUtil.setIntPref(MainSDK.getApplication(), name, key, val);
    }

    protected static long getLong(String name, String key, long defaultVal) {
        return PrefUtil.getLongPref(MainSDK.getApplication(), name, key, defaultVal);
    }

    protected static void setLong(String name, String key, long val) {
        PrefUtil.setLongPref(MainSDK.getApplication(), name, key, val);
    }

    protected static boolean getBoolean(String name, String key, boolean defaultVal) {
        return PrefUtil.getBooleanPref(MainSDK.getApplication(), name, key, defaultVal);
    }

    protected static void setBoolean(String name, String key, boolean val) {
        PrefUtil.setBooleanPref(MainSDK.getApplication(), name, key, val);
    }

    protected static String getString(String name, String key, String defaultVal) {
        return PrefUtil.getStringPref(MainSDK.getApplication(), name, key, defaultVal);
    }

    protected static void setString(String name, String key, String val) {
        PrefUtil.setStringPref(MainSDK.getApplication(), name, key, val);
    }

    /**
     * Empties the whole named file; remove drops a single key.
     */
    protected static void clear(String name) {
        PrefUtil.clear(MainSDK.getApplication(), name);
    }

    protected static void remove(String name, String key) {
        PrefUtil.remove(MainSDK.getApplication(), name, key);
    }

}
