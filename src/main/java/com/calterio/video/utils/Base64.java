package com.calterio.video.utils;

/**
 * Standard Base64 (with padding, without line breaks) for the signatures StringUtils makes.
 */
public class Base64 {

    /**
     * NO_WRAP keeps the output on one line; the padding stays.
     */
    public static byte[] encode(byte[] data) {
        return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
    }
}
