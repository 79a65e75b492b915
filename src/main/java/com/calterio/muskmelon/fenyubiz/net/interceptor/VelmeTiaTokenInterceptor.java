/*
 * Watches response bodies for four login-related result codes and reports each one to an
 * ITokenErrorListener. isResponseExpired parses the body into CustomApiResult and flags the
 * response when its code is one of them; responseExpired then parses it again and calls the
 * listener method that matches the code. If the listener is null, nothing is reported.
 */
package com.calterio.muskmelon.fenyubiz.net.interceptor;

import com.google.gson.Gson;
import com.calterio.muskmelon.fenyubiz.net.CustomApiResult;
import com.calterio.muskmelon.fenyubiz.net.constant.CustomNetConstant.ILoginResponseCode;
import com.calterio.muskmelon.fenyubiz.net.interfaces.ITokenErrorListener;
import com.calterio.muskmelon.interceptor.BaseExpiredInterceptor;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Des: 针对token的拦截器
 */
public class VelmeTiaTokenInterceptor extends BaseExpiredInterceptor {

    /**
     * Optional; every dispatch below checks it for null.
     */
    private ITokenErrorListener tokenErrorListener;

    /**
     * 构造方法，传入token错误监听
     *
     * @param tokenErrorListener
     */
    public VelmeTiaTokenInterceptor(ITokenErrorListener tokenErrorListener) {
        this.tokenErrorListener = tokenErrorListener;
    }

    @Override
    public boolean isResponseExpired(Response response, String bodyString) {
        boolean isExpired = false;
        // Gson returns null for an empty body, which the null check turns into "not expired".
        CustomApiResult apiResult = new Gson().fromJson(bodyString, CustomApiResult.class);
        if (apiResult != null) {
            // getCode prefers rc and falls back to the base result's code when rc is 0; for
            // example rc 30003 yields 30003 and counts as expired, while 30001 does not.
            int code = apiResult.getCode();
            switch (code) {
                case ILoginResponseCode.CODE_LOGIN_REQUIRE:
                case ILoginResponseCode.CODE_NO_OAUTH_SIGNATURE:
                case ILoginResponseCode.CODE_ACCOUNT_EXCEPTION:
                case ILoginResponseCode.CODE_TOKEN_EXPIRED:
                    isExpired = true;
                    break;
                default:
                    break;
            }
        }
        return isExpired;
    }

    @Override
    public Response responseExpired(Interceptor.Chain chain, String bodyString) {
        try {
            // Parsed again here: one instance serves every request, on many threads.
            CustomApiResult apiResult = new Gson().fromJson(bodyString, CustomApiResult.class);
            // Each of the four codes maps to one listener method; any other code reaches default
            // and nothing is called.
            switch (apiResult.getCode()) {
                case ILoginResponseCode.CODE_ACCOUNT_EXCEPTION:
                    if (tokenErrorListener != null) {
                        tokenErrorListener.onLoginAccountException(apiResult.getCode(), bodyString);
                    }
                    break;
                case ILoginResponseCode.CODE_TOKEN_EXPIRED:
                    if (tokenErrorListener != null) {
                        tokenErrorListener.onTokenExpired(apiResult.getCode(), bodyString);
                    }
                    break;
                case ILoginResponseCode.CODE_LOGIN_REQUIRE:
                    if (tokenErrorListener != null) {
                        tokenErrorListener.onLoginRequire(apiResult.getCode(), bodyString);
                    }
                    break;
                case ILoginResponseCode.CODE_NO_OAUTH_SIGNATURE:
                    if (tokenErrorListener != null) {
                        tokenErrorListener.onOauthSignatureError(apiResult.getCode(), bodyString);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Any failure, such as a null result from an empty body, is only printed, so the
            // listener is simply not called.
            e.printStackTrace();
        }
        // Returns null on every path; the listener call is the only effect here.
        return null;
    }
}
