/*
 * Maps each CacheResult in an RxJava stream to its data field, dropping the rest of the wrapper.
 */
package com.calterio.muskmelon.function;

import com.calterio.muskmelon.cache.model.CacheResult;

import io.reactivex.functions.Function;

/**
 * @Description: 获取CacheResult的data
 */

public class CacheResultFunc<T> implements Function<CacheResult<T>,T> {
    @Override
    public T apply(CacheResult<T> tCacheResult) throws Exception {

        return tCacheResult.data;
    }
}
