/*
 * LRU cache that holds at most two entries, because every value counts as size 1.
 */
package com.velmetia.video.business;

import android.util.LruCache;

public class CityChooseCache extends LruCache<String, Object> {

    public CityChooseCache() {
        super(2);
    }

    @Override
    protected int sizeOf(String key, Object value) {
        return 1;
    }
}
