package com.calterio.muskmelon.fenyubiz.net.interfaces;

/**
 * Told by the token interceptor of a reply with a login or token error code; msg is the whole
 * reply body.
 */
public interface ITokenErrorListener {

    /**
     * Each method handles one kind of error. code is the reply's error code.
     */
    void onOauthSignatureError(int code, String msg);

    void onTokenExpired(int code, String msg);

    void onLoginRequire(int code, String msg);

    void onLoginAccountException(int code, String msg);
}
