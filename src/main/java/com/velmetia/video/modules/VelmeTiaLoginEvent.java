/*
 * Static helpers that tell JS a user logged in or out. Each one emits a global
 * RCTDeviceEventEmitter event with no payload, so any JS listener subscribed to the name receives
 * it, not one particular view.
 */
package com.velmetia.video.modules;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import javax.annotation.Nullable;

public class VelmeTiaLoginEvent {
    /**
     * JS must subscribe to these exact strings.
     */
    private static final String USER_DID_LOGIN = "VelmeTiaLogin_UserDidLogin";
    private static final String USER_DID_LOGOUT = "VelmeTiaLogin_UserDidLogout";

    // 回调RN端
    private static void sendEvent(ReactContext reactContext, String eventName, @Nullable WritableMap params) {
        // With a null context no event is sent and no error is raised.
        if (reactContext == null) {
            return;
        }
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }

    public static void sendLoginEvent(ReactContext reactContext) {
        sendEvent(reactContext, USER_DID_LOGIN, null);
    }

    public static void sendLogoutEvent(ReactContext reactContext) {
        sendEvent(reactContext, USER_DID_LOGOUT, null);
    }
}
