/*
 * Server result codes that VelmeTiaTokenInterceptor compares with CustomApiResult.getCode();
 * there, all but CODE_PHONE_NUMBER_EXCEPTION count as expired.
 */
package com.calterio.muskmelon.fenyubiz.net.constant;

public class CustomNetConstant {

    public interface ILoginResponseCode {
        int CODE_LOGIN_REQUIRE = 90001;
        int CODE_NO_OAUTH_SIGNATURE = 90002;
        int CODE_PHONE_NUMBER_EXCEPTION = 30001;
        int CODE_ACCOUNT_EXCEPTION = 30002;
        int CODE_TOKEN_EXPIRED = 30003;
    }
}
