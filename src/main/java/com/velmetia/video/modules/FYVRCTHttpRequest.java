/*
 * React Native module that runs one HTTP request per JS call through Muskmelon and reports back
 * through a callback. request reads method, url, params and header from the options map and moves
 * the url onto Muskmelon's base url when it points elsewhere. It then builds the request with
 * FYVRCTRequestFactory, copies params and headers, and hands it to execute, which calls execute on
 * the concrete request type. Success invokes the callback with the parsed JSON map; failure
 * invokes it with null, an error map and false.
 */
package com.velmetia.video.modules;

import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.velmetia.video.net.FYVRCTRequestFactory;
import com.velmetia.video.utils.JsonCovertUtil;
import com.calterio.muskmelon.Muskmelon;
import com.calterio.muskmelon.callback.CallBack;
import com.calterio.muskmelon.callback.SimpleCallBack;
import com.calterio.muskmelon.exception.ApiException;
import com.calterio.muskmelon.request.DeleteRequest;
import com.calterio.muskmelon.request.GetRequest;
import com.calterio.muskmelon.request.HeadRequest;
import com.calterio.muskmelon.request.OptionsRequest;
import com.calterio.muskmelon.request.PostRequest;
import com.calterio.muskmelon.request.PutRequest;
import com.calterio.muskmelon.request.base.BaseRequest;

import io.reactivex.disposables.Disposable;

import java.util.Iterator;
import java.util.Map;

import okhttp3.HttpUrl;

public class FYVRCTHttpRequest extends ReactContextBaseJavaModule {
    private static final String CONSTANT_APP_HTTP_REQUEST = "FYVRCTHttpRequest";
    private static final String JSON_DATA = "jsondata";

    /**
     * Per-call state, overwritten at the start of every request call.
     */
    private String method;
    private String url;
    private ReadableMap params;
    private ReadableMap header;
    private Boolean allowCompleted;

    private ReactApplicationContext mReactContext;

    public FYVRCTHttpRequest(ReactApplicationContext reactContext) {
        super(reactContext);
        this.mReactContext = reactContext;
    }

    @ReactMethod
    public void request(ReadableMap options, final Callback resultCallback) {
        // Method defaults to GET; a missing url, params or header is none, not the previous
        // call's.
        method = options.hasKey("method") ? options.getString("method") : "GET";

        url = options.hasKey("url") ? options.getString("url") : null;

        params = options.hasKey("params") ? options.getMap("params") : null;

        header = options.hasKey("header") ? options.getMap("header") : null;

        // True only when the key, spelled allowCompletedWhenCancalled, is present and true.
        allowCompleted = (options.hasKey("allowCompletedWhenCancalled") && options.getBoolean("allowCompletedWhenCancalled"));

        BaseRequest request = null;
        if (!TextUtils.isEmpty(url)) {
            // 替换baseUrl
            HttpUrl oldHttpUrl = HttpUrl.parse(this.url);
            // The url is rewritten only when it parses, a base url is configured, and the url does
            // not already start with that base url.
            if (oldHttpUrl != null && !TextUtils.isEmpty(Muskmelon.getBaseUrl()) && !this.url.startsWith(Muskmelon.getBaseUrl())) {
                // resolve("/") keeps scheme, host and port and drops path and query. Both origins
                // are taken this way, so the replace swaps only the origin: a path of /api/list
                // stays /api/list on the new host. String.replace swaps every occurrence of that
                // text.
                String oldBaseUrl = oldHttpUrl.resolve("/").toString();
                String newBaseUrl = null;
                if (HttpUrl.parse(Muskmelon.getBaseUrl()) != null) {
                    newBaseUrl = HttpUrl.parse(Muskmelon.getBaseUrl()).resolve("/").toString();
                    this.url = this.url.replace(oldBaseUrl, newBaseUrl);
                }
            }

            request = FYVRCTRequestFactory.getRequest(method, url);
        }

        // With an empty url no request is built: execute reports it to the callback.
        if (params != null && request != null) {
            // The double cast only changes the static type; values stay as toHashMap produced
            // them.
            request.params((Map<String, String>) (Map) params.toHashMap());
        }

        if (header != null && request != null) {
            Iterator<Map.Entry<String, Object>> iterator = header.getEntryIterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                // A JS number or boolean is sent as text, a whole number without ".0" as with
                // params.
                Object value = entry.getValue();
                // A whole Double becomes a long before String.valueOf: 3.0 is sent as "3", 2.5 as
                // "2.5" and true as "true".
                if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
                    value = ((Double) value).longValue();
                }
                // A null JS value is passed to headers as null.
                request.headers(entry.getKey(), value == null ? null : String.valueOf(value));
            }
        }
        execute(request, new SimpleCallBack<String>() {

                @Override
                public void onError(ApiException e) {
                    if (resultCallback != null) {
                        WritableMap writableMap = Arguments.createMap();
                        writableMap.putInt("code", e.getCode());
                        writableMap.putString("message", e.getMessage());
                        writableMap.putString("android", e.getDisplayMessage());
                        // Error shape for JS: first argument null, second a map of code, message
                        // and display message, third false.
                        resultCallback.invoke(null, writableMap, false);
                    }
                }
            @Override
            public void onSuccess(String response) {
                if (resultCallback != null) {
                    // Success passes only the parsed map, as the first argument.
                    resultCallback.invoke(JsonCovertUtil.covertJsonStringToMap(response));
                }


            }
        });

    }

    /**
     * Returns the request's Disposable, or null after reporting an error when there is no request.
     */
    public <T> Disposable execute(BaseRequest mRequest, CallBack<T> callBack) {
        if (mRequest == null) {
            // No url: nothing is sent, and the callback hears it as a failed request.
            callBack.onError(new ApiException(new IllegalArgumentException("url is empty"), ApiException.ERROR.UNKNOWN));
            return null;
        }
        if (mRequest instanceof PostRequest) {
            return ((PostRequest) mRequest).execute(callBack);
        }
        if (mRequest instanceof GetRequest) {
            return ((GetRequest) mRequest).execute(callBack);
        }
        if (mRequest instanceof PutRequest) {
            return ((PutRequest) mRequest).execute(callBack);

        }

        if (mRequest instanceof DeleteRequest) {
            return ((DeleteRequest) mRequest).execute(callBack);
        }

        if (mRequest instanceof OptionsRequest) {
            return ((OptionsRequest) mRequest).execute(callBack);
        }

        if (mRequest instanceof HeadRequest) {
            return ((HeadRequest) mRequest).execute(callBack);
        }

        // Any other request type is executed as a GetRequest.
        return ((GetRequest) mRequest).execute(callBack);
    }

    @Override
    public String getName() {
        return CONSTANT_APP_HTTP_REQUEST;
    }
}
