// Stand-in for React Native's RCTEventEmitter (JS module for view events), written for this project.
package com.facebook.react.uimanager.events;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.WritableMap;

/** JS side of view events; getJSModule gives a recording proxy (see JSHost). */
public interface RCTEventEmitter extends JavaScriptModule {
    /**
     * Unlike React Native's RCTEventEmitter, this stub has no receiveTouches.
     */
    void receiveEvent(int targetTag, String eventName, WritableMap event);
}
