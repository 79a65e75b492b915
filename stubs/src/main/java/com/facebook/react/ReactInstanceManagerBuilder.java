// Stand-in for React Native's ReactInstanceManagerBuilder, written for this project.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.common.LifecycleState;

import java.util.ArrayList;
import java.util.List;

/** Collects the settings of a ReactInstanceManager; build() checks them as RN does. */
public class ReactInstanceManagerBuilder {
    private final List<ReactPackage> mPackages = new ArrayList<ReactPackage>();
    private Application mApplication;
    private Activity mCurrentActivity;
    private String mBundleAssetName;
    private String mJSMainModulePath;
    private boolean mUseDeveloperSupport;
    private LifecycleState mInitialLifecycleState;
    private NativeModuleCallExceptionHandler mNativeModuleCallExceptionHandler;

    ReactInstanceManagerBuilder() {
    }

    public ReactInstanceManagerBuilder setApplication(Application application) {
        mApplication = application;
        return this;
    }

    public ReactInstanceManagerBuilder setCurrentActivity(Activity activity) {
        mCurrentActivity = activity;
        return this;
    }

    /** Recorded only: there is no JS bundle to load here. */
    public ReactInstanceManagerBuilder setBundleAssetName(String assetName) {
        mBundleAssetName = assetName;
        return this;
    }

    public ReactInstanceManagerBuilder setJSMainModulePath(String jsMainModulePath) {
        mJSMainModulePath = jsMainModulePath;
        return this;
    }

    public ReactInstanceManagerBuilder addPackage(ReactPackage reactPackage) {
        mPackages.add(reactPackage);
        return this;
    }

    public ReactInstanceManagerBuilder addPackages(List<ReactPackage> reactPackages) {
        mPackages.addAll(reactPackages);
        return this;
    }

    public ReactInstanceManagerBuilder setUseDeveloperSupport(boolean useDeveloperSupport) {
        mUseDeveloperSupport = useDeveloperSupport;
        return this;
    }

    public ReactInstanceManagerBuilder setInitialLifecycleState(LifecycleState initialLifecycleState) {
        mInitialLifecycleState = initialLifecycleState;
        return this;
    }

    public ReactInstanceManagerBuilder setNativeModuleCallExceptionHandler(NativeModuleCallExceptionHandler handler) {
        mNativeModuleCallExceptionHandler = handler;
        return this;
    }

    public ReactInstanceManager build() {
        check(mApplication != null, "Application property has not been set with this builder");
        check(mInitialLifecycleState != null, "Initial lifecycle state was not set");
        check(mInitialLifecycleState != LifecycleState.RESUMED || mCurrentActivity != null,
                "Activity needs to be set if initial lifecycle state is resumed");
        // In React Native a JS bundle file or a custom bundle loader also passes this check and
        // the next; this builder offers only an asset name.
        check(mUseDeveloperSupport || mBundleAssetName != null,
                "JS Bundle File or Asset URL has to be provided when dev support is disabled");
        check(mJSMainModulePath != null || mBundleAssetName != null,
                "Either MainModulePath or JS Bundle File needs to be provided");
        return new ReactInstanceManager(mApplication, mCurrentActivity, mPackages,
                mNativeModuleCallExceptionHandler, mInitialLifecycleState, mUseDeveloperSupport,
                mJSMainModulePath, mBundleAssetName);
    }

    private static void check(boolean condition, String message) {
        if (!condition) {
            throw new AssertionError(message);
        }
    }
}
