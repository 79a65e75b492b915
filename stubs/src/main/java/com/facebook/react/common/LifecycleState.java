// Stand-in for React Native's LifecycleState (com.facebook.react.common), written for this project.
package com.facebook.react.common;

/** Where the React host is in its activity's lifecycle. */
public enum LifecycleState {
    BEFORE_CREATE,
    BEFORE_RESUME,
    RESUMED
}
