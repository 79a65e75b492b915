// Stand-in for React Native's WritableNativeMap: a plain Java map instead of a native one.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * The one map implementation. Values: null, Boolean, Number (Integer from putInt, Double
 * otherwise), String, ReadableMap, ReadableArray. Keys keep their insertion order.
 */
public class WritableNativeMap implements WritableMap {
    private final LinkedHashMap<String, Object> mValues = new LinkedHashMap<String, Object>();

    public WritableNativeMap() {
    }

    /** Stores an already converted value (see Arguments.toNative). */
    void putRaw(String key, Object value) {
        mValues.put(key, value);
    }

    private Object value(String name) {
        if (!mValues.containsKey(name)) {
            // A missing key throws java.util.NoSuchElementException in this stub, while React
            // Native's ReadableNativeMap throws its own NoSuchKeyException, so a catch for that
            // type will not catch this.
            throw new NoSuchElementException("No such key: '" + name + "' in " + this);
        }
        return mValues.get(name);
    }

    private <T> T typed(String name, Class<T> type, boolean nullable) {
        Object v = value(name);
        if (v == null && nullable) {
            return null;
        }
        if (!type.isInstance(v)) {
            // A value of the wrong type throws ClassCastException here, where React Native throws
            // UnexpectedNativeTypeException.
            throw new ClassCastException("Value for key '" + name + "' is " + Arguments.typeOf(v)
                    + ", not " + type.getSimpleName());
        }
        return type.cast(v);
    }

    @Override
    public boolean hasKey(String name) {
        return mValues.containsKey(name);
    }

    @Override
    public boolean isNull(String name) {
        return value(name) == null;
    }

    @Override
    public boolean getBoolean(String name) {
        return typed(name, Boolean.class, false);
    }

    @Override
    public double getDouble(String name) {
        return typed(name, Number.class, false).doubleValue();
    }

    @Override
    public int getInt(String name) {
        return typed(name, Number.class, false).intValue();
    }

    @Override
    public String getString(String name) {
        return typed(name, String.class, true);
    }

    @Override
    public ReadableArray getArray(String name) {
        return typed(name, ReadableArray.class, true);
    }

    @Override
    public ReadableMap getMap(String name) {
        return typed(name, ReadableMap.class, true);
    }

    @Override
    public ReadableType getType(String name) {
        return Arguments.typeOf(value(name));
    }

    @Override
    public ReadableMapKeySetIterator keySetIterator() {
        final Iterator<String> keys = new ArrayList<String>(mValues.keySet()).iterator();
        return new ReadableMapKeySetIterator() {
            @Override
            public boolean hasNextKey() {
                return keys.hasNext();
            }

            @Override
            public String nextKey() {
                return keys.next();
            }
        };
    }

    @Override
    public Iterator<Map.Entry<String, Object>> getEntryIterator() {
        return Collections.unmodifiableMap(new LinkedHashMap<String, Object>(mValues)).entrySet().iterator();
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> result = new HashMap<String, Object>();
        for (Map.Entry<String, Object> e : mValues.entrySet()) {
            result.put(e.getKey(), Arguments.toPlain(e.getValue()));
        }
        return result;
    }

    @Override
    public void putNull(String key) {
        mValues.put(key, null);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        mValues.put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        mValues.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        mValues.put(key, value);
    }

    @Override
    public void putString(String key, String value) {
        mValues.put(key, value);
    }

    /**
     * Stores any ReadableArray or ReadableMap by reference, with no type check, while React
     * Native's putArray and putMap assert that the value is one of its native arrays or maps, or
     * null.
     */
    @Override
    public void putArray(String key, ReadableArray value) {
        mValues.put(key, value);
    }

    @Override
    public void putMap(String key, ReadableMap value) {
        mValues.put(key, value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof WritableNativeMap && mValues.equals(((WritableNativeMap) o).mValues);
    }

    @Override
    public int hashCode() {
        return mValues.hashCode();
    }

    @Override
    public String toString() {
        return mValues.toString();
    }
}
