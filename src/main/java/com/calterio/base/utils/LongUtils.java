/*
 * Parses strings into long without throwing, substituting a fallback for unparsable input.
 */
package com.calterio.base.utils;

public class LongUtils {
    public static long parseLong(String str) {
        try {
            return Long.parseLong(str);
        } catch (NumberFormatException e) {
            // On failure, including a null string, returns Integer.MAX_VALUE (2147483647) widened
            // to long.
            return Integer.MAX_VALUE;
        }
    }

    public static long parseLong(String str, long defValue) {
        try {
            return Long.parseLong(str);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }
}
