// Stand-in for React Native's ReactApplication interface, written for this project.
package com.facebook.react;

/** Implemented by an Application that owns a ReactNativeHost. */
public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
