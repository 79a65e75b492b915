// Stand-in for React Native's JavaScriptModule marker interface, written for this project.
package com.facebook.react.bridge;

/** Marker for interfaces implemented on the JS side; native code reaches them with getJSModule. */
public interface JavaScriptModule {
}
