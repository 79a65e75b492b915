// Stand-in for React Native's ReadableMapKeySetIterator, written for this project.
package com.facebook.react.bridge;

/** Iterates over the keys of a ReadableMap. */
public interface ReadableMapKeySetIterator {
    boolean hasNextKey();

    String nextKey();
}
