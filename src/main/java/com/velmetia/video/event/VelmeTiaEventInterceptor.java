package com.velmetia.video.event;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * The event log upload's own interceptor; the upload turns the global signature and common params
 * off and carries its fields in its multipart body, so the request goes out as built.
 */
class VelmeTiaEventInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The request goes on unchanged; nothing is added or signed here.
        return chain.proceed(chain.request());
    }
}
