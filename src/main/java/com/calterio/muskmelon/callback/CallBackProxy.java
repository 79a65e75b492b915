package com.calterio.muskmelon.callback;

import com.calterio.muskmelon.options.ApiResult;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Parses the reply as the envelope type T (e.g. CustomApiResult&lt;X&gt;) and hands its data to the
 * wrapped callback. Create it as an anonymous subclass so T and R can be read:
 * {@code new CallBackProxy<CustomApiResult<X>, X>(callBack) {}}.
 */
public abstract class CallBackProxy<T extends ApiResult<R>, R> {

    private final CallBack<R> mCallBack;

    public CallBackProxy(CallBack<R> callBack) {
        mCallBack = callBack;
    }

    public CallBack<R> getCallBack() {
        return mCallBack;
    }

    /**
     * The envelope type. Where the proxy was made inside a generic method its data type is a type
     * variable; the wrapped callback's type stands in for it.
     */
    public Type getType() {
        Type envelope = ApiResult.class;
        Type data = null;
        Type superType = getClass().getGenericSuperclass();
        if (superType instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) superType).getActualTypeArguments();
            // Only the raw envelope class is kept here. Its data argument is put back at the end.
            envelope = args[0] instanceof ParameterizedType ? ((ParameterizedType) args[0]).getRawType() : args[0];
            // A type variable is left out here. That is the case when the proxy was made inside a
            // generic method such as executeRequest.
            if (args[1] instanceof Class || args[1] instanceof ParameterizedType) {
                data = args[1];
            }
        }
        // An envelope given as a type variable falls back to ApiResult.
        if (!(envelope instanceof Class)) {
            envelope = ApiResult.class;
        }
        if (data == null) {
            data = mCallBack.getType();
        }
        // The envelope class must declare exactly one type parameter, or Gson rejects this call.
        // For example, executeRequest with a SimpleCallBack<LoginAccountModel> gives
        // CustomApiResult<LoginAccountModel>.
        return TypeToken.getParameterized(envelope, data).getType();
    }
}
