/*
 * Handles the result of a logout request: on success it calls LoginHelper.doLogoutSuccess with the
 * stored context, skipping the call when that context is null, and it does nothing on error.
 */
package com.velmetia.video.net.common;

import android.content.Context;

import com.velmetia.video.business.login.LoginHelper;
import com.calterio.muskmelon.callback.SimpleCallBack;
import com.calterio.muskmelon.exception.ApiException;

public class LogoutDefaultHandle extends SimpleCallBack<Object> {
    private Context context;

    public LogoutDefaultHandle(Context context) {
        this.context = context;
    }

    @Override
    public void onSuccess(Object o) {
        if (context == null) {
            return;
        }
        LoginHelper.doLogoutSuccess(context);
    }

    @Override
    public void onError(ApiException e) {

    }
}
