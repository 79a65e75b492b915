package com.calterio.muskmelon.request.base;

import com.calterio.muskmelon.Muskmelon;
import com.calterio.muskmelon.cache.BodyCache;
import com.calterio.muskmelon.cache.model.CacheMode;
import com.calterio.muskmelon.cache.model.CacheResult;
import com.calterio.muskmelon.callback.CallBack;
import com.calterio.muskmelon.callback.CallBackProxy;
import com.calterio.muskmelon.exception.ApiException;
import com.calterio.muskmelon.function.HandleFuc;
import com.calterio.muskmelon.function.HttpResponseFunc;
import com.calterio.muskmelon.options.ApiResult;
import com.calterio.muskmelon.options.HttpHeaders;
import com.calterio.muskmelon.options.HttpParams;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One HTTP request, built by chained calls that change this request and return it. execute runs
 * it on an I/O thread and delivers the result to the callback on the main thread, unless the
 * returned Disposable was disposed first.
 */
public abstract class BaseRequest<R extends BaseRequest<R>> {

    /**
     * The content type for an upJson body, and for the text handed to the reply converter.
     */
    protected static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    private final String url;
    private final String method;
    private String baseUrl;
    private final HttpParams params = new HttpParams();
    private final HttpHeaders headers = new HttpHeaders();
    private final List<Interceptor> interceptors = new ArrayList<>();
    private final List<Converter.Factory> converterFactories = new ArrayList<>();
    private CacheMode cacheMode = CacheMode.NO_CACHE;
    private String cacheKey;
    private boolean accessToken = true;
    private boolean sign = true;
    private boolean timeStamp = true;
    private boolean hasCommonParams = true;

    /**
     * @param url a path joined to the base URL, or an absolute URL
     */
    protected BaseRequest(String url, String method) {
        this.url = url;
        this.method = method;
    }

    @SuppressWarnings("unchecked")
    protected final R self() {
        // The cast holds because each subclass passes itself as R.
        return (R) this;
    }

    public R params(String key, String value) {
        params.put(key, value);
        return self();
    }

    /**
     * The map may come from JS with numbers, booleans or maps as values: each is sent as text, a
     * whole number without ".0"; null values are left out.
     */
    public R params(Map<String, String> params) {
        if (params != null) {
            // Values are read as Object because, with generics erased, a map from JS may hold
            // non-String values. Examples: 3.0 gives "3", 2.5 gives "2.5", true gives "true".
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                Object value = entry.getValue();
                // Infinity is excluded, because rint leaves it equal to itself. NaN never equals
                // rint(NaN), so it is sent as "NaN".
                if (value instanceof Double && !((Double) value).isInfinite()
                        && (Double) value == Math.rint((Double) value)) {
                    value = ((Double) value).longValue();
                }
                if (value != null) {
                    this.params.put(entry.getKey(), String.valueOf(value));
                }
            }
        }
        return self();
    }

    public R params(HttpParams params) {
        if (params != null) {
            // putAll skips the null checks of put. A key already here takes the new value.
            this.params.getUrlParamsMap().putAll(params.getUrlParamsMap());
        }
        return self();
    }

    public R headers(String key, String value) {
        headers.put(key, value);
        return self();
    }

    /**
     * Whether the header interceptor adds the access token (default true).
     */
    public R accessToken(boolean accessToken) {
        this.accessToken = accessToken;
        return self();
    }

    /**
     * Whether the dynamic interceptor signs the request (default true).
     */
    public R sign(boolean sign) {
        this.sign = sign;
        return self();
    }

    /**
     * Whether the dynamic interceptor adds a time stamp (default true).
     */
    public R timeStamp(boolean timeStamp) {
        this.timeStamp = timeStamp;
        return self();
    }

    /**
     * Whether the query params interceptor adds the common params (default true).
     */
    public R hasCommonParams(boolean hasCommonParams) {
        this.hasCommonParams = hasCommonParams;
        return self();
    }

    /**
     * Replaces the global base URL for this request.
     */
    public R baseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return self();
    }

    /**
     * An interceptor for this request only; it runs after the global ones.
     */
    public R addInterceptor(Interceptor interceptor) {
        if (interceptor != null) {
            interceptors.add(interceptor);
        }
        return self();
    }

    /**
     * A converter for the reply envelope, tried before the default Gson one.
     */
    public R addConverterFactory(Converter.Factory factory) {
        if (factory != null) {
            converterFactories.add(factory);
        }
        return self();
    }

    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return self();
    }

    public R cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return self();
    }

    protected HttpParams getParams() {
        return params;
    }

    /**
     * The params that go in the URL query: all of them, unless a body carries them.
     */
    protected Map<String, String> queryParams() {
        return params.getUrlParamsMap();
    }

    /**
     * The request body; none for GET, HEAD and OPTIONS.
     */
    protected RequestBody generateRequestBody() {
        return null;
    }

    /**
     * A String callback gets the raw body; any other type the envelope's data.
     */
    public <T> Disposable execute(CallBack<T> callBack) {
        Type type = callBack.getType();
        // Only exactly String.class gets the raw body. CallBack<User> is parsed as
        // ApiResult<User>.
        if (type == String.class) {
            return execute(callBack, null);
        }
        return execute(callBack, TypeToken.getParameterized(ApiResult.class, type).getType());
    }

    /**
     * The reply is parsed as the proxy's envelope type.
     */
    public <T> Disposable execute(CallBackProxy<? extends ApiResult<T>, T> proxy) {
        return execute(proxy.getCallBack(), proxy.getType());
    }

    /**
     * @param resultType the envelope type, or null to deliver the raw body
     */
    private <T> Disposable execute(CallBack<T> callBack, final Type resultType) {
        // The cache mode and key are captured now. The request itself is built inside defer, on
        // the I/O thread.
        final CacheMode mode = cacheMode;
        final String key = cacheKey;
        Observable<CacheResult<T>> observable = Observable.defer(() -> {
            Request request = generateRequest();
            final Converter<ResponseBody, ApiResult<T>> converter = resultType == null ? null
                    : converter(request.url(), resultType);
            // The body is parsed before it is saved, so a reply that fails to parse is never
            // stored.
            Observable<CacheResult<T>> remote = call(client(), request).map(body -> {
                CacheResult<T> result = parse(body, converter, false);
                // Every mode except NO_CACHE stores the raw body under key.
                if (mode != CacheMode.NO_CACHE) {
                    BodyCache.save(key, body);
                }
                return result;
            });
            // The stored copy is delivered first, marked fromCache, and then the remote reply. The
            // callback's onSuccess can therefore run twice.
            if (mode == CacheMode.CACHE_AND_REMOTE) {
                String cached = BodyCache.load(key);
                if (cached != null) {
                    try {
                        // parse runs here, before remote is subscribed. A stored copy that fails
                        // to parse just leaves the remote reply.
                        return remote.startWith(parse(cached, converter, true));
                    } catch (Exception e) {
                        // an unreadable stored copy is skipped
                    }
                }
            }
            return remote;
        }).subscribeOn(Schedulers.io());
        // Errors from building, the call or parsing all go through HttpResponseFunc and then reach
        // onError on the main thread.
        return observable.onErrorResumeNext(new HttpResponseFunc<CacheResult<T>>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new CallBackObserver<>(callBack));
    }

    private Request generateRequest() {
        HttpUrl.Builder urlBuilder = resolveUrl().newBuilder();
        // These are added to any query already in url, not replacing it: "a?x=1" with param x=2
        // gives "a?x=1&x=2".
        for (Map.Entry<String, String> entry : queryParams().entrySet()) {
            urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        Request.Builder builder = new Request.Builder().url(urlBuilder.build());
        for (Map.Entry<String, String> entry : Muskmelon.getCommonHeaders().getHeadersMap().entrySet()) {
            builder.header(entry.getKey(), entry.getValue());
        }
        // header() replaces by name, and the common headers go first, so this request's headers
        // win on the same name.
        for (Map.Entry<String, String> entry : headers.getHeadersMap().entrySet()) {
            builder.header(entry.getKey(), entry.getValue());
        }
        // OkHttp sets Content-Type from the body, over any header of that name.
        builder.method(method, generateRequestBody());
        // The flags ride as the request's tag, so the global interceptors read this call's
        // switches through RequestFlags.of.
        builder.tag(RequestFlags.class, new RequestFlags(accessToken, sign, timeStamp, hasCommonParams));
        return builder.build();
    }

    private HttpUrl resolveUrl() {
        // An absolute http or https url is used as is, and the base URL is ignored.
        HttpUrl absolute = url == null ? null : HttpUrl.parse(url);
        if (absolute != null) {
            return absolute;
        }
        String base = baseUrl != null ? baseUrl : Muskmelon.getBaseUrl();
        HttpUrl baseHttpUrl = base == null ? null : HttpUrl.parse(base);
        HttpUrl resolved = baseHttpUrl == null || url == null ? null : baseHttpUrl.resolve(url);
        if (resolved == null) {
            // This is thrown inside defer, so it reaches the callback's onError rather than the
            // caller of execute.
            throw new IllegalArgumentException("cannot make a URL of " + url + " with base URL " + base);
        }
        return resolved;
    }

    private OkHttpClient client() {
        OkHttpClient client = Muskmelon.getOkHttpClient();
        // With no interceptors for this request, the shared client is used. Otherwise a derived
        // client appends them after the global ones.
        if (interceptors.isEmpty()) {
            return client;
        }
        OkHttpClient.Builder builder = client.newBuilder();
        for (Interceptor interceptor : interceptors) {
            builder.addInterceptor(interceptor);
        }
        return builder.build();
    }

    private <T> Converter<ResponseBody, ApiResult<T>> converter(HttpUrl url, Type type) {
        // Retrofit is built only to obtain a body converter. It needs a base URL, so the root of
        // the request's host is used.
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(url.resolve("/"))
                .client(Muskmelon.getOkHttpClient());
        for (Converter.Factory factory : converterFactories) {
            builder.addConverterFactory(factory);
        }
        // The factories are tried in the order added, and Gson comes last as the fallback.
        builder.addConverterFactory(GsonConverterFactory.create());
        return builder.build().responseBodyConverter(type, new Annotation[0]);
    }

    /**
     * The body of a 2xx reply; any other status is an HttpException. Disposing cancels the call.
     */
    private static Observable<String> call(final OkHttpClient client, final Request request) {
        return Observable.create(emitter -> {
            Call call = client.newCall(request);
            // Disposing cancels the OkHttp call. tryOnError is used because the emitter may
            // already be disposed.
            emitter.setCancellable(call::cancel);
            // try-with-resources closes the response on every path.
            try (Response response = call.execute()) {
                if (!response.isSuccessful()) {
                    // The error carries the real status and headers but an empty body.
                    emitter.tryOnError(new HttpException(retrofit2.Response.error(
                            ResponseBody.create(null, ""), response)));
                    return;
                }
                ResponseBody body = response.body();
                // A reply without a body is delivered as "".
                emitter.onNext(body == null ? "" : body.string());
                emitter.onComplete();
            } catch (Throwable e) {
                emitter.tryOnError(e);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> CacheResult<T> parse(String body, Converter<ResponseBody, ApiResult<T>> converter,
                                            boolean fromCache) throws Exception {
        if (converter == null) {
            // With no converter the body is passed on as T, which is only right for a String
            // callback.
            return new CacheResult<>(fromCache, (T) body);
        }
        ApiResult<T> result;
        try {
            result = converter.convert(ResponseBody.create(MEDIA_TYPE_JSON, body));
        } catch (IOException e) {
            throw new JsonParseException(e);
        }
        // A converter may return null, for example for a body that holds nothing. That counts as a
        // parse error.
        if (result == null) {
            throw new JsonParseException("the reply holds no result");
        }
        return new CacheResult<>(fromCache, new HandleFuc<T>().apply(result));
    }

    private static final class CallBackObserver<T> extends DisposableObserver<CacheResult<T>> {
        private final CallBack<T> callBack;

        CallBackObserver(CallBack<T> callBack) {
            this.callBack = callBack;
        }

        @Override
        public void onNext(CacheResult<T> result) {
            // Cached and remote results reach the callback the same way; fromCache is not passed
            // on.
            callBack.onSuccess(result.data);
        }

        @Override
        public void onError(Throwable e) {
            // Every error is mapped to an ApiException first.
            callBack.onError(ApiException.handleException(e));
        }

        /**
         * Completion is not reported to the callback.
         */
        @Override
        public void onComplete() {
        }
    }
}
