/*
 * React Native module, registered as "VelmeTiaTeenagerModeManager", that lets JS open the
 * teenager-mode page, read whether the mode is on, and ask whether a video may play.
 */
package com.velmetia.video.modules;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.velmetia.video.business.teenager.TeenagerModeManager;
import com.velmetia.video.jump.JumpUtils;
import com.velmetia.video.jump.RouterExtraKey;

public class FYVRCTTeenagerManager extends ReactContextBaseJavaModule {

    private static final String CONSTANT_TEENAGER_MODE = "VelmeTiaTeenagerModeManager";

    private ReactApplicationContext reactContext;

    public FYVRCTTeenagerManager(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    // 打开青少年模式页面
    @ReactMethod
    private void openHomePage() {
        JumpUtils.jumpTeenagerMode(reactContext.getCurrentActivity());
    }

    // 是否开启青少年
    @ReactMethod
    private void isEnable(Promise promise) {
        if (promise != null) {
            promise.resolve(TeenagerModeManager.getInstance().isEnable());
        }
    }

    // 视频播放验证
    @ReactMethod
    private void checkAllowWatchVideo(Promise promise) {
        if (promise != null) {
            boolean isUsingAvailable = TeenagerModeManager.getInstance().isUsingAvailable();
            boolean isShowVerify = TeenagerModeManager.getInstance().isShowVerify();
            // There are three cases. When usable, the promise resolves true and no page opens.
            // When not usable and isShowVerify is true, it resolves false. Otherwise the password
            // page opens in STATUS_VERIFY mode, an appear event is sent, and the promise resolves
            // false.
            if (!isUsingAvailable && !isShowVerify){
                // 唤起青少年验证页面
                JumpUtils.jumpTeenagerPassword(reactContext.getCurrentActivity(),RouterExtraKey.TeenagerKey.STATUS_VERIFY);
                VelmeTiaTeenagerModeEvent.sendAppearEvent(reactContext);
            }
            promise.resolve(isUsingAvailable);
        }
    }

    @Override
    public String getName() {
        return CONSTANT_TEENAGER_MODE;
    }
}
