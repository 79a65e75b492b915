/*
 * Adds the stored OAuth token as the Authorization header when the inherited access-token flag is
 * on.
 */
package com.calterio.muskmelon.fenyubiz.net.interceptor;

import android.text.TextUtils;

import com.calterio.muskmelon.fenyubiz.login.security.Token;
import com.calterio.muskmelon.interceptor.HeadersInterceptor;

import java.util.LinkedHashMap;

public class VelmeTiaHeaderInterceptor extends HeadersInterceptor<VelmeTiaHeaderInterceptor> {

    @Override
    public LinkedHashMap<String, String> dynamicHeaders(LinkedHashMap<String, String> headers) {
        if (isHeaderAccessToken()) {
            String token = Token.getOauthToken();
            // An empty or absent token leaves the headers unchanged rather than sending a blank
            // Authorization value.
            if (!TextUtils.isEmpty(token)) {
                headers.put("Authorization", token);
            }
        }
        return headers;
    }

}
