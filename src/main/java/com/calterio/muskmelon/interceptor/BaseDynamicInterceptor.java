package com.calterio.muskmelon.interceptor;

import com.calterio.muskmelon.request.base.RequestFlags;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Lets a subclass add params that depend on all the others (time stamp, signature) in
 * {@link #dynamic}. It sees the query params and the fields of a form body; fields stay in the
 * form, all other params go to the URL query.
 */
public abstract class BaseDynamicInterceptor<R extends BaseDynamicInterceptor<R>> implements Interceptor {

    /**
     * The flags of the request being intercepted on this thread, read by isSign and isTimeStamp.
     */
    private final ThreadLocal<RequestFlags> currentFlags = new ThreadLocal<>();

    /**
     * Returns the full set of params to send, sorted by name, or null to send the request
     * unchanged.
     */
    public abstract TreeMap<String, String> dynamic(Request request, TreeMap<String, String> params);

    /**
     * Whether the current request is to be signed (its sign flag).
     */
    public boolean isSign() {
        RequestFlags flags = currentFlags.get();
        // With no flags set, outside intercept or on another thread, both checks return true.
        return flags == null || flags.isSign();
    }

    /**
     * Whether the current request gets a time stamp (its timeStamp flag).
     */
    public boolean isTimeStamp() {
        RequestFlags flags = currentFlags.get();
        return flags == null || flags.isTimeStamp();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        TreeMap<String, String> params = new TreeMap<>();
        // A repeated query name keeps only its first value, and the rebuilt URL sends it once.
        for (String name : url.queryParameterNames()) {
            params.put(name, url.queryParameter(name));
        }
        // Only a FormBody is read. JSON and other bodies are passed on untouched, and their params
        // are not seen.
        FormBody form = request.body() instanceof FormBody ? (FormBody) request.body() : null;
        Set<String> formNames = new HashSet<>();
        if (form != null) {
            for (int i = 0; i < form.size(); i++) {
                // A form field overwrites a query param of the same name. That name then goes only
                // to the form.
                params.put(form.name(i), form.value(i));
                formNames.add(form.name(i));
            }
        }
        // The flags are set only around dynamic so isSign and isTimeStamp read this request. They
        // are removed in finally so a reused OkHttp thread does not carry them to the next
        // request.
        currentFlags.set(RequestFlags.of(request));
        try {
            params = dynamic(request, params);
        } finally {
            currentFlags.remove();
        }
        if (params == null) {
            return chain.proceed(request);
        }
        // The query is emptied and rebuilt from params. Any name that dynamic adds which is not a
        // form field goes here.
        HttpUrl.Builder urlBuilder = url.newBuilder().query(null);
        FormBody.Builder formBuilder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (formNames.contains(entry.getKey())) {
                formBuilder.add(entry.getKey(), entry.getValue());
            } else {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        Request.Builder builder = request.newBuilder().url(urlBuilder.build());
        // A new form replaces the old one only for form requests, keeping the same method. Other
        // bodies stay as they are.
        if (form != null) {
            builder.method(request.method(), formBuilder.build());
        }
        return chain.proceed(builder.build());
    }
}
