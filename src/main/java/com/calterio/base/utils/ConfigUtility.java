/*
 * Gives app code one place to read and write simple settings and whole serialized objects. Every
 * typed put, get, remove and clear call is forwarded to the inherited MfwPrefUtils helpers with
 * PREF_FILE as the first argument, so callers pass only a key, usually one of the string constants
 * declared here. saveObject and getObject bypass those helpers and use Java serialization to write
 * or read a single object in a private file of the app's internal storage, named by the caller.
 * The class itself keeps no state, and a value stored under a key should be read back with the
 * getter of the same type.
 */
package com.calterio.base.utils;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Final with a private constructor, so it is never instantiated and its members are used
 * statically; extending MfwPrefUtils lets it call that class's static helpers without
 * qualification.
 */
public final class ConfigUtility extends MfwPrefUtils {

    public static final String LEATEST_PICTURE_CDN_LOG_UPLOAD_TIME = "LEATEST_PICTURE_CDN_LOG_UPLOAD_TIME";

    /**
     * Passed to every inherited helper call below; changing it makes all previously stored keys
     * unreachable through these wrappers.
     */
    public static final String PREF_FILE = "mfw_roadbook";

    public static final String TOPIC_HISTORYS = "topic_historys";
    //游记引导语    start
    public static final String WENG_AUDIO_SCROLL_RECORD_GUIDE = "weng_audio_scroll_record_guide";
    public static final String WENG_AUDIO_GUIDE = "weng_audio_guide";
    public static final String WENG_DETAIL_COLLECT_DUIDE = "weng_detail_colletion";
    public static final String WENG_DETAIL_LIKE_GUIDE = "weng_detail_like_guide";
    public static final String WENG_DETAIL_LIKE_GUIDE_NEW = "weng_detail_like_guide_new";
    public static final String WENG_DETAIL_DOUBLE_CLICK_GUIDE = "weng_detail_double_click_guide";
    public static final String WENG_ADD_WATERMARK_CHECKED = "weng_add_watermark_checked";
    public static final String WENG_EXP_PUBLISH_POI_GUIDE = "weng_exp_publish_poi_guide";
    public static final String WENG_STICKER_HINT_ASSET_VERSION = "WENG_STICKER_HINT_ASSET_VERSION";
    //游记引导语  end

    //视频引导语  start
    public static final String VIDEO_DETAIL_COLLECT_DUIDE = "video_detail_colletion";
    public static final String VIDEO_LIST_DOUBLE_CLICK_GUIDE = "video_list_double_click_guide";
    //视频引导语  end

    public static final String NOTITY_LOCATION_CHANGE = "notify_location_change";

    public static final String HOTEL_LIST_AREA_FINGER_PRINT = "HOTEL_LIST_AREA_FINGER_PRINT";
    public static final String HOTEL_LIST_AREA_INFO = "HOTEL_LIST_AREA_INFO";

    //酒店搜索  start
    //酒店搜索-国内 start
    @Deprecated
    public static final String HOTEL_BOOK_START_DATE = "HOTEL_BOOK_START_DATE";
    @Deprecated
    public static final String HOTEL_BOOK_END_DATE = "HOTEL_BOOK_END_DATE";
    @Deprecated
    public static final String HOTEL_BOOK_CHILDERN_YEARS = "HOTEL_BOOK_CHILDERN_YEARS";
    public static final String HOTEL_BOOK_CONDITION_SET_TIME = "HOTEL_BOOK_CONDITION_SET_TIME";
    @Deprecated
    public static final String HOTEL_BOOK_ADULT = "HOTEL_BOOK_ADULT";
    //酒店搜索-国内 end

    //酒店搜索-国外 start
    public static final String IN_HOTEL_BOOK_MDD_NAME = "IN_HOTEL_BOOK_MDD_NAME";
    public static final String IN_HOTEL_BOOK_MDD_ID = "IN_HOTEL_BOOK_MDD_ID";
    public static final String IN_HOTEL_BOOK_MDD_ADD = "IN_HOTEL_BOOK_MDD_ADD";
    public static final String OUT_HOTEL_BOOK_MDD_NAME = "OUT_HOTEL_BOOK_MDD_NAME";
    public static final String OUT_HOTEL_BOOK_MDD_ID = "OUT_HOTEL_BOOK_MDD_ID";
    public static final String OUT_HOTEL_BOOK_MDD_ADD = "OUT_HOTEL_BOOK_MDD_ADD";
    public static final String OUT_HOTEL_BOOK_START_DATE = "OUT_HOTEL_BOOK_START_DATE";
    public static final String OUT_HOTEL_BOOK_END_DATE = "OUT_HOTEL_BOOK_END_DATE";
    public static final String OUT_HOTEL_BOOK_CHILDERN_YEARS = "OUT_HOTEL_BOOK_CHILDERN_YEARS";
    public static final String OUT_HOTEL_BOOK_ADULT = "OUT_HOTEL_BOOK_ADULT";
    //酒店搜索-国外 end
    //酒店搜索  end


    public static final String HOTEL_COMPARISION_HOTEL_IDS = "HOTEL_COMPARISION_HOTEL_IDS";


    //酒店民宿房源搜索
    //民宿房源搜索-开始时间
    public static final String HOME_STAY_BOOK_START_DATE = "HOME_STAY_BOOK_START_DATE";
    //民宿房源搜索-结束时间
    public static final String HOME_STAY_BOOK_END_DATE = "HOME_STAY_BOOK_END_DATE";
    //民宿房源搜索-目的地名称
    public static final String HOME_STAY_BOOK_MDD_NAME = "HOME_STAY_BOOK_MDD_NAME";
    //民宿房源搜索-目的地ID
    public static final String HOME_STAY_BOOK_MDD_ID = "HOME_STAY_BOOK_MDD_ID";
    public static final String HOME_STAY_NEW_TAG_SHOWN = "HOME_STAY_NEW_TAG_SHOWN";
    //行程指南    start
    public final static String HOTEL_HOME_GUIDE = "HOTEL_HOME_GUIDE";
    //行程指南  end

    private ConfigUtility() {
    }

    /**
     * The put methods return nothing, so callers get no signal of whether the write succeeded.
     */
    public static void putInt(String key, int value) {
        setInt(PREF_FILE, key, value);
    }

    public static void putLong(String key, long value) {
        setLong(PREF_FILE, key, value);
    }

    public static void putBoolean(String key, boolean value) {
        setBoolean(PREF_FILE, key, value);
    }

    public static void putString(String key, String value) {
        setString(PREF_FILE, key, value);
    }

    /**
     * A missing key reads as 0 here; use the two-argument overload when 0 is a meaningful stored
     * value, for example getInt(key, -1) tells "never set" apart from a stored 0.
     */
    public static int getInt(String key) {
        return getInt(PREF_FILE, key, 0);
    }

    public static int getInt(String key, int defautl) {
        return getInt(PREF_FILE, key, defautl);
    }

    public static long getLong(String key) {
        return getLong(PREF_FILE, key, 0);
    }

    public static long getLong(String key, long value) {
        return getLong(PREF_FILE, key, value);
    }

    /**
     * Defaults to false when the key was never written; pass a default through the overload below
     * when true should be assumed instead.
     */
    public static boolean getBoolean(String key) {
        return getBoolean(PREF_FILE, key, false);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getBoolean(PREF_FILE, key, defValue);
    }

    /**
     * Returns an empty string rather than null when the key is absent, so callers can call string
     * methods on the result without a null check.
     */
    public static String getString(String key) {
        return getString(PREF_FILE, key, "");
    }

    public static String getString(String key, String defaultValue) {
        return getString(PREF_FILE, key, defaultValue);
    }

    /**
     * Deletes one key; clear below takes no key and passes only PREF_FILE, so it acts on the whole
     * store rather than a single entry.
     */
    public static void remove(String key) {
        remove(PREF_FILE, key);
    }

    public static void clear() {
        clear(PREF_FILE);
    }

    /**
     * openFileOutput in MODE_PRIVATE creates or truncates the file before anything is written. If
     * serialization then fails, for example because the object or one of its fields is not
     * Serializable, the exception is only printed and the old contents are already gone. getObject
     * must be given the same fileName, and its caller must cast the result to the type saved here.
     */
    public static void saveObject(Context context, String fileName, Object object) {
        FileOutputStream fos = null;
        ObjectOutputStream os = null;
        try {
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            os = new ObjectOutputStream(fos);
            os.writeObject(object);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each close sits in its own try block, so a failure closing one stream still lets the
            // other be attempted.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null on any failure, such as a missing file, a corrupt or truncated stream, or a
     * class that can no longer be deserialized. A null result therefore cannot be told apart from
     * a stored null object.
     */
    public static Object getObject(Context context, String fileName) {
        FileInputStream fis = null;
        ObjectInputStream is = null;
        try {
            fis = context.openFileInput(fileName);
            is = new ObjectInputStream(fis);
            // The return value is computed before the finally block runs, so closing the streams
            // afterwards does not change the object handed back.
            return is.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
