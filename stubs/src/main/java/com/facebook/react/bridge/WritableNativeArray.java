// Stand-in for React Native's WritableNativeArray: a plain Java list instead of a native one.
package com.facebook.react.bridge;

import java.util.ArrayList;

/** The one array implementation; values as in WritableNativeMap. */
public class WritableNativeArray implements WritableArray {
    private final ArrayList<Object> mValues = new ArrayList<Object>();

    public WritableNativeArray() {
    }

    /** Appends an already converted value (see Arguments.toNative). */
    void pushRaw(Object value) {
        mValues.add(value);
    }

    private <T> T typed(int index, Class<T> type, boolean nullable) {
        Object v = mValues.get(index);
        if (v == null && nullable) {
            return null;
        }
        if (!type.isInstance(v)) {
            throw new ClassCastException("Value at index " + index + " is " + Arguments.typeOf(v)
                    + ", not " + type.getSimpleName());
        }
        return type.cast(v);
    }

    @Override
    public int size() {
        return mValues.size();
    }

    @Override
    public boolean isNull(int index) {
        return mValues.get(index) == null;
    }

    @Override
    public boolean getBoolean(int index) {
        return typed(index, Boolean.class, false);
    }

    @Override
    public double getDouble(int index) {
        return typed(index, Number.class, false).doubleValue();
    }

    @Override
    public int getInt(int index) {
        return typed(index, Number.class, false).intValue();
    }

    @Override
    public String getString(int index) {
        return typed(index, String.class, true);
    }

    @Override
    public ReadableArray getArray(int index) {
        return typed(index, ReadableArray.class, true);
    }

    @Override
    public ReadableMap getMap(int index) {
        return typed(index, ReadableMap.class, true);
    }

    @Override
    public ReadableType getType(int index) {
        return Arguments.typeOf(mValues.get(index));
    }

    @Override
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> result = new ArrayList<Object>();
        for (Object v : mValues) {
            result.add(Arguments.toPlain(v));
        }
        return result;
    }

    @Override
    public void pushNull() {
        mValues.add(null);
    }

    @Override
    public void pushBoolean(boolean value) {
        mValues.add(value);
    }

    @Override
    public void pushDouble(double value) {
        mValues.add(value);
    }

    @Override
    public void pushInt(int value) {
        mValues.add(value);
    }

    @Override
    public void pushString(String value) {
        mValues.add(value);
    }

    @Override
    public void pushArray(ReadableArray array) {
        // Keeps any ReadableArray by reference, with no type check, so changes made to it later
        // still show here; React Native's pushArray and pushMap instead assert that the value is
        // one of its native arrays or maps, or null.
        mValues.add(array);
    }

    @Override
    public void pushMap(ReadableMap map) {
        mValues.add(map);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof WritableNativeArray && mValues.equals(((WritableNativeArray) o).mValues);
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
