/*
 * Reacts to token and login errors from the network layer: expired tokens, login-required cases
 * and account exceptions each open the login flow through JumpUtils.needUserLogin, provided a
 * context was given.
 */
package com.velmetia.video.net.common;

import android.content.Context;

import com.velmetia.video.jump.JumpUtils;
import com.calterio.muskmelon.fenyubiz.net.interfaces.ITokenErrorListener;

public class TokenErrorDefaultHandle implements ITokenErrorListener {
    private final Context context;

    public TokenErrorDefaultHandle(Context context) {
        this.context = context;
    }

    @Override
    public void onOauthSignatureError(int code, String msg) {

    }

    @Override
    public void onTokenExpired(int code, String msg) {
        if (context == null) {
            return;
        }
        JumpUtils.needUserLogin(context);
    }

    @Override
    public void onLoginRequire(int code, String msg) {
        if (context == null) {
            return;
        }
        JumpUtils.needUserLogin(context);
    }

    @Override
    public void onLoginAccountException(int code, String msg) {
        if (context == null) {
            return;
        }
        JumpUtils.needUserLogin(context);
    }
}
