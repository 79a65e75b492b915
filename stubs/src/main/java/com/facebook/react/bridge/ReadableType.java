// Stand-in for React Native's ReadableType enum, written for this project.
package com.facebook.react.bridge;

/** The JS type of a value in a ReadableMap or ReadableArray. */
public enum ReadableType {
    Null,
    Boolean,
    Number,
    String,
    Map,
    Array
}
