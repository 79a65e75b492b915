/*
 * Builds user agent strings by appending app, version, channel and SDK tokens to a base agent.
 * getUA starts from the JVM http.agent property. getWebUA starts from a given agent and falls back
 * to getUA when that agent is empty.
 */
package com.calterio.muskmelon.fenyubiz.global;

import android.text.TextUtils;

public class UniUA {
    public static String getUA() {
        return createUA(System.getProperty("http.agent"));
    }

    public static String getWebUA(String ua) {
        if (TextUtils.isEmpty(ua)) {
            ua = getUA();
        } else {
            ua = createUA(ua);
        }
        return ua;
    }

    /**
     * Reads CommonParamsGlobal at call time, so fields not yet set are appended as "null" (or 0
     * for AppVerCode). A null base becomes empty, so the result then starts with a space.
     */
    private static String createUA(String userAgent) {
        if (userAgent == null) {
            userAgent = "";
        }
        StringBuilder uaBuilder = new StringBuilder(userAgent);
        uaBuilder.append(" mfwappcode/");
        uaBuilder.append(CommonParamsGlobal.AppPackageName);

        uaBuilder.append(" mfwappver/");
        uaBuilder.append(CommonParamsGlobal.AppVerName);

        uaBuilder.append(" mfwversioncode/");
        uaBuilder.append(CommonParamsGlobal.AppVerCode);

        uaBuilder.append(" channel/");
        uaBuilder.append(CommonParamsGlobal.Channel);

        uaBuilder.append(" mfwjssdk/");
        uaBuilder.append("1.1");
        uaBuilder.append(" mfwappjsapi/");
        uaBuilder.append("2.9");

        uaBuilder.append(" mfwappdevver/");
        uaBuilder.append(CommonParamsGlobal.devVersion);

        return uaBuilder.toString();
    }
}
