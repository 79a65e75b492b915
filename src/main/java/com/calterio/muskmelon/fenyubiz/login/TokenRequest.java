/*
 * Asks the server for a fresh token using the current one and stores the result as the session
 * token. Nothing is sent when no token is held. The old token goes as the "token" query parameter.
 * If a listener is given, a token interceptor built from it is added to the request. On success
 * UniLogin.saveTokenSecret updates both the in-memory token and the stored copy; errors are only
 * logged.
 */
package com.calterio.muskmelon.fenyubiz.login;

import android.text.TextUtils;
import android.util.Log;

import com.calterio.muskmelon.Muskmelon;
import com.calterio.muskmelon.callback.CallBackProxy;
import com.calterio.muskmelon.callback.SimpleCallBack;
import com.calterio.muskmelon.exception.ApiException;
import com.calterio.muskmelon.fenyubiz.login.model.TokenRefreshResult;
import com.calterio.muskmelon.fenyubiz.login.security.Token;
import com.calterio.muskmelon.fenyubiz.net.CustomApiResult;
import com.calterio.muskmelon.fenyubiz.net.interceptor.VelmeTiaTokenInterceptor;
import com.calterio.muskmelon.fenyubiz.net.interfaces.ITokenErrorListener;
import com.calterio.muskmelon.request.GetRequest;

public class TokenRequest {

    public static final String PATH_FOR_REFRESH_TOKEN = "/account/refreshToken";

    public static void getRefreshToken(ITokenErrorListener iTokenErrorListener) {
        if (!TextUtils.isEmpty(Token.getOauthToken())) {
            // accessToken is turned off for this request, and the current token is passed
            // explicitly as a parameter instead.
            GetRequest getRequest = Muskmelon.get(PATH_FOR_REFRESH_TOKEN)
                    .accessToken(false)
                    .params("token", Token.getOauthToken());
            if (iTokenErrorListener != null) {
                getRequest.addInterceptor(new VelmeTiaTokenInterceptor(iTokenErrorListener));
            }
            getRequest.execute(new CallBackProxy<CustomApiResult<TokenRefreshResult>, TokenRefreshResult>(new SimpleCallBack<TokenRefreshResult>() {
                @Override
                public void onError(ApiException e) {
                    Log.e("getRefreshToken: ", e.getMessage());
                }

                @Override
                public void onSuccess(TokenRefreshResult refreshToken) {
                    // saveTokenSecret ignores an empty token, so a success with no token leaves
                    // the old one in place.
                    UniLogin.saveTokenSecret(refreshToken.getToken());
                }
            }) {
            });
        }
    }
}
