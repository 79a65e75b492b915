/*
 * RxJava mapper that unwraps an ApiResult to its data. A result that ApiException.isOk rejects
 * instead becomes a ServerException carrying that result's code and message.
 */
package com.calterio.muskmelon.function;

import com.calterio.muskmelon.exception.ApiException;
import com.calterio.muskmelon.exception.ServerException;
import com.calterio.muskmelon.options.ApiResult;

import io.reactivex.functions.Function;

public class HandleFuc<T> implements Function<ApiResult<T>, T> {
    @Override
    public T apply(ApiResult<T> tApiResult) throws Exception {
        if (!ApiException.isOk(tApiResult))
            throw new ServerException(tApiResult.getCode(),tApiResult.getMessage());
        return tApiResult.getData();
    }
}
