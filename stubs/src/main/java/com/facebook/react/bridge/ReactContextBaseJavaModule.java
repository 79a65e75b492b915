// Stand-in for React Native's ReactContextBaseJavaModule, written for this project.
package com.facebook.react.bridge;

import android.app.Activity;

/** Base class of native modules that keep their ReactApplicationContext. */
public abstract class ReactContextBaseJavaModule implements NativeModule {
    private final ReactApplicationContext mReactApplicationContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        mReactApplicationContext = reactContext;
    }

    protected final ReactApplicationContext getReactApplicationContext() {
        // This stub throws IllegalStateException here, where React Native asserts and throws
        // AssertionError.
        if (mReactApplicationContext == null) {
            throw new IllegalStateException("This module was created without a ReactApplicationContext");
        }
        return mReactApplicationContext;
    }

    protected final Activity getCurrentActivity() {
        return mReactApplicationContext == null ? null : mReactApplicationContext.getCurrentActivity();
    }
}
