package com.velmetia.video.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 of a string's UTF-8 bytes, on one line (NO_WRAP).
 */
public class Base64Utils {

    /**
     * A null text throws NullPointerException.
     */
    public static String encodeToString(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Input that is not Base64 gives "".
     */
    public static String decodeToString(String base64) {
        try {
            // Bad characters or padding throw IllegalArgumentException, which is caught below.
            return new String(Base64.decode(base64, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
