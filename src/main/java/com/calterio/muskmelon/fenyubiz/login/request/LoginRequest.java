/*
 * Posts a phone number and verification code to the account login path and passes the parsed
 * LoginAccountModel to the caller's callback. The base class runs the call: login delegates to
 * executeRequest, which uses the method, path and parameters that the three overrides supply.
 */
package com.calterio.muskmelon.fenyubiz.login.request;

import com.calterio.muskmelon.callback.CallBack;
import com.calterio.muskmelon.fenyubiz.login.model.LoginAccountModel;
import com.calterio.muskmelon.fenyubiz.net.constant.IRequestMethod;
import com.calterio.muskmelon.fenyubiz.net.request.SimpleBodyRequest;

import io.reactivex.disposables.Disposable;

import java.util.Map;
import java.util.TreeMap;

/**
 * Des: 登陆请求类
 */
public final class LoginRequest extends SimpleBodyRequest {

    private final String phone;

    private final String code;

    public static final String PATH_FOR_LOGIN = "/account/item";

    public LoginRequest(String phone, String code) {
        this.phone = phone;
        this.code = code;
    }

    /**
     * 登陆
     */
    public Disposable login(CallBack<LoginAccountModel> callBack) {
        // The returned Disposable lets the caller cancel the pending login.
        return executeRequest(callBack);
    }

    @Override
    protected IRequestMethod requestMethod() {
        return IRequestMethod.POST;
    }

    @Override
    protected Map<String, String> addParams(TreeMap<String, String> params) {
        // Keys are the server's field names; values go out as given, with no null or format check
        // here.
        params.put("mobile", phone);
        params.put("verify_code", code);
        return params;
    }

    @Override
    protected String requestPath() {
        return PATH_FOR_LOGIN;
    }
}
