// Stand-in for React Native's ThemedReactContext, written for this project.
package com.facebook.react.uimanager;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;

/**
 * The context views are created with: its base is the activity (for themes), and it shares the
 * ReactApplicationContext's current activity, lifecycle listeners, exception handler and JS modules.
 */
public class ThemedReactContext extends ReactContext {
    private final ReactApplicationContext mReactApplicationContext;

    public ThemedReactContext(ReactApplicationContext reactApplicationContext, Context base) {
        super(base);
        mReactApplicationContext = reactApplicationContext;
    }

    public ReactApplicationContext getReactApplicationContext() {
        return mReactApplicationContext;
    }

    @Override
    public Activity getCurrentActivity() {
        return mReactApplicationContext.getCurrentActivity();
    }

    @Override
    public boolean hasCurrentActivity() {
        return mReactApplicationContext.hasCurrentActivity();
    }

    @Override
    public void setCurrentActivity(Activity activity) {
        mReactApplicationContext.setCurrentActivity(activity);
    }

    @Override
    public LifecycleState getLifecycleState() {
        return mReactApplicationContext.getLifecycleState();
    }

    @Override
    public void addLifecycleEventListener(LifecycleEventListener listener) {
        mReactApplicationContext.addLifecycleEventListener(listener);
    }

    @Override
    public void removeLifecycleEventListener(LifecycleEventListener listener) {
        mReactApplicationContext.removeLifecycleEventListener(listener);
    }

    @Override
    public void setNativeModuleCallExceptionHandler(NativeModuleCallExceptionHandler handler) {
        mReactApplicationContext.setNativeModuleCallExceptionHandler(handler);
    }

    @Override
    public void handleException(Exception e) {
        mReactApplicationContext.handleException(e);
    }
}
