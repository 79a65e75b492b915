// Stand-in for React Native's ReadableArray interface, written for this project.
package com.facebook.react.bridge;

import java.util.ArrayList;

/** A JS array seen from Java. */
public interface ReadableArray {
    int size();

    boolean isNull(int index);

    boolean getBoolean(int index);

    double getDouble(int index);

    int getInt(int index);

    String getString(int index);

    ReadableArray getArray(int index);

    ReadableMap getMap(int index);

    ReadableType getType(int index);

    /** A plain copy: nested maps become HashMap, arrays ArrayList. */
    ArrayList<Object> toArrayList();
}
