// Stand-in for React Native's Callback interface, written for this project.
package com.facebook.react.bridge;

/** A JS function handed to a native method; it may be invoked once. */
public interface Callback {
    void invoke(Object... args);
}
