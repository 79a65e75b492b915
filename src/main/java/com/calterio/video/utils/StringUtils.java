/*
 * Stateless string helpers for validation, number and time formatting, URL encoding, hashing and
 * escape decoding. The local isEmpty treats blank text as empty, and it backs upperCaseFirst,
 * null2Empty and the phone checks. Other methods use TextUtils.isEmpty, which does not treat blank
 * text as empty.
 */
package com.calterio.video.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class StringUtils {
    public static final String CHINESE_AREA_CODE = "86";

    public static String upperCaseFirst(String oldString) {
        if (isEmpty(oldString)) {
            return oldString;
        }
        char[] charArray = oldString.toCharArray();
        // Subtracting ' ' (32) turns a lowercase ASCII letter into uppercase, so 'a' (97) becomes
        // 'A' (65). Any other first character is left as it is.
        if (charArray[0] >= 'a' && charArray[0] <= 'z') {
            charArray[0] = (char) (charArray[0] - ' ');
        }
        return new String(charArray);
    }

    public static boolean isLetterAlone(String str) {
        if (str == null || str.length() != 1) {
            return false;
        }
        char c = str.charAt(0);
        return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
    }

    public static boolean isChineseAreaPhone(String zoneCode) {
        return CHINESE_AREA_CODE.equals(zoneCode) || "+86".equals(zoneCode) || "0086".equals(zoneCode);
    }

    public static boolean isPhone(CharSequence str) {
        if (isEmpty(str)) {
            return false;
        }
        // Accepts either 11 digits starting with 1, or a leading 0 or + followed by one or more
        // digits; spaces or dashes make the match fail.
        return Pattern.compile("^(1\\d{10}|[0\\+]\\d+)$").matcher(str).matches();
    }

    public static boolean isVerifyPhone(String zoneCode, CharSequence str) {
        // A non-blank zone code that is not one of the "86" forms only needs more than four
        // characters in the number. A blank or Chinese zone code is checked against the isPhone
        // pattern.
        return (!isEmpty(zoneCode) && !isChineseAreaPhone(zoneCode)) ? !isEmpty(zoneCode) && str.length() > 4 : isPhone(str);
    }

    public static String getRealPhone(String zoneCode, String phoneNum) {
        if (isEmpty(phoneNum)) {
            return "";
        }
        // Strips '+' and '-' from the zone code, after first reducing "+00" to "00". For example,
        // "+44" with "12 34" gives "44:1234", and a blank zone code gives ":1234".
        String str = "" + (TextUtils.isEmpty(zoneCode) ? "" : zoneCode.replace("+00", "00").replace("+", "").replace("-", ""));
        return str + ":" + phoneNum.replace(" ", "");
    }

    public static String null2Empty(String content) {
        return isEmpty(content) ? "" : content;
    }

    /**
     * Unlike TextUtils.isEmpty, this also treats text made only of spaces, tabs, carriage returns
     * and line feeds as empty, so "  \n" counts as empty here.
     */
    public static boolean isEmpty(CharSequence str) {
        if (str == null || "".equals(str)) {
            return true;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
                return false;
            }
        }
        return true;
    }

    public static boolean isEmail(String s) {
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        return Pattern.compile("^[_a-z0-9A-Z-]+(\\.[_a-z0-9A-Z-]+)*@[a-z0-9A-Z-]+(\\.[a-z0-9A-Z-]+)*$").matcher(s).matches();
    }

    /**
     * The hex result is lowercase because it comes from BigInteger.toString(16); a null input
     * returns null.
     */
    public static String md5(String str) {
        if (str != null) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                messageDigest.update(str.getBytes("UTF-8"));
                // BigInteger drops leading zeros; they are put back to the full 32 hex digits. On
                // failure the input is returned unchanged.
                str = new BigInteger(1, messageDigest.digest()).toString(16);
                while (str.length() < 32) {
                    str = "0" + str;
                }
                return str;
            } catch (Throwable e) {
                e.printStackTrace();
                return str;
            }
        }
        return str;
    }

    public static String encodeUrl(String str) {
        String encoded = "";
        if (str == null) {
            return "";
        }
        try {
            encoded = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException unused) {
        }
        StringBuffer stringBuffer = new StringBuffer(encoded.length());
        int i = 0;
        while (i < encoded.length()) {
            char c = encoded.charAt(i);
            // URLEncoder writes a space as '+', which becomes %20 here; '*' becomes %2A and %7E
            // turns back into '~'. So "a b*~" is encoded as "a+b*%7E" and then rewritten to
            // "a%20b%2A~".
            if (c == '*') {
                stringBuffer.append("%2A");
            } else if (c == '+') {
                stringBuffer.append("%20");
            } else {
                if (c == '%') {
                    int firstDigit = i + 1;
                    if (firstDigit < encoded.length() && encoded.charAt(firstDigit) == '7') {
                        int secondDigit = i + 2;
                        // URLEncoder always writes two hex digits after '%', so reading i+2 stays
                        // in range.
                        if (encoded.charAt(secondDigit) == 'E') {
                            // "%7E" is written back as '~'
                            stringBuffer.append('~');
                            i = secondDigit + 1;
                            continue;
                        }
                    }
                }
                stringBuffer.append(c);
            }
            i++;
        }
        return stringBuffer.toString();
    }

    /**
     * Joins the entries as key=value pairs separated by '&', URL-encoding both key and value; a
     * null value is written as an empty string. Pair order follows the HashMap's iteration order.
     */
    public static String encodeUrl(HashMap<String, String> param) {
        if (param == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : param.entrySet()) {
            if (first) {
                first = false;
            } else if (TextUtils.isEmpty(entry.getKey())) {
                continue;
            } else {
                sb.append("&");
            }
            String key = entry.getKey();
            String value = entry.getValue();
            if (value == null) {
                value = "";
            }
            try {
                sb.append(URLEncoder.encode(key, "UTF-8"));
                sb.append("=");
                sb.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException unused) {
            }
        }
        return sb.toString();
    }

    public static boolean isContainChinese(String str) {
        if (str == null || str.trim().length() <= 0) {
            return false;
        }
        int length = str.length();
        for (int i = 0; i < length; i++) {
            char c = str.charAt(i);
            if (c >= 19968 && c <= 40891) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEnglish(String str) {
        return !TextUtils.isEmpty(str) && str.matches("^[A-Za-z]+$");
    }

    /**
     * Any exception, including one from a null key or value, leaves the result as the empty
     * string.
     */
    public static String hmacSha1(String encryptionKey, String value) {
        String result = "";
        try {
            byte[] bytes = encryptionKey.getBytes("UTF-8");
            SecretKeySpec secretKeySpec = new SecretKeySpec(bytes, "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(secretKeySpec);
            byte[] hash = mac.doFinal(value.getBytes("UTF-8"));
            result = new String(Base64.encode(hash), "UTF-8");
        } catch (Exception unused) {
        }
        return result;
    }

    public static String convert(String utfString) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (true) {
            int escapeIndex = utfString.indexOf("\\u", i);
            if (escapeIndex == -1) {
                break;
            }
            sb.append(utfString.substring(i, escapeIndex));
            // The escape is decoded only when index escapeIndex+5 exists, which means all four hex
            // digits are present.
            if (escapeIndex + 5 < utfString.length()) {
                i = escapeIndex + 6;
                sb.append((char) Integer.parseInt(utfString.substring(escapeIndex + 2, i), 16));
            } else {
                // Truncated escape at the end is kept as-is
                i = escapeIndex;
                break;
            }
        }
        sb.append(utfString.substring(i));
        return sb.toString();
    }

    public static String stringForTime(long timeMs) {
        // For example, 3725000 ms is 3725 s, which is 1 hour, 2 minutes and 5 seconds, giving
        // "1:02:05". Under an hour the hour part is dropped, as in "02:05".
        long totalSeconds = timeMs / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        String minuteString = minutes > 9 ? minutes + "" : "0" + minutes;
        String secondString = seconds > 9 ? seconds + "" : "0" + seconds;
        if (hours > 0) {
            return hours + ":" + minuteString + ":" + secondString;
        }
        return minuteString + ":" + secondString;
    }

    public static String stringForCommentNum(int commentNum) {
        // Keeps one truncated decimal of the ten-thousands: 12345 gives "1.2w", and 20500 gives
        // "2w" because its thousands digit is 0.
        if (commentNum >= 10000) {
            int decimal = (commentNum % 10000) / 1000;
            int intNum = commentNum / 10000;
            if (decimal > 0) {
                return intNum + "." + decimal + "w";
            }
            return intNum + "w";
        }
        return String.valueOf(commentNum);
    }

    /**
     * Uses the same "w" form from 10000 up and a "k" form with one truncated decimal for 1000 to
     * 9999, so 1500 gives "1.5k". Values from 1 to 999 are returned as plain numbers, and zero or
     * negatives give "".
     */
    public static String stringForNum(int num) {
        if (num >= 10000) {
            int decimal = (num % 10000) / 1000;
            int intNum = num / 10000;
            if (decimal > 0) {
                return intNum + "." + decimal + "w";
            }
            return intNum + "w";
        } else if (num >= 1000 && num <= 9999) {
            int decimal = (num % 1000) / 100;
            int intNum = num / 1000;
            if (decimal > 0) {
                return intNum + "." + decimal + "k";
            }
            return intNum + "k";
        } else if (num <= 0 || num > 999) {
            return "";
        } else {
            return "" + num;
        }
    }

    public static String stringThreeFigures(int num) {
        // The top form is capped at "9w+": 54321 gives "5w+" and 123456 gives "9w+". 2500 gives
        // "2k+", and zero or negatives give "".
        if (num >= 10000) {
            int intNum = num / 10000;
            if (intNum > 9) {
                return "9w+";
            }
            return intNum + "w+";
        } else if (num >= 1000 && num <= 9999) {
            return (num / 1000) + "k+";
        } else {
            if (num <= 0 || num > 999) {
                return "";
            }
            return "" + num;
        }
    }

    public static String stringArrayToString(String[] strArray) {
        if (strArray == null || strArray.length == 0) {
            // Null or empty input gives null, not "". Elements are joined with commas, and a null
            // element is written as "null".
            return null;
        }
        StringBuilder sb = new StringBuilder(strArray[0]);
        int len = strArray.length;
        if (len > 1) {
            for (int i = 1; i < len; i++) {
                sb.append("," + strArray[i]);
            }
        }
        return sb.toString();
    }

    public static String numberFormat(int num) {
        if (num > 999) {
            // Any value above 999 is shown as "999＋" with a full-width plus sign.
            return "999＋";
        }
        return String.valueOf(num);
    }

    public static String bigNumberFormat(int num) {
        if (num < 100000) {
            return String.valueOf(num);
        }
        // From 100000 up, the value is divided by 10000 and rounded to one decimal by
        // String.format in the default locale, so 123456 gives "12.3w".
        return String.format("%.1fw", num / 10000.0f);
    }

    public static boolean isLocalUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("file") || url.startsWith("/") || url.startsWith("content://"));
    }

    public static String removeBR(String str) {
        return str.replace("<br />", "");
    }

    public static String percentFormat(float val) {
        // The value is scaled and then cast to int, so the fraction is truncated: 0.456 gives
        // "45%".
        return ((int) (val * 100.0f)) + "%";
    }

    public static String safeSubString(String string, int end) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        // end must not be negative; a string of at most end characters is returned whole.
        return string.length() <= end ? string : string.substring(0, end);
    }
}
