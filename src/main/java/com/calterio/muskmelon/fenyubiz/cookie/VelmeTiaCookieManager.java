/*
 * Cookie manager for this module that only passes the context to BaseCookieManager and adds no
 * behaviour of its own.
 */
package com.calterio.muskmelon.fenyubiz.cookie;

import android.content.Context;

import com.calterio.muskmelon.cookie.BaseCookieManager;

public class VelmeTiaCookieManager extends BaseCookieManager {
    public VelmeTiaCookieManager(Context context) {
        super(context);
    }
}
