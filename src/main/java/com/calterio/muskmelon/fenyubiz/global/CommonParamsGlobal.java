/*
 * Holds process-wide static state: device, screen and app build details, the channel, and the
 * login session. Other code writes the public fields directly. The session fields are private and
 * are reached through accessors, which UniLogin uses to mirror what it saves to and loads from
 * preferences. Nothing here is synchronized or persisted.
 */
package com.calterio.muskmelon.fenyubiz.global;

import com.calterio.muskmelon.fenyubiz.login.model.LoginAccountModel;
import com.calterio.muskmelon.fenyubiz.util.ChannelReader;

public class CommonParamsGlobal {
    public static final float DEFAULT_DENSITY = 2.0f;
    public static final String DEVICE_TYPE = "android";
    public static final String OAUTH_VERSION = "1.0";
    public static boolean isDebug;
    /**
     * Starts at DEFAULT_DENSITY rather than zero until the real density is assigned.
     */
    public static float Density = DEFAULT_DENSITY;
    public static int DensityDPI;
    public static int timeOffset;
    public static int ScreenHeight;
    public static String AppName;
    public static String AppPackageName;
    public static int AppVerCode;
    public static String AppVerName = "0";
    public static String Channel = "UnKnown";

    public static ChannelReader.ChannelInfo channelInfo;
    public static String devVersion;
    public static String HardwareModel;
    public static String Brand;
    public static String SystemVersion;
    public static String userAgent;
    public static int ScreenWidth;
    public static String OpenUuid;
    private static String userName;
    private static String uid;
    private static boolean isLogin;
    private static LoginAccountModel loginAccount;

    public static String getUserName() {
        return userName;
    }

    public static void setUserName(String userName) {
        CommonParamsGlobal.userName = userName;
    }

    public static String getUid() {
        return uid;
    }

    public static void setUid(String uid) {
        CommonParamsGlobal.uid = uid;
    }

    public static LoginAccountModel getAccount() {
        return loginAccount;
    }

    public static void setAccountInfo(LoginAccountModel info) {
        loginAccount = info;
    }

    public static boolean isLogin() {
        return isLogin;
    }

    /**
     * Stricter than isLogin: the flag can be true while the account is still null, for example
     * after setLoginState(true) but before setAccountInfo.
     */
    public static boolean getLoginStateValid() {
        return isLogin && loginAccount != null;
    }

    public static void setLoginState(boolean isUniLogin) {
        isLogin = isUniLogin;
    }
}
