/*
 * Requests a verification code by POSTing a phone number to the verify-code path; the base class
 * runs the call from the overrides, and getVerifyCode returns its Disposable for cancelling.
 */
package com.calterio.muskmelon.fenyubiz.login.request;

import com.calterio.muskmelon.callback.CallBack;
import com.calterio.muskmelon.fenyubiz.net.constant.IRequestMethod;
import com.calterio.muskmelon.fenyubiz.net.request.SimpleBodyRequest;

import io.reactivex.disposables.Disposable;

import java.util.Map;
import java.util.TreeMap;

/**
 * Des: 用于获取验证码
 */
public final class VerifyCodeRequest extends SimpleBodyRequest {

    private final String phone;

    private static final String PATH_FOR_VERIFY_CODE = "/account/verifycode";

    public VerifyCodeRequest(String phone) {
        this.phone = phone;
    }

    /**
     * 获取验证码
     */
    public Disposable getVerifyCode(CallBack<Object> callBack) {
        return executeRequest(callBack);
    }

    @Override
    protected IRequestMethod requestMethod() {
        return IRequestMethod.POST;
    }

    @Override
    protected Map<String, String> addParams(TreeMap<String, String> params) {
        // Same "mobile" key that LoginRequest sends.
        params.put("mobile", phone);
        return params;
    }

    @Override
    protected String requestPath() {
        return PATH_FOR_VERIFY_CODE;
    }

}
