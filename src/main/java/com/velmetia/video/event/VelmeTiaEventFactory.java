/*
 * Builds the basic header attached to each event: the event code, device brand, user agent, time,
 * a fresh event id, the current launch id and the app package, plus uid and user name when they
 * are set. It then passes the sorted map to VelmeTiaBaseParamsHelper and returns that helper's
 * result.
 */
package com.velmetia.video.event;

import android.os.Build;
import android.text.TextUtils;

import com.calterio.muskmelon.fenyubiz.base.VelmeTiaBaseParamsHelper;
import com.calterio.muskmelon.fenyubiz.global.CommonParamsGlobal;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class VelmeTiaEventFactory {

    private static final String EVENT_CODE = "event_code";
    private static final String BRAND = "brand";
    private static final String USER_AGENT = "user_agent";
    private static final String EVENT_TIME = "event_time";
    private static final String EVENT_GUID = "event_guid";
    private static final String LAUNCH_GUID = "launch_guid";
    private static final String UID = "uid";
    private static final String UNAME= "uname";
    private static final String MFW_APP_CODE = "mfwappcode";

    static Map<String, String> getBasicMap(String eventCode) {
        // TreeMap keeps the keys in alphabetical order, so the map handed on iterates sorted.
        TreeMap<String, String> map = new TreeMap<>();
        map.put(EVENT_CODE, eventCode);
        map.put(BRAND, Build.BRAND);
        map.put(USER_AGENT, CommonParamsGlobal.userAgent);
        // Seconds with three decimals, e.g. 1700000000123 ms becomes "1700000000.123", whatever the
        // device's locale.
        map.put(EVENT_TIME, String.format(Locale.US, "%.3f", (double) System.currentTimeMillis() / 1000));
        // A new UUID on every call gives each event its own id, while launch_guid groups the
        // events of one launch.
        map.put(EVENT_GUID, UUID.randomUUID().toString());
        map.put(LAUNCH_GUID, VelmeTiaClickAgent.getLaunchGuid());
        map.put(MFW_APP_CODE, CommonParamsGlobal.AppPackageName);
        // An empty or null uid or user name leaves the key out instead of sending an empty value.
        if (!TextUtils.isEmpty(CommonParamsGlobal.getUid())) {
            map.put(UID, CommonParamsGlobal.getUid());
        }
        if (!TextUtils.isEmpty(CommonParamsGlobal.getUserName())) {
            map.put(UNAME, CommonParamsGlobal.getUserName());
        }
        return VelmeTiaBaseParamsHelper.getInstance().obtainAllBaseParams(map);
    }
}
