// Stand-in for React Native's ReadableMap interface, written for this project.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A JS object seen from Java. Getters throw for a missing key; getInt/getDouble accept any number;
 * getString/getMap/getArray return null for a JS null.
 */
public interface ReadableMap {
    boolean hasKey(String name);

    boolean isNull(String name);

    boolean getBoolean(String name);

    double getDouble(String name);

    int getInt(String name);

    String getString(String name);

    ReadableArray getArray(String name);

    ReadableMap getMap(String name);

    ReadableType getType(String name);

    ReadableMapKeySetIterator keySetIterator();

    /** Entries with their stored values (nested maps and arrays as Readable*). */
    Iterator<Map.Entry<String, Object>> getEntryIterator();

    /** A plain copy: nested maps become HashMap, arrays ArrayList. */
    HashMap<String, Object> toHashMap();
}
