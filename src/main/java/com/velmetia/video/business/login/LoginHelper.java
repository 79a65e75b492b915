/*
 * Finishes a logout by notifying the React Native side and the login library. The event goes out
 * at once when a React context exists; otherwise it waits for the first context initialization.
 * UniLogin is told immediately in both cases.
 */
package com.velmetia.video.business.login;

import android.content.Context;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.velmetia.video.MainApplication;
import com.velmetia.video.modules.VelmeTiaLoginEvent;
import com.calterio.muskmelon.fenyubiz.login.UniLogin;

/**
 * 登出处理
 */
public class LoginHelper {
    public static void doLogoutSuccess(Context activity) {
        if (activity == null) {
            return;
        }
        // RN 上下文尚未创建时，等其初始化完成后再发送登出事件（只发一次）
        if (MainApplication.getReactContext() == null && activity.getApplicationContext() instanceof ReactApplication) {
            final ReactInstanceManager manager = ((ReactApplication) activity.getApplicationContext())
                    .getReactNativeHost().getReactInstanceManager();
            manager.addReactInstanceEventListener(new ReactInstanceManager.ReactInstanceEventListener() {
                        @Override
                        public void onReactContextInitialized(ReactContext next) {
                            // Removing the listener first keeps later context re-creations from
                            // sending the logout again.
                            manager.removeReactInstanceEventListener(this);
                            VelmeTiaLoginEvent.sendLogoutEvent(next);
                        }
                    });
        } else {
            VelmeTiaLoginEvent.sendLogoutEvent(MainApplication.getReactContext());
        }
        // Runs without waiting for the deferred event above.
        UniLogin.doLogoutSuccess();
    }
}
