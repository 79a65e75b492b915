/*
 * Supplies OpenUDID's fallback id by reading a stored string from the base preferences and
 * removing a leading "open_udid=" marker if present.
 */
package com.calterio.muskmelon.fenyubiz.util.openudid;

import android.content.Context;
import android.text.TextUtils;

import com.calterio.muskmelon.fenyubiz.base.BasePreference;
import com.calterio.muskmelon.fenyubiz.base.PrefConstant;

/**
 * 从 base preference 读取已保存的 openudid
 */
public final class OpenUDIDExtraGenerator implements ExtraGenerator {

    @Override
    public String invalidOpenUDID(Context context) {
        BasePreference basePreference = new BasePreference(context, BasePreference.VELMETIA_BASE_PREFS_NAME);
        String id = basePreference.readString(PrefConstant.IOpenUdidPrefs.OPENUDID_PERFS_KEY);
        // For example, "open_udid=abc" becomes "abc". A null or empty value is returned unchanged.
        if (!TextUtils.isEmpty(id) && id.startsWith("open_udid=")) {
            id = id.replaceFirst("open_udid=", "");
        }
        return id;
    }
}
