package com.calterio.muskmelon.fenyubiz.net.request;

import com.calterio.muskmelon.Muskmelon;
import com.calterio.muskmelon.callback.CallBack;
import com.calterio.muskmelon.callback.CallBackProxy;
import com.calterio.muskmelon.fenyubiz.net.CustomApiResult;
import com.calterio.muskmelon.fenyubiz.net.constant.IRequestMethod;
import com.calterio.muskmelon.request.GetRequest;
import com.google.gson.Gson;

import java.util.Map;
import java.util.TreeMap;

import io.reactivex.disposables.Disposable;

/**
 * An app request to one path of the API server: GET sends the params in the query, POST as a JSON
 * body; the reply is read as CustomApiResult of the callback's type.
 */
public abstract class SimpleBodyRequest {

    protected abstract IRequestMethod requestMethod();

    /**
     * Puts this request's params into the map and returns it; null when it has none.
     */
    protected abstract Map<String, String> addParams(TreeMap<String, String> params);

    protected abstract String requestPath();

    protected <T> Disposable executeRequest(CallBack<T> callBack) {
        // A TreeMap keeps the params sorted by name, so Gson writes the JSON body in a fixed
        // order.
        Map<String, String> params = addParams(new TreeMap<String, String>());
        // The empty braces create the anonymous subclass that CallBackProxy.getType reads. Its
        // data type here is the variable T, so the type comes from callBack.
        CallBackProxy<CustomApiResult<T>, T> proxy = new CallBackProxy<CustomApiResult<T>, T>(callBack) {
        };
        // Any method other than GET is sent as a POST.
        if (requestMethod() == IRequestMethod.GET) {
            GetRequest request = Muskmelon.get(requestPath());
            if (params != null) {
                request.params(params);
            }
            return request.execute(proxy);
        }
        // With no params the body is an empty JSON object, never an empty body.
        String json = params == null ? "{}" : new Gson().toJson(params);
        return Muskmelon.post(requestPath()).upJson(json).execute(proxy);
    }
}
