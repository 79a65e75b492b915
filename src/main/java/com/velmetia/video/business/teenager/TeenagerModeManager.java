/*
 * Tracks whether teenager mode is on and how long videos have been watched in each usage day. It
 * keeps flags, the minute limit and a millisecond total for each day in the "teenager_mode"
 * preference store. init must run first, because every preference accessor uses the context it
 * stores. onVideoStart, onVideoTimer and onVideoStop time each playback in usingDuration and add
 * it to the day's stored total. checkLimitStatus combines a 06:00–22:00 window with the daily
 * minute limit to return one of three limit codes. The static request methods send password checks
 * and changes to the server through Muskmelon.
 */
package com.velmetia.video.business.teenager;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.velmetia.video.MainApplication;
import com.velmetia.video.business.teenager.net.TeenagerInfoModel;
import com.velmetia.video.business.teenager.net.TeenagerVerifyModel;
import com.velmetia.video.modules.VelmeTiaTeenagerModeEvent;
import com.velmetia.video.utils.sp.PrefUtil;
import com.google.gson.Gson;
import com.calterio.muskmelon.Muskmelon;
import com.calterio.muskmelon.callback.SimpleCallBack;
import com.calterio.muskmelon.request.PostRequest;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TeenagerModeManager {

    private Context context;
    /**
     * Single shared instance, created on the first getInstance call and reused afterwards.
     */
    private static TeenagerModeManager instance = null;
    private static final String PREF_NAME = "teenager_mode";
    private static final String KEY_HAS_PASSWORD = "has_password";
    private static final String KEY_IS_ENABLE = "is_enable";
    private static final String KEY_MODIFY_SIGN = "modify_sign";
    private static final String KEY_TIME_LOCK = "time_locked";
    private static final String KEY_DURATION_LOCK = "duration_lock";
    private static final String KEY_LIMIT_TIME = "limit_time";

    private static final int LIMIT_MINUTE = 40;
    private static final int NO_LIMIT = 0;
    private static final int TIME_LIMIT = 1;
    private static final int DURATION_LIMIT = 2;
    // the usage day rolls over at 06:00
    private static final long DATE_OFFSET = 6 * 60 * 60 * 1000l;


    private boolean showVerify = false;
    private boolean modeEnable = false;
    /**
     * Milliseconds watched in the current playback since startTime, not yet added to the stored
     * daily total.
     */
    private long usingDuration = 0;
    /**
     * Stored total in milliseconds for today's key, refreshed by init, saveUsingDuration and
     * checkInTime.
     */
    private long lastDuration = 0;
    /**
     * SystemClock.elapsedRealtime at playback start; 0 means no playback is being timed, which
     * onVideoTimer checks.
     */
    private long startTime = 0;

    private TeenagerModeManager() {
    }

    public static TeenagerModeManager getInstance() {
        if (instance == null) {
            instance = new TeenagerModeManager();
        }
        return instance;
    }

    /**
     * Loads the enable flag and today's stored total, then deletes stale day totals so that only
     * today's remains.
     */
    public void init(Context context) {
        this.context = context;
        this.modeEnable = readModeEnable();
        String key = getKeyToday();
        this.lastDuration = readLastDuration(key);
        clearFormerTimes(key);
    }


    private void clearFormerTimes(String today) {
        try {
            Map<String, ?> map = PrefUtil.getAll(context, PREF_NAME);
            // Day totals are stored under eight-digit keys, so only those keys can match; named
            // keys such as "is_enable" are never touched. Errors are printed and cleanup is
            // skipped.
            Pattern pattern = Pattern.compile("\\d{8}"); //yyyyMMdd
            for (String key : map.keySet()) {
                Matcher matcher = pattern.matcher(key);
                if (matcher.matches()) {
                    if (!TextUtils.equals(today, key)) {
                        PrefUtil.remove(context, PREF_NAME, key);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public static void requestModeInfo(SimpleCallBack<TeenagerInfoModel> callBack) {
        Muskmelon.get("/teenager/info").execute(callBack);
    }

    public static void requestVerifyPassword(String password, SimpleCallBack<TeenagerVerifyModel> callBack) {
        HashMap<String, String> param = new HashMap<>();
        param.put("password", password);
        PostRequest request = Muskmelon.post("/teenager/password/verify");
        request.upJson(new Gson().toJson(param)).execute(callBack);
    }

    public static void requestSetupPassword(String password, SimpleCallBack<Object> callBack) {
        requestModifyPassword(password, null, callBack);
    }

    /**
     * modify_sign is sent only when it is non-empty, so requestSetupPassword, which passes null,
     * sends a body holding only the password.
     */
    public static void requestModifyPassword(String password, String modifySign, SimpleCallBack<Object> callBack) {
        HashMap<String, String> param = new HashMap<>();
        if (!TextUtils.isEmpty(modifySign)) {
            param.put("modify_sign", modifySign);
        }
        param.put("password", password);
        PostRequest request = Muskmelon.post("/teenager/password/modify");
        request.upJson(new Gson().toJson(param)).execute(callBack);
    }


    /**
     * Resets the timing state so that a playback started before the switch is not counted, then
     * sends the enable event to the React context.
     */
    public void openMode() {
        modeEnable = true;
        saveModeEnable(true);
        usingDuration = 0;
        startTime = 0;
        VelmeTiaTeenagerModeEvent.sendEnableEvent(MainApplication.getReactContext());
    }

    /**
     * Clears the timing state in the same way as openMode, so a later saveUsingDuration adds
     * nothing stale.
     */
    public void closeMode() {
        modeEnable = false;
        saveModeEnable(false);
        usingDuration = 0;
        startTime = 0;
        VelmeTiaTeenagerModeEvent.sendDisableEvent(MainApplication.getReactContext());
    }


    public boolean isTimeLocked() {
        // Defaults to true, so the time lock is active until something clears it; checkLimitStatus
        // sets it back to true inside the allowed hours.
        return PrefUtil.getBooleanPref(context, PREF_NAME, KEY_TIME_LOCK, true);
    }

    public void setTimeLock(boolean isLocked) {
        PrefUtil.setBooleanPref(context, PREF_NAME, KEY_TIME_LOCK, isLocked);
    }

    public boolean isDurationLocked() {
        return PrefUtil.getBooleanPref(context, PREF_NAME, KEY_DURATION_LOCK, true);
    }

    public void setDurationLock(boolean isLocked) {
        PrefUtil.setBooleanPref(context, PREF_NAME, KEY_DURATION_LOCK, isLocked);
    }

    public boolean isShowVerify() {
        return showVerify;
    }

    public void setShowVerify(boolean showVerify) {
        this.showVerify = showVerify;
    }

    public int getLimitTime() {
        // Defaults to 40 minutes when no limit has been saved.
        return PrefUtil.getIntPref(context, PREF_NAME, KEY_LIMIT_TIME, LIMIT_MINUTE);
    }

    public void setLimitTime(int limitTime) {
        PrefUtil.setIntPref(context, PREF_NAME, KEY_LIMIT_TIME, limitTime);
    }

    public void saveModifySign(String sign) {
        PrefUtil.setStringPref(context, PREF_NAME, KEY_MODIFY_SIGN, sign);
    }

    public String readModifySign() {
        return PrefUtil.getStringPref(context, PREF_NAME, KEY_MODIFY_SIGN, "");
    }

    public boolean isEnable() {
        return modeEnable;
    }

    private void saveModeEnable(boolean isEnable) {
        PrefUtil.setBooleanPref(context, PREF_NAME, KEY_IS_ENABLE, isEnable);
    }

    private boolean readModeEnable() {
        return PrefUtil.getBooleanPref(context, PREF_NAME, KEY_IS_ENABLE, false);
    }


    public void saveHasPassword(boolean hasPassword) {
        PrefUtil.setBooleanPref(context, PREF_NAME, KEY_HAS_PASSWORD, hasPassword);
    }

    public boolean readHasPassword() {
        return PrefUtil.getBooleanPref(context, PREF_NAME, KEY_HAS_PASSWORD, false);
    }

    private String getKeyToday() {
        // Shifting the clock back six hours before formatting means that at 05:30 the key is still
        // the previous calendar day, and from 06:00 it becomes the new one.
        long dateTime = System.currentTimeMillis() - DATE_OFFSET;
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        cal.setTimeInMillis(dateTime);
        CharSequence today = DateFormat.format("yyyyMMdd", cal);
        return today.toString();
    }

    public long readLastDuration(String key) {
        return PrefUtil.getLongPref(context, PREF_NAME, key, 0l);
    }

    public void saveUsingDuration() {
        if (modeEnable) {
            String key = getKeyToday();
            // Rereads the stored total instead of trusting the cached lastDuration, adds this
            // playback, writes the sum back and then zeroes the session so it cannot be added
            // twice.
            lastDuration = readLastDuration(key) + usingDuration;
            PrefUtil.setLongPref(context, PREF_NAME, key, lastDuration);
            usingDuration = 0;
            startTime = 0;
        }
    }

    public void updateUsingDuration() {
        if (modeEnable) {
            long now = SystemClock.elapsedRealtime();
            // The result is the whole time since onVideoStart, not an increment, so repeated timer
            // ticks overwrite the value rather than adding to it.
            usingDuration = now - startTime;
        }
    }

    public void onVideoStart() {
        if (modeEnable) {
            usingDuration = 0;
            startTime = SystemClock.elapsedRealtime();
        }
    }

    public void onVideoTimer() {
        // startTime is nonzero only after onVideoStart ran with the mode on. Save, open and close
        // reset it, so ticks outside a timed playback do nothing.
        if (startTime > 0) {
            updateUsingDuration();
        }
    }

    public void onVideoStop() {
        if (modeEnable) {
            saveUsingDuration();
        }
    }

    /**
     * Outside 06:00–22:00 with the time lock on, returns TIME_LIMIT. Inside the window, a cleared
     * time lock is set back to true. Under the minute limit, a cleared duration lock is set back
     * to true and NO_LIMIT is returned. Otherwise the result is DURATION_LIMIT if the duration
     * lock is on. For example, at 23:00 with the time lock off, 50 minutes watched, a 40-minute
     * limit and the duration lock on, the result is DURATION_LIMIT.
     */
    public int checkLimitStatus() {
        if (!modeEnable) {
            return NO_LIMIT;
        }
        boolean isValidTime = checkValidTime();
        boolean isInTime = checkInTime();
        boolean isTimeLocked = isTimeLocked();
        boolean isDurationLocked = isDurationLocked();
        if (!isValidTime) {
            if (isTimeLocked) {
                return TIME_LIMIT;
            }
        } else if (!isTimeLocked) {
            setTimeLock(true);
        }
        if (isInTime) {
            if (!isDurationLocked) {
                setDurationLock(true);
            }
            return NO_LIMIT;
        }
        return isDurationLocked ? DURATION_LIMIT : NO_LIMIT;
    }

    public boolean isUsingAvailable() {
        int limit = checkLimitStatus();
        return limit == NO_LIMIT;
    }

    public boolean isDurationLimit() {
        int limit = checkLimitStatus();
        return limit == DURATION_LIMIT;
    }

    public boolean checkValidTime() {
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        // Hours 6 through 21 are allowed; from 22:00 until 05:59 the time falls outside the
        // window.
        boolean isValidTime = hour >= 6 && hour < 22;
        return isValidTime;
    }

    public boolean checkInTime() {
        String key = getKeyToday();
        lastDuration = readLastDuration(key);
        // Integer division truncates, so 39 min 59 s counts as 39 minutes and is still under a
        // 40-minute limit. Assigning lastDuration here also refreshes the value that
        // formatUsingTime reads.
        long minute = (lastDuration + usingDuration) / 1000 / 60;
        boolean isDurationIn = minute < getLimitTime();
        return isDurationIn;
    }


    public String formatUsingTime() {
        // For example, 125000 ms gives 125 s, so the result is "2分钟5秒". Exactly 120 s gives "2分钟",
        // and 0 ms gives an empty string.
        long allSecond = (lastDuration + usingDuration) / 1000;
        long minute = allSecond / 60;
        long second = allSecond - minute * 60;
        StringBuilder sb = new StringBuilder();
        if (minute != 0) {
            sb.append(minute).append("分钟");
        }
        if (second != 0) {
            sb.append(second).append("秒");
        }
        return sb.toString();
    }

}
