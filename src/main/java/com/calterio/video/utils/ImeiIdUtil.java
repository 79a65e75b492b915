/*
 * Reads a hardware device identifier on devices below Android P and returns null when it cannot.
 * On Android O and later it asks for the IMEI and falls back to the MEID; earlier versions use
 * getDeviceId. Without a TelephonyManager and the READ_PHONE_STATE permission nothing is read, so
 * the id stays empty and the result is null.
 */
package com.calterio.video.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

public class ImeiIdUtil {

    public static String generateImeiId(Context context) {
        // On Android P and later the method returns null at once, without touching the telephony
        // service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return null;
        }
        String imeiId = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = "";
            if (telephonyManager != null
                    && ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    deviceId = telephonyManager.getImei();
                    if (TextUtils.isEmpty(deviceId)) {
                        deviceId = telephonyManager.getMeid();
                    }
                } else {
                    deviceId = telephonyManager.getDeviceId();
                }
            }
            // Ids starting with "000" are treated as invalid
            if (!TextUtils.isEmpty(deviceId) && !deviceId.substring(0, 3).equals("000")) {
                imeiId = deviceId;
            }
        } catch (Exception e) {
            // Device id not readable; fall back to null
        }
        return imeiId;
    }
}
