/*
 * Posts to the logout path only while CommonGlobal reports a signed-in user, adding no
 * logout-specific parameters of its own.
 */
package com.calterio.muskmelon.fenyubiz.login.request;

import com.calterio.muskmelon.callback.CallBack;
import com.calterio.muskmelon.fenyubiz.global.CommonGlobal;
import com.calterio.muskmelon.fenyubiz.net.constant.IRequestMethod;
import com.calterio.muskmelon.fenyubiz.net.request.SimpleBodyRequest;

import java.util.Map;
import java.util.TreeMap;

/**
 * Des: 退出登录
 */
public final class LogoutRequest extends SimpleBodyRequest {

    public static final String PATH_LOGOUT_ACCOUNT = "/account/logout";

    public void logout(CallBack<Object> callBack) {
        // When not signed in, no request is made and the callback is never called, so callers must
        // not wait on it.
        if (!CommonGlobal.isLogin()) {
            return;
        }
        // The Disposable is dropped, so the caller has no handle to cancel this call.
        executeRequest(callBack);
    }

    @Override
    protected IRequestMethod requestMethod() {
        return IRequestMethod.POST;
    }

    @Override
    protected Map<String, String> addParams(TreeMap<String, String> params) {
        return null;
    }

    @Override
    protected String requestPath() {
        return PATH_LOGOUT_ACCOUNT;
    }
}
