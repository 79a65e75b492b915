package com.calterio.muskmelon.fenyubiz.util;

import android.content.Context;
import android.provider.Settings;

public class AndroidIdUtil {

    /**
     * The device's ANDROID_ID, or null when it cannot be read.
     */
    public static String getAndroidId(Context context) {
        try {
            // Any failure, such as a null context, gives null. The system value itself may also be
            // null.
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return null;
        }
    }
}
