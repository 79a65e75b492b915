// Stand-in for React Native's DeviceEventManagerModule; only its JS module interface is used here.
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

/** Holder of the JS interface for global ("device") events. */
public final class DeviceEventManagerModule {
    private DeviceEventManagerModule() {
    }

    /** JS side of global events; getJSModule gives a recording proxy (see JSHost). */
    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, Object data);
    }
}
