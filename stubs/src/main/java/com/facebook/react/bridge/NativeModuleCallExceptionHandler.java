// Stand-in for React Native's NativeModuleCallExceptionHandler, written for this project.
package com.facebook.react.bridge;

/** Receives exceptions thrown by native module methods and view managers called from JS. */
public interface NativeModuleCallExceptionHandler {
    void handleException(Exception e);
}
