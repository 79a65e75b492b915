/*
 * Holds the details of the most recent login: type, prefix code, account, token, name and uid.
 * Setters return the instance so calls chain, which clear uses to reset every field to the empty
 * string.
 */
package com.velmetia.video.business.login.model;

public class LastLoginInfoModel{

    public static final String LOGIN_BY_MOBILE_CODE = "MOBILE_CODE";

    private String loginType;
    private String preCode;
    private String account;
    private String token;
    private String name;
    private String uid;


    /**
     * After clear, every getter returns an empty string rather than null.
     */
    public void clear() {
        setLoginType("")
                .setPreCode("")
                .setAccount("")
                .setToken("")
                .setName("")
                .setUid("");
    }

    /**
     * This getter and the next two replace a null field with an empty string and store it, so they
     * never return null; token, name and uid return null until set.
     */
    public String getLoginType() {
        if (loginType == null) {
            loginType = "";
        }
        return loginType;
    }

    public LastLoginInfoModel setLoginType(String loginType) {
        this.loginType = loginType;
        return this;
    }

    public String getPreCode() {
        if (preCode == null) {
            preCode = "";
        }
        return preCode;
    }

    public LastLoginInfoModel setPreCode(String preCode) {
        this.preCode = preCode;
        return this;
    }

    public String getAccount() {
        if (account == null) {
            account = "";
        }
        return account;
    }

    public LastLoginInfoModel setAccount(String account) {
        this.account = account;
        return this;
    }

    public String getToken() {
        return token;
    }

    public LastLoginInfoModel setToken(String token) {
        this.token = token;
        return this;
    }

    public String getName() {
        return name;
    }

    public LastLoginInfoModel setName(String name) {
        this.name = name;
        return this;
    }

    public String getUid() {
        return uid;
    }

    public LastLoginInfoModel setUid(String uid) {
        this.uid = uid;
        return this;
    }
}
