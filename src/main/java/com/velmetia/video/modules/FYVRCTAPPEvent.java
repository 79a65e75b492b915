/*
 * React Native module, registered with JS as "FYVRCTAPPEvent", that forwards named events with
 * their detail map to VelmeTiaClickAgent.sendEvent.
 */
package com.velmetia.video.modules;

import android.text.TextUtils;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.velmetia.video.event.VelmeTiaClickAgent;

/**
 * App Event
 */
public class FYVRCTAPPEvent extends ReactContextBaseJavaModule {
    private static final String CONSTANT_APP_EVENT = "FYVRCTAPPEvent";

    private ReactApplicationContext reactContext;

    public FYVRCTAPPEvent(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }
    @ReactMethod
    public void postEvent(String event, ReadableMap effectInfo) {
        // A null or empty event name is dropped before the map is converted to a HashMap.
        if (TextUtils.isEmpty(event)) {
            return;
        }
        VelmeTiaClickAgent.sendEvent(event, effectInfo.toHashMap());
    }

    @Override
    public String getName() {
        return CONSTANT_APP_EVENT;
    }
}
