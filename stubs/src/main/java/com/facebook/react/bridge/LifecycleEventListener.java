// Stand-in for React Native's LifecycleEventListener, written for this project.
package com.facebook.react.bridge;

/** Told when the host activity of a React context resumes, pauses or is destroyed. */
public interface LifecycleEventListener {
    void onHostResume();

    void onHostPause();

    void onHostDestroy();
}
