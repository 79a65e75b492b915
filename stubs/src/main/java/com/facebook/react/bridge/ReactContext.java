// Stand-in for React Native's ReactContext, written for this project (no JS runtime behind it).
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.common.LifecycleState;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A context with the host's current activity and lifecycle, the lifecycle listeners, the native
 * modules and the JS modules (recording proxies kept by this context's {@link JSHost}).
 */
public class ReactContext extends ContextWrapper {
    private final CopyOnWriteArraySet<LifecycleEventListener> mLifecycleEventListeners =
            new CopyOnWriteArraySet<LifecycleEventListener>();
    private volatile LifecycleState mLifecycleState = LifecycleState.BEFORE_CREATE;
    private volatile WeakReference<Activity> mCurrentActivity;
    private volatile NativeModuleCallExceptionHandler mExceptionHandler;

    /** Created by JSHost.of on first use. */
    JSHost mJSHost;

    public ReactContext(Context base) {
        super(base);
    }

    public Activity getCurrentActivity() {
        WeakReference<Activity> ref = mCurrentActivity;
        return ref == null ? null : ref.get();
    }

    public boolean hasCurrentActivity() {
        return getCurrentActivity() != null;
    }

    /** Stand-in only: lets the host give the context its activity without a lifecycle change. */
    public void setCurrentActivity(Activity activity) {
        mCurrentActivity = activity == null ? null : new WeakReference<Activity>(activity);
    }

    public LifecycleState getLifecycleState() {
        return mLifecycleState;
    }

    /**
     * Adds a listener; if the host is already resumed, the listener's onHostResume runs at once
     * (RN posts it to the UI thread; here it runs on the caller's thread).
     */
    public void addLifecycleEventListener(LifecycleEventListener listener) {
        mLifecycleEventListeners.add(listener);
        if (mLifecycleState == LifecycleState.RESUMED) {
            try {
                listener.onHostResume();
            } catch (RuntimeException e) {
                handleException(e);
            }
        }
    }

    public void removeLifecycleEventListener(LifecycleEventListener listener) {
        mLifecycleEventListeners.remove(listener);
    }

    /** Called by the instance manager when the host activity resumes. */
    public void onHostResume(Activity activity) {
        mLifecycleState = LifecycleState.RESUMED;
        setCurrentActivity(activity);
        for (LifecycleEventListener listener : mLifecycleEventListeners) {
            try {
                listener.onHostResume();
            } catch (RuntimeException e) {
                handleException(e);
            }
        }
    }

    /** Called by the instance manager when the host activity pauses. */
    public void onHostPause() {
        mLifecycleState = LifecycleState.BEFORE_RESUME;
        for (LifecycleEventListener listener : mLifecycleEventListeners) {
            try {
                listener.onHostPause();
            } catch (RuntimeException e) {
                handleException(e);
            }
        }
    }

    /** Called by the instance manager when the host activity is destroyed; clears the activity. */
    public void onHostDestroy() {
        mLifecycleState = LifecycleState.BEFORE_CREATE;
        for (LifecycleEventListener listener : mLifecycleEventListeners) {
            try {
                listener.onHostDestroy();
            } catch (RuntimeException e) {
                handleException(e);
            }
        }
        mCurrentActivity = null;
    }

    /** A proxy of the JS module interface that records (and prints) every call as an event. */
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return JSHost.of(this).jsModule(jsInterface);
    }

    /** The registered native module of that class, or null. */
    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        return JSHost.of(this).nativeModule(nativeModuleInterface);
    }

    public void setNativeModuleCallExceptionHandler(NativeModuleCallExceptionHandler handler) {
        mExceptionHandler = handler;
    }

    /** Passes e to the exception handler; without one, rethrows it. */
    public void handleException(Exception e) {
        NativeModuleCallExceptionHandler handler = mExceptionHandler;
        if (handler != null) {
            handler.handleException(e);
        } else if (e instanceof RuntimeException) {
            throw (RuntimeException) e;
        } else {
            throw new RuntimeException(e);
        }
    }

    /** Starts the activity from the current activity, which must exist. */
    public boolean startActivityForResult(Intent intent, int code, Bundle bundle) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            throw new AssertionError("startActivityForResult needs a current activity");
        }
        activity.startActivityForResult(intent, code, bundle);
        return true;
    }
}
