package com.calterio.muskmelon.fenyubiz.util.openudid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.calterio.muskmelon.fenyubiz.util.AndroidIdUtil;
import com.calterio.muskmelon.fenyubiz.util.RandomIdUtil;
import com.calterio.muskmelon.fenyubiz.util.WifiIdUtil;

import java.util.ArrayList;

/**
 * OpenUDID generate according to wifi Mac address of the device.
 * If wifi Mac address is invalid, it will try to use Android ID instead,
 * and finally a random id.
 */
@SuppressWarnings("WeakerAccess")
public class OpenUDID {

    private static final String TAG = OpenUDID.class.getSimpleName();

    // Flag to turn on and off the log for debug
    private static final boolean LOG = true;

    // Prefs name
    private static final String PREFS_NAME = "velmetia_openudid_prefs";

    // Key for the Unique ID
    private static final String PREF_KEY = "openudid";

    // Invalid Mac addresses
    private static final ArrayList<String> blackList = new ArrayList<>();

    static {
        // Addresses that devices report when the real MAC is hidden or not set; any exact match is
        // treated as no id.
        blackList.add("02:00:00:00:00:00");
        blackList.add("00:02:00:00:00:00");
        blackList.add("01:23:45:67:89:ab");
        blackList.add("ff:ff:ff:ff:ff:ff");
        blackList.add("00:90:4C:11:22:33");
    }

    /**
     * Static cache; null until syncContext runs, so getOpenUDIDInContext returns null before that.
     */
    private static String _openUdid = null;


    private static void _debugLog(String message) {
        if (LOG)
            Log.d(TAG, message);
    }

    /**
     * Sync with shared file before generate a new openUDID
     */
    public static void syncContext(Context context, ExtraGenerator extraGenerator) {
        syncContext(context, extraGenerator, false);
    }

    /**
     * Sync with shared file before generate a new openUDID
     *
     * @param forceWifiGen force to generate wifi Mac address openUDID
     */
    public static void syncContext(Context context, ExtraGenerator extraGenerator, boolean forceWifiGen) {
        // Skips the preference read once an id is cached, unless a wifi-based regeneration is
        // forced.
        if (TextUtils.isEmpty(_openUdid) || forceWifiGen) {
            SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

            final String udid = sharedPrefs.getString(PREF_KEY, null);

            // A stored placeholder MAC is replaced by the extra generator's id, or else by a newly
            // generated one (nothing writes the key the extra generator reads).
            if ("02:00:00:00:00:00".equals(udid)) {
                String tmp = null;
                if (extraGenerator != null) {
                    tmp = extraGenerator.invalidOpenUDID(context);
                }
                if (TextUtils.isEmpty(tmp)) {
                    generateOpenUDIDInContext(context, false);
                    tmp = _openUdid;
                }
                if (!TextUtils.isEmpty(tmp)) {
                    _openUdid = tmp;
                    final SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putString(PREF_KEY, _openUdid);
                    editor.apply();
                }
            } else if (TextUtils.isEmpty(udid) || udid.startsWith("00:00:00:00") || inBlackList(udid)) {
                generateOpenUDIDInContext(context, forceWifiGen);

                // Stored whatever its source, so a random id stays the same on the next launch.
                if (!TextUtils.isEmpty(_openUdid)) {
                    final SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putString(PREF_KEY, _openUdid);
                    editor.apply();
                }
            } else {
                _openUdid = udid;
            }
        }
    }


    /**
     * Returns the current openUDID, with escaped colons ("\x3a") restored.
     *
     * @return The openUDID
     */
    public static String getOpenUDIDInContext() {
        if (_openUdid != null) {
            // Restores colons that were stored escaped as the literal text "\x3a", in either case.
            if (_openUdid.contains("\\x3a")) {
                return _openUdid.replace("\\x3a", ":");
            } else if (_openUdid.contains("\\x3A")) {
                return _openUdid.replace("\\x3A", ":");
            }
        }
        return _openUdid;
    }

    private static void generateOpenUDIDInContext(Context context, boolean forceWifiGen) {
        _debugLog("Generating openUDID");
        // try using Wi-Fi Mac address first
        if (forceWifiGen) {
            _openUdid = WifiIdUtil.generateWifiId(context);
            // A wifi id is kept only below Android P and only if it is not zeroed, empty-octet or
            // blacklisted.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P && !TextUtils.isEmpty(_openUdid)
                    && !_openUdid.startsWith("00:00:00:00:00")
                    && !_openUdid.startsWith(":::") && !inBlackList(_openUdid)) {
                return;
            }
            _openUdid = null;
        }
        // if this still fails, we will try using Android ID
        String aid = AndroidIdUtil.getAndroidId(context);
        // Android ID must be longer than 14 characters, not start with twelve zeros and not equal
        // the listed value.
        if (!TextUtils.isEmpty(aid) && !aid.startsWith("000000000000") && (aid.length() > 14) && !aid.equals("9774d56d682e549c")) {
            _openUdid = aid;
        } else {
            // Neither the Wi-Fi Mac address nor the Android ID is usable,
            // so fall back to a randomly generated id.
            _openUdid = null;
            // The assignment inside the log call stores the random id and logs it in one step.
            _debugLog(_openUdid = RandomIdUtil.generateRandomId());
            _debugLog("done");
        }
    }

    private static boolean inBlackList(String wfAdd) {
        if (!TextUtils.isEmpty(wfAdd)) {
            for (String b : blackList) {
                if (wfAdd.equals(b)) {
                    return true;
                }
            }
        }
        return false;
    }

}
