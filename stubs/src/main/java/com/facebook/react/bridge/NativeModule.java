// Stand-in for React Native's NativeModule interface, written for this project.
package com.facebook.react.bridge;

/** A native module; JS finds it by {@link #getName()}. */
public interface NativeModule {
    String getName();
}
