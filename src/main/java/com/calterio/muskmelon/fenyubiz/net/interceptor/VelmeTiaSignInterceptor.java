/*
 * Adds a millisecond timestamp and an HMAC-SHA1 signature to each request's parameters, each step
 * switched on by an inherited flag.
 */
package com.calterio.muskmelon.fenyubiz.net.interceptor;

import com.calterio.muskmelon.fenyubiz.base.CommonKey.IHttpBaseParamsKey;
import com.calterio.muskmelon.fenyubiz.login.security.SecurityTools;
import com.calterio.muskmelon.fenyubiz.login.security.Token;
import com.calterio.muskmelon.interceptor.BaseDynamicInterceptor;

import java.util.TreeMap;

import okhttp3.Request;

/**
 * Des: 签名拦截器
 */
public class VelmeTiaSignInterceptor extends BaseDynamicInterceptor<VelmeTiaSignInterceptor> {

    @Override
    public TreeMap<String, String> dynamic(Request request, TreeMap<String, String> params) {
        if (isTimeStamp()) {
            // The timestamp goes in before signing so that the signature covers it.
            long timeStamp = System.currentTimeMillis();
            params.put(IHttpBaseParamsKey.HTTP_BASE_PARAM_OAUTH_TIMESTAMP, String.valueOf(timeStamp));
        }
        if (isSign()) {
            // Signs the URL without its query string together with the current parameters and
            // Token's secret; SecurityTools also removes any oauth_signature already in params.
            String signature = SecurityTools.getOauthSignature(request.method(), request.url().url(), params, Token.getTokenSecret());
            params.put(IHttpBaseParamsKey.HTTP_BASE_PARAM_OAUTH_SIGNATURE, signature);
        }
        return params;
    }
}
