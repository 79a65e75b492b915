package com.calterio.muskmelon.cache.model;

/**
 * One delivered result; isFromCache tells a stored copy from a network reply.
 */
public class CacheResult<T> {

    public boolean isFromCache;

    /**
     * May be null when the reply envelope carries no data.
     */
    public T data;

    public CacheResult(boolean isFromCache, T data) {
        this.isFromCache = isFromCache;
        this.data = data;
    }
}
