// Stand-in for React Native's MapBuilder (com.facebook.react.common), written for this project.
package com.facebook.react.common;

import java.util.HashMap;
import java.util.Map;

/** Small helpers that build plain HashMaps. */
public final class MapBuilder {
    private MapBuilder() {
    }

    public static <K, V> HashMap<K, V> newHashMap() {
        return new HashMap<K, V>();
    }

    public static <K, V> Map<K, V> of() {
        return new HashMap<K, V>();
    }

    public static <K, V> Map<K, V> of(K k1, V v1) {
        Map<K, V> map = of();
        map.put(k1, v1);
        return map;
    }

    public static <K, V> Map<K, V> of(K k1, V v1, K k2, V v2) {
        Map<K, V> map = of(k1, v1);
        map.put(k2, v2);
        return map;
    }

    public static <K, V> Map<K, V> of(K k1, V v1, K k2, V v2, K k3, V v3) {
        Map<K, V> map = of(k1, v1, k2, v2);
        map.put(k3, v3);
        return map;
    }

    public static <K, V> Map<K, V> of(K k1, V v1, K k2, V v2, K k3, V v3, K k4, V v4) {
        Map<K, V> map = of(k1, v1, k2, v2, k3, v3);
        map.put(k4, v4);
        return map;
    }

    public static <K, V> Map<K, V> of(K k1, V v1, K k2, V v2, K k3, V v3, K k4, V v4, K k5, V v5) {
        Map<K, V> map = of(k1, v1, k2, v2, k3, v3, k4, v4);
        map.put(k5, v5);
        return map;
    }

    public static <K, V> Builder<K, V> builder() {
        return new Builder<K, V>();
    }

    /** Collects entries; build() may be called once. */
    public static final class Builder<K, V> {
        private Map<K, V> mMap = new HashMap<K, V>();

        private Builder() {
        }

        public Builder<K, V> put(K key, V value) {
            checkNotBuilt();
            mMap.put(key, value);
            return this;
        }

        public Map<K, V> build() {
            checkNotBuilt();
            Map<K, V> result = mMap;
            mMap = null;
            return result;
        }

        private void checkNotBuilt() {
            if (mMap == null) {
                throw new IllegalStateException("MapBuilder.Builder: build() was already called");
            }
        }
    }
}
