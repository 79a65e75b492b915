/*
 * Plain holder for a signed-in user's name, display phone, country code and uid, and the type
 * UserInfoRequest passes to its callback. Each setter returns this, so calls chain, as in new
 * LoginUserInfo().setName(n).setUid(u).
 */
package com.calterio.muskmelon.fenyubiz.login.model;

public class LoginUserInfo {

    private String name;

    private String showPhone;

    private String countryCode;

    private String uid;

    public String getName() {
        return name;
    }

    public LoginUserInfo setName(String name) {
        this.name = name;
        return this;
    }

    public String getShowPhone() {
        return showPhone;
    }

    public LoginUserInfo setShowPhone(String showPhone) {
        this.showPhone = showPhone;
        return this;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public LoginUserInfo setCountryCode(String countryCode) {
        this.countryCode = countryCode;
        return this;
    }

    public String getUid() {
        return uid;
    }

    public LoginUserInfo setUid(String uid) {
        this.uid = uid;
        return this;
    }
}
