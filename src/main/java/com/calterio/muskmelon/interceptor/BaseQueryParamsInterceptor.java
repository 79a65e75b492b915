package com.calterio.muskmelon.interceptor;

import com.calterio.muskmelon.request.base.RequestFlags;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Lets a subclass add the common params to the URL query in {@link #dynamic}; skipped for a
 * request with hasCommonParams(false).
 */
public abstract class BaseQueryParamsInterceptor<R extends BaseQueryParamsInterceptor<R>> implements Interceptor {

    /**
     * @param params a fresh map of the request's query params; the returned map becomes its query
     */
    public abstract TreeMap<String, String> dynamic(Request request, TreeMap<String, String> params);

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!RequestFlags.of(request).hasCommonParams()) {
            return chain.proceed(request);
        }
        HttpUrl url = request.url();
        // The TreeMap sorts the names, so the rebuilt query comes out in key order. A repeated
        // name keeps only its first value: ?b=2&a=1&a=3 becomes ?a=1&b=2.
        TreeMap<String, String> params = new TreeMap<>();
        for (String name : url.queryParameterNames()) {
            params.put(name, url.queryParameter(name));
        }
        params = dynamic(request, params);
        // A null from dynamic sends the request unchanged.
        if (params == null) {
            return chain.proceed(request);
        }
        // The old query is cleared first so that the params are not added twice.
        HttpUrl.Builder urlBuilder = url.newBuilder().query(null);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return chain.proceed(request.newBuilder().url(urlBuilder.build()).build());
    }
}
