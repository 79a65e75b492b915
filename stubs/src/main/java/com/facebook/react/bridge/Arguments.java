// Stand-in for React Native's Arguments helper class, written for this project.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/** Creates maps and arrays and converts plain Java collections to them and back. */
public final class Arguments {
    private Arguments() {
    }

    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    public static WritableArray createArray() {
        return new WritableNativeArray();
    }

    /** Nested Map/List/array values are converted; Integer, Short and Byte stay ints. */
    public static WritableNativeMap makeNativeMap(Map<String, Object> map) {
        return (WritableNativeMap) toNative(map, false);
    }

    public static WritableNativeArray makeNativeArray(List objects) {
        return (WritableNativeArray) toNative(objects, false);
    }

    public static WritableNativeArray fromJavaArgs(Object[] args) {
        // React Native's fromJavaArgs pushes Integer and Float arguments as doubles; this stub
        // keeps Integer, Short and Byte as ints.
        return (WritableNativeArray) toNative(args, false);
    }

    /**
     * Converts a plain value into what maps and arrays store. With jsNumbers every number becomes
     * a Double, as a value coming from JS would be.
     */
    static Object toNative(Object value, boolean jsNumbers) {
        if (value == null || value instanceof Boolean || value instanceof String
                || value instanceof ReadableMap || value instanceof ReadableArray) {
            return value;
        }
        if (value instanceof Number) {
            boolean small = value instanceof Integer || value instanceof Short || value instanceof Byte;
            return small && !jsNumbers ? (Object) ((Number) value).intValue() : (Object) ((Number) value).doubleValue();
        }
        if (value instanceof Character || value instanceof CharSequence) {
            return value.toString();
        }
        if (value instanceof Map) {
            WritableNativeMap map = new WritableNativeMap();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                map.putRaw(String.valueOf(e.getKey()), toNative(e.getValue(), jsNumbers));
            }
            return map;
        }
        if (value instanceof Object[]) {
            value = Arrays.asList((Object[]) value);
        }
        if (value instanceof Collection) {
            WritableNativeArray array = new WritableNativeArray();
            for (Object o : (Collection<?>) value) {
                array.pushRaw(toNative(o, jsNumbers));
            }
            return array;
        }
        throw new IllegalArgumentException("Cannot pass a " + value.getClass().getName() + " to JS: " + value);
    }

    /** ReadableMap becomes HashMap and ReadableArray ArrayList (deeply); other values stay. */
    static Object toPlain(Object value) {
        if (value instanceof ReadableMap) {
            return ((ReadableMap) value).toHashMap();
        }
        if (value instanceof ReadableArray) {
            return ((ReadableArray) value).toArrayList();
        }
        if (value instanceof Object[]) {
            List<Object> list = new ArrayList<Object>();
            for (Object o : (Object[]) value) {
                list.add(toPlain(o));
            }
            return list;
        }
        return value;
    }

    static ReadableType typeOf(Object value) {
        if (value == null) {
            return ReadableType.Null;
        }
        if (value instanceof Boolean) {
            return ReadableType.Boolean;
        }
        if (value instanceof Number) {
            return ReadableType.Number;
        }
        if (value instanceof String) {
            return ReadableType.String;
        }
        if (value instanceof ReadableMap) {
            return ReadableType.Map;
        }
        if (value instanceof ReadableArray) {
            return ReadableType.Array;
        }
        throw new IllegalArgumentException("Not a JS value: " + value.getClass().getName());
    }
}
