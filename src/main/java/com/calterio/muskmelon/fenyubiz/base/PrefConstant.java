package com.calterio.muskmelon.fenyubiz.base;

/**
 * Names of SharedPreferences files and keys; DEFAULT_PREFERENCE_VELMETIA_NAME holds the same value as
 * BasePreference's default file name.
 */
public class PrefConstant {

    public static final String DEFAULT_PREFERENCE_VELMETIA_NAME = "velmetia_default_preference";

    public interface IOpenUdidPrefs {
        String OPENUDID_PREFS_NAME = "velmetia_openudid_prefs";
        String OPENUDID_PERFS_KEY = "velmetia_openudid_key";
    }

    public interface ILoginAccountPrefs {
        String LOGIN_ACCOUNT_PREFS = "login_account_prefs";
    }

    public interface ISwitchDomainPrefs {
        String SWITCH_DOMAIN_NAME = "velmetia_switch_domain_name";
        String SWITCH_DOMAIN_KEY = "velmetia_switch_domain_key";
    }

}
