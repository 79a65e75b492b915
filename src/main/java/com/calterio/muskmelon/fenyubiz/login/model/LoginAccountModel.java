package com.calterio.muskmelon.fenyubiz.login.model;

/**
 * The logged-in account: the data of the login reply, stored as JSON in the account prefs.
 */
public class LoginAccountModel {

    /**
     * There are no setters. Values come from JSON or from update.
     */
    private String uid;

    private String token;

    private String name;

    private String phone;

    private String countryCode;

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Takes the non-null fields of other.
     */
    public void update(LoginAccountModel other) {
        if (other == null) {
            return;
        }
        // A null field in other keeps the current value, so a partial reply such as a fresh token
        // alone leaves the rest in place. This also means a field cannot be cleared through
        // update.
        if (other.uid != null) {
            uid = other.uid;
        }
        if (other.token != null) {
            token = other.token;
        }
        if (other.name != null) {
            name = other.name;
        }
        if (other.phone != null) {
            phone = other.phone;
        }
        if (other.countryCode != null) {
            countryCode = other.countryCode;
        }
    }
}
