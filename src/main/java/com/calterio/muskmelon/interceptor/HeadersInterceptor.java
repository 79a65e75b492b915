package com.calterio.muskmelon.interceptor;

import com.calterio.muskmelon.request.base.RequestFlags;

import java.io.IOException;
import java.util.LinkedHashMap;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Lets a subclass rewrite each request's headers in {@link #dynamicHeaders}.
 */
public abstract class HeadersInterceptor<R extends HeadersInterceptor<R>> implements Interceptor {

    /**
     * The flags of the request being intercepted on this thread, read by isHeaderAccessToken.
     */
    private final ThreadLocal<RequestFlags> currentFlags = new ThreadLocal<>();

    /**
     * @param headers the request's headers; the returned map becomes its headers
     */
    public abstract LinkedHashMap<String, String> dynamicHeaders(LinkedHashMap<String, String> headers);

    /**
     * Whether the current request wants the access token (its accessToken flag).
     */
    public boolean isHeaderAccessToken() {
        // Outside dynamicHeaders there are no flags, and that counts as wanting the token.
        RequestFlags flags = currentFlags.get();
        return flags == null || flags.isAccessToken();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        LinkedHashMap<String, String> headers = new LinkedHashMap<>();
        // A name that appears more than once collapses to one entry holding its last value.
        for (String name : request.headers().names()) {
            headers.put(name, request.header(name));
        }
        // The flags are set only around dynamicHeaders. The finally removes them even on a throw,
        // so a reused thread never sees another request's flags.
        currentFlags.set(RequestFlags.of(request));
        try {
            headers = dynamicHeaders(headers);
        } finally {
            currentFlags.remove();
        }
        if (headers == null) {
            return chain.proceed(request);
        }
        // Headers.of rejects a null name or value, so the returned map must hold neither.
        return chain.proceed(request.newBuilder().headers(Headers.of(headers)).build());
    }
}
