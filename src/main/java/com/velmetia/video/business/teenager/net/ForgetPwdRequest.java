/*
 * Fetches the teenager-mode forgotten-password code with a GET to a fixed path, using
 * SimpleBodyRequest, which reads the request method, extra parameters and path from the three
 * overridden hooks. fetchForgetPwdCode starts the call, and the result reaches the callback as
 * ForgetPwdInfo, whose code is filled from the JSON key revoke_key.
 */
package com.velmetia.video.business.teenager.net;

import com.google.gson.annotations.SerializedName;
import com.calterio.muskmelon.callback.CallBack;
import com.calterio.muskmelon.fenyubiz.net.constant.IRequestMethod;
import com.calterio.muskmelon.fenyubiz.net.request.SimpleBodyRequest;

import io.reactivex.disposables.Disposable;

import java.util.Map;
import java.util.TreeMap;

public class ForgetPwdRequest extends SimpleBodyRequest {

    private static final String PATH_FORGET_PWD_CODE = "/teenager/password/forget";

    @Override
    protected IRequestMethod requestMethod() {
        return IRequestMethod.GET;
    }

    @Override
    protected Map<String, String> addParams(TreeMap<String, String> baseParams) {
        return null;
    }

    @Override
    protected String requestPath() {
        return PATH_FORGET_PWD_CODE;
    }

    public Disposable fetchForgetPwdCode(CallBack<ForgetPwdInfo> callBack) {
        // The returned Disposable lets the caller cancel the pending request.
        return executeRequest(callBack);
    }

    public class ForgetPwdInfo {
        @SerializedName("revoke_key")
        private String code;

        public String getCode() {
            return code;
        }

        public ForgetPwdInfo setCode(String code) {
            this.code = code;
            return this;
        }
    }
}
