/*
 * Stores which API base address is in use in a private preferences file and flips it between the
 * online and test addresses. getCurrentDomain reads the stored value and falls back to the online
 * address. updateCurrentDomain toggles the value and returns a label for the new choice.
 */
package com.calterio.muskmelon.fenyubiz.domain;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calterio.muskmelon.fenyubiz.base.PrefConstant;

public class DomainHelper implements PrefConstant.ISwitchDomainPrefs {

    public static String getCurrentDomain(Context context) {
        if (context == null) {
            return DomainBase.DEFAULT_ONLINE_DOMAIN_API;
        }

        SharedPreferences preferences = context.getSharedPreferences(
                SWITCH_DOMAIN_NAME, Context.MODE_PRIVATE);

        return preferences.getString(SWITCH_DOMAIN_KEY, DomainBase.DEFAULT_ONLINE_DOMAIN_API);
    }

    /**
     * A null context returns an empty string, not a label.
     */
    public static String updateCurrentDomain(Context context) {
        if (context == null) {
            return "";
        }
        String domain = getCurrentDomain(context);
        SharedPreferences.Editor edit = context.getSharedPreferences(
                SWITCH_DOMAIN_NAME, Context.MODE_PRIVATE).edit();
        // Any stored value other than the online address, including an unknown one, flips to
        // online.
        String domainTo = domain.equals(DomainBase.DEFAULT_ONLINE_DOMAIN_API) ? DomainBase.DEFAULT_DEBUG_MOCK_DOMAIN_API : DomainBase.DEFAULT_ONLINE_DOMAIN_API;
        edit.putString(SWITCH_DOMAIN_KEY, domainTo);
        edit.apply();

        // The label is computed from domainTo rather than read back from preferences after apply.
        return getCurrentDomainDesc(domainTo);
    }

    public static String getCurrentDomainDesc(String apiDomainName) {
        if (TextUtils.isEmpty(apiDomainName)) {
            return "无效环境";
        }
        // Only an exact match with the online address gives the online label; every other
        // non-empty string gives the test label.
        return apiDomainName.equals(DomainBase.DEFAULT_ONLINE_DOMAIN_API) ? "正式环境" : "测试环境";
    }
}
