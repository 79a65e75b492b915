/*
 * Gates every LogUtils call behind one static flag, and each method returns at once while
 * ALLOW_DEBUG is false. The static block runs once when the class loads, setting the tag format
 * and method offset before any message is printed. configAllowLog is the call that sets the flag
 * and LogUtils' own switch together.
 */
package com.calterio.log;

import com.apkfuns.logutils.LogUtils;

public class MfwLog {

    /**
     * Starts false, so nothing is logged until it is turned on; assigning it directly changes only
     * this gate, while configAllowLog also updates LogUtils.
     */
    public static boolean ALLOW_DEBUG = false;

    static{
        // The method offset is 1 because every message passes through one wrapper method in this
        // class before reaching LogUtils.
        LogUtils.getLogConfig()
                .configFormatTag("%d{HH:mm:ss:SSS} %t %c{-4}")
                .configMethodOffset(1);
    }

    public static void v(String tag, String content, Object... args) {
        if(!ALLOW_DEBUG){
            return;
        }
        LogUtils.tag(tag).v(content, args);
    }


    public static void d(String tag, String content, Object... args) {
        if(!ALLOW_DEBUG){
            return;
        }
        LogUtils.tag(tag).d(content, args);
    }

    public static void d(String tag, Object content) {
        if(!ALLOW_DEBUG){
            return;
        }
        LogUtils.tag(tag).d(content);
    }

    public static void i(String tag, String content, Object... args) {
        if(!ALLOW_DEBUG){
            return;
        }
        LogUtils.tag(tag).i(content, args);
    }

    public static void e(String tag, String content, Object... args) {
        if(!ALLOW_DEBUG){
            return;
        }
        LogUtils.tag(tag).e(content, args);
    }

    /**
     * When the third argument is a Throwable, Java picks this overload over the varargs one, and
     * it passes the tag straight to LogUtils.e instead of calling tag(tag).
     */
    public static void e(String tag, String content, Throwable throwable) {
        if(!ALLOW_DEBUG){
            return;
        }
        LogUtils.e(tag,content, throwable);
    }

    public static void w(String tag, String content, Object... args) {
        if(!ALLOW_DEBUG){
            return;
        }
        LogUtils.tag(tag).w(content, args);
    }

    public static void wtf(String tag, String content, Object... args) {
        if(!ALLOW_DEBUG){
            return;
        }
        LogUtils.tag(tag).wtf(content, args);
    }

    public static void json(String tag, String content) {
        if(!ALLOW_DEBUG){
            return;
        }
        LogUtils.tag(tag).json(content);
    }

    public static void xml(String tag, String content) {
        if(!ALLOW_DEBUG){
            return;
        }
        LogUtils.tag(tag).xml(content);
    }

    /**
     * Setting both values together keeps this class's gate and LogUtils' setting from disagreeing.
     */
    public static void configAllowLog(boolean allowLog) {
        ALLOW_DEBUG = allowLog;
        LogUtils.getLogConfig()
                .configAllowLog(allowLog);
    }
}
