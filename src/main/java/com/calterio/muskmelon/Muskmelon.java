package com.calterio.muskmelon;

import android.app.Application;

import com.calterio.muskmelon.cookie.BaseCookieManager;
import com.calterio.muskmelon.options.HttpHeaders;
import com.calterio.muskmelon.request.GetRequest;
import com.calterio.muskmelon.request.PostRequest;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * The HTTP library's entry point: the global setup (base URL, common headers, cookie jar,
 * interceptors) and the requests that use it.
 */
public final class Muskmelon {

    private static Application sContext;
    private static String sBaseUrl;
    /**
     * init replaces this object rather than clearing it, so a reference taken earlier keeps the
     * old headers.
     */
    private static HttpHeaders sCommonHeaders = new HttpHeaders();
    private static BaseCookieManager sCookieJar;
    /**
     * Kept in the order added, which is the order they join the client.
     */
    private static final List<Interceptor> sInterceptors = new ArrayList<>();
    /**
     * Built lazily. Every setter that changes what goes into the client resets this to null, so
     * the next getOkHttpClient builds a new one.
     */
    private static OkHttpClient sOkHttpClient;

    private Muskmelon() {
    }

    /**
     * Call first, from Application.onCreate: it starts the global setup afresh (no base URL,
     * headers, cookie jar or interceptors), so a new Application never adds to an old setup.
     */
    public static synchronized void init(Application app) {
        sContext = app;
        sBaseUrl = null;
        sCommonHeaders = new HttpHeaders();
        sCookieJar = null;
        sInterceptors.clear();
        // Dropping the client makes the next request build one from the new setup.
        sOkHttpClient = null;
    }

    public static Application getContext() {
        return sContext;
    }

    /**
     * The base URL that request paths such as "/account/item" are joined to.
     */
    public static synchronized void setBaseUrl(String baseUrl) {
        sBaseUrl = baseUrl;
    }

    public static synchronized String getBaseUrl() {
        return sBaseUrl;
    }

    /**
     * Headers sent with every request; a request's own header of the same name wins.
     */
    public static synchronized void addCommonHeaders(HttpHeaders headers) {
        if (headers != null) {
            sCommonHeaders.put(headers.getHeadersMap());
        }
    }

    public static synchronized HttpHeaders getCommonHeaders() {
        // This returns the live object, so changes made to it reach every later request.
        return sCommonHeaders;
    }

    public static synchronized void setCookieStore(BaseCookieManager cookieManager) {
        sCookieJar = cookieManager;
        // The cookie jar is part of the built client, so the client has to be rebuilt to use the
        // new one.
        sOkHttpClient = null;
    }

    public static synchronized BaseCookieManager getCookieJar() {
        return sCookieJar;
    }

    /**
     * A global interceptor; they run in the order added, before a request's own interceptors.
     */
    public static synchronized void addInterceptor(Interceptor interceptor) {
        if (interceptor != null) {
            sInterceptors.add(interceptor);
            // A null interceptor is ignored. A real one forces a rebuild so it joins the chain.
            sOkHttpClient = null;
        }
    }

    /**
     * The base URL and common headers are not part of the client, which is why setting them keeps
     * the cached client.
     */
    public static synchronized OkHttpClient getOkHttpClient() {
        if (sOkHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            if (sCookieJar != null) {
                builder.cookieJar(sCookieJar);
            }
            for (Interceptor interceptor : sInterceptors) {
                builder.addInterceptor(interceptor);
            }
            sOkHttpClient = builder.build();
        }
        return sOkHttpClient;
    }

    /**
     * @param url a path joined to the base URL, or an absolute URL
     */
    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public static void cancelSubscription(Disposable disposable) {
        // Null and already-disposed values are ignored, so this may be called more than once.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
