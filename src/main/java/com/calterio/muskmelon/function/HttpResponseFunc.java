/*
 * Error-resume function: any Throwable is converted by ApiException.handleException and re-emitted
 * as an error Observable. Downstream receives the converted error rather than the raw one.
 */
package com.calterio.muskmelon.function;

import com.calterio.muskmelon.exception.ApiException;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

/**
 * 异常错误处理
 */

public class HttpResponseFunc<T> implements Function<Throwable, Observable<T>> {
    @Override
    public Observable<T> apply(Throwable throwable) throws Exception {
        return Observable.error(ApiException.handleException(throwable));
    }
}
