package com.calterio.muskmelon.cache.model;

/**
 * Chooses whether a request reads and writes BodyCache.
 */
public enum CacheMode {
    /**
     * The default: every result comes from the network and nothing is stored.
     */
    NO_CACHE,
    /**
     * The last good body stored under the cache key is delivered first (when there is one), then
     * the network result, which replaces the stored body.
     */
    CACHE_AND_REMOTE
}
