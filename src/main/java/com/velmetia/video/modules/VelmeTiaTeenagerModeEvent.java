/*
 * Static helpers that broadcast teenager-mode events to JS as global device events with no
 * payload. The verify-page helpers also update TeenagerModeManager's show-verify flag before
 * emitting. The flag therefore changes even when the context is null and no event goes out.
 */
package com.velmetia.video.modules;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.velmetia.video.business.teenager.TeenagerModeManager;

import javax.annotation.Nullable;

public class VelmeTiaTeenagerModeEvent {

    /**
     * Global event names that JS listeners subscribe to. Each public helper emits exactly one of
     * them.
     */
    private static final String TEENAGER_WILL_APPEAR = "VelmeTiaTeenagerModeVerifyPageWillAppear";
    private static final String TEENAGER_DID_DISAPPEAR = "VelmeTiaTeenagerModeVerifyPageDidDisappear";
    private static final String TEENAGER_DID_ENABLE = "VelmeTiaTeenagerModeDidEnable";
    private static final String TEENAGER_DID_DISABLE = "VelmeTiaTeenagerModeDidDisable";

    // 回调RN端
    private static void sendEvent(ReactContext reactContext, String eventName, @Nullable WritableMap params) {
        // A null context skips the emit quietly, and callers get no signal that nothing was sent.
        if (reactContext == null) {
            return;
        }
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, params);
    }

    public static void sendEnableEvent(ReactContext reactContext) {
        sendEvent(reactContext, TEENAGER_DID_ENABLE, null);
    }

    public static void sendDisableEvent(ReactContext reactContext) {
        sendEvent(reactContext, TEENAGER_DID_DISABLE, null);
    }

    public static void sendAppearEvent(ReactContext reactContext) {
        // The flag is set before the event, so any code that runs in response already sees the
        // verify page marked as showing.
        TeenagerModeManager.getInstance().setShowVerify(true);
        sendEvent(reactContext, TEENAGER_WILL_APPEAR, null);
    }

    public static void sendDisappearEvent(ReactContext reactContext) {
        // The flag is cleared before the disappear event, which mirrors the order used in
        // sendAppearEvent.
        TeenagerModeManager.getInstance().setShowVerify(false);
        sendEvent(reactContext, TEENAGER_DID_DISAPPEAR, null);
    }
}
