// Stand-in for React Native's DefaultHardwareBackBtnHandler, written for this project.
package com.facebook.react.modules.core;

/** Implemented by the host activity: what to do when JS does not handle the back button. */
public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
