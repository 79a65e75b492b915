/*
 * Protected static helpers that pass the application from MainSDK to PrefUtil together with a
 * preference file name and key. Subclasses such as LikeTipPrefUtil can therefore read and write
 * int, long, boolean and String values without holding a Context. clear empties a whole named
 * file, while remove deletes one key from it.
 */
package com.calterio.base.utils;

import com.calterio.base.MainSDK;
import com.calterio.base.sp.PrefUtil;

public class MfwPrefUtils {

    protected static int getInt(String file, String key, int defaultValue) {
        return PrefUtil.getIntPref(MainSDK.getApplication(), file, key, defaultValue);
    }

    protected static void setInt(String file, String key, int value) {
        PrefUtil.setIntPref(MainSDK.getApplication(), file, key, value);
    }

    protected static long getLong(String file, String key, long defaultValue) {
        return PrefUtil.getLongPref(MainSDK.getApplication(), file, key, defaultValue);
    }

    protected static void setLong(String file, String key, long value) {
        PrefUtil.setLongPref(MainSDK.getApplication(), file, key, value);
    }

    protected static boolean getBoolean(String file, String key, boolean defaultValue) {
        return PrefUtil.getBooleanPref(MainSDK.getApplication(), file, key, defaultValue);
    }

    protected static void setBoolean(String file, String key, boolean value) {
        PrefUtil.setBooleanPref(MainSDK.getApplication(), file, key, value);
    }

    protected static String getString(String file, String key, String defaultValue) {
        return PrefUtil.getStringPref(MainSDK.getApplication(), file, key, defaultValue);
    }

    protected static void setString(String file, String key, String value) {
        PrefUtil.setStringPref(MainSDK.getApplication(), file, key, value);
    }

    protected static void clear(String file) {
        PrefUtil.clear(MainSDK.getApplication(), file);
    }

    protected static void remove(String file, String key) {
        PrefUtil.remove(MainSDK.getApplication(), file, key);
    }

}
