package com.calterio.muskmelon.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Looks at each JSON reply: when {@link #isResponseExpired} says the reply tells of an expired
 * login or token, {@link #responseExpired} handles it. The reply body stays readable for the
 * caller.
 */
public abstract class BaseExpiredInterceptor implements Interceptor {

    public abstract boolean isResponseExpired(Response response, String bodyString);

    /**
     * @return a response to use instead, or null to keep the original one
     */
    public abstract Response responseExpired(Interceptor.Chain chain, String bodyString);

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        ResponseBody body = response.body();
        MediaType contentType = body == null ? null : body.contentType();
        // A reply with no body or a non-JSON type passes through unread. Any subtype containing
        // "json" counts, such as application/json or application/problem+json.
        if (contentType == null || !contentType.subtype().contains("json")) {
            return response;
        }
        // peekBody copies the whole body into memory without consuming it, so the caller can still
        // read the original.
        String bodyString = response.peekBody(Long.MAX_VALUE).string();
        if (isResponseExpired(response, bodyString)) {
            Response replacement = responseExpired(chain, bodyString);
            if (replacement != null) {
                // The original is closed only when it is replaced. This frees its connection, and
                // the caller then owns the replacement.
                response.close();
                return replacement;
            }
        }
        return response;
    }
}
