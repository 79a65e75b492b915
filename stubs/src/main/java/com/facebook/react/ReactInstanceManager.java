// Stand-in for React Native's ReactInstanceManager, written for this project (no JS runtime).
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.JSHost;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Builds the React instance from its packages (context, native modules, view managers), follows
 * the host activity's lifecycle and tells the instance listeners. Everything runs on the caller's
 * thread; "in background" methods run at once.
 */
public class ReactInstanceManager {

    /** Told when a React context has been created and set up. */
    public interface ReactInstanceEventListener {
        void onReactContextInitialized(ReactContext context);
    }

    private final Application mApplication;
    private final List<ReactPackage> mPackages;
    private final NativeModuleCallExceptionHandler mNativeModuleCallExceptionHandler;
    private final boolean mUseDeveloperSupport;
    private final String mJSMainModulePath;
    private final String mBundleAssetName;
    private final CopyOnWriteArraySet<ReactInstanceEventListener> mReactInstanceEventListeners =
            new CopyOnWriteArraySet<ReactInstanceEventListener>();
    private final List<ReactRootView> mAttachedRootViews = new ArrayList<ReactRootView>();

    private volatile ReactContext mCurrentReactContext;
    private boolean mHasStartedCreatingInitialContext;
    private LifecycleState mLifecycleState;
    private Activity mCurrentActivity;
    private DefaultHardwareBackBtnHandler mDefaultBackButtonImpl;
    private boolean mInBackPress;

    ReactInstanceManager(Application application, Activity currentActivity, List<ReactPackage> packages,
            NativeModuleCallExceptionHandler handler, LifecycleState initialLifecycleState,
            boolean useDeveloperSupport, String jsMainModulePath, String bundleAssetName) {
        mApplication = application;
        mCurrentActivity = currentActivity;
        // React Native's constructor puts its own core modules package ahead of these (and a debug
        // package when developer support is on), so getPackages there includes them; here the list
        // holds only the packages given to the builder.
        mPackages = new ArrayList<ReactPackage>(packages);
        mNativeModuleCallExceptionHandler = handler;
        mLifecycleState = initialLifecycleState;
        mUseDeveloperSupport = useDeveloperSupport;
        mJSMainModulePath = jsMainModulePath;
        mBundleAssetName = bundleAssetName;
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    public List<ReactPackage> getPackages() {
        return Collections.unmodifiableList(mPackages);
    }

    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    public LifecycleState getLifecycleState() {
        return mLifecycleState;
    }

    public boolean hasStartedCreatingInitialContext() {
        return mHasStartedCreatingInitialContext;
    }

    public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
        mReactInstanceEventListeners.add(listener);
    }

    public void removeReactInstanceEventListener(ReactInstanceEventListener listener) {
        mReactInstanceEventListeners.remove(listener);
    }

    /** Creates and sets up the React context now, unless it was already started. */
    public void createReactContextInBackground() {
        // React Native asserts that this runs on the UI thread; this stub checks no thread.
        if (mHasStartedCreatingInitialContext) {
            return;
        }
        mHasStartedCreatingInitialContext = true;

        ReactApplicationContext context = new ReactApplicationContext(mApplication);
        // When no handler was set, React Native falls back to its developer-support manager; here
        // a null handler stays null.
        context.setNativeModuleCallExceptionHandler(mNativeModuleCallExceptionHandler);
        context.setCurrentActivity(mCurrentActivity);
        JSHost host = JSHost.of(context);
        for (ReactPackage reactPackage : mPackages) {
            List<NativeModule> modules = reactPackage.createNativeModules(context);
            if (modules != null) {
                for (NativeModule module : modules) {
                    host.addNativeModule(module);
                }
            }
            List<ViewManager> viewManagers = reactPackage.createViewManagers(context);
            if (viewManagers != null) {
                for (ViewManager viewManager : viewManagers) {
                    host.addViewManager(viewManager);
                }
            }
        }
        mCurrentReactContext = context;
        System.out.println("[RN] React context created; modules " + host.getModuleNames()
                + ", view managers " + host.getViewManagerNames()
                + " (stand-in: no JS bundle is loaded"
                + (mBundleAssetName != null ? ", asset " + mBundleAssetName : "")
                + (mUseDeveloperSupport ? ", dev support " + mJSMainModulePath : "") + ")");
        if (mLifecycleState == LifecycleState.RESUMED) {
            context.onHostResume(mCurrentActivity);
        }
        for (ReactInstanceEventListener listener : mReactInstanceEventListeners) {
            listener.onReactContextInitialized(context);
        }
    }

    /** Uses the root view's activity when the manager has none yet. */
    void setCurrentActivityIfNone(Activity activity) {
        if (mCurrentActivity == null) {
            mCurrentActivity = activity;
            ReactContext context = mCurrentReactContext;
            if (context != null && !context.hasCurrentActivity()) {
                context.setCurrentActivity(activity);
            }
        }
    }

    void attachRootView(ReactRootView rootView) {
        if (!mAttachedRootViews.contains(rootView)) {
            mAttachedRootViews.add(rootView);
        }
        System.out.println("[RN] runApplication " + rootView.getJSModuleName()
                + " (stand-in: no JS, the root view stays empty)");
    }

    void detachRootView(ReactRootView rootView) {
        mAttachedRootViews.remove(rootView);
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        mDefaultBackButtonImpl = defaultBackButtonImpl;
        onHostResume(activity);
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = activity;
        ReactContext context = mCurrentReactContext;
        if (context != null) {
            if (mLifecycleState != LifecycleState.RESUMED) {
                context.onHostResume(activity);
            } else {
                context.setCurrentActivity(activity);
            }
        }
        mLifecycleState = LifecycleState.RESUMED;
    }

    public void onHostPause(Activity activity) {
        // This stub ignores the activity; React Native asserts that it is the current activity
        // whenever one is set.
        onHostPause();
    }

    public void onHostPause() {
        ReactContext context = mCurrentReactContext;
        if (context != null) {
            if (mLifecycleState == LifecycleState.BEFORE_CREATE) {
                context.onHostResume(mCurrentActivity);
                context.onHostPause();
            } else if (mLifecycleState == LifecycleState.RESUMED) {
                context.onHostPause();
            }
        }
        mLifecycleState = LifecycleState.BEFORE_RESUME;
    }

    /** Acts only when activity is the current activity (another screen may share this manager). */
    public void onHostDestroy(Activity activity) {
        if (activity == mCurrentActivity) {
            onHostDestroy();
        }
    }

    public void onHostDestroy() {
        ReactContext context = mCurrentReactContext;
        if (context != null) {
            if (mLifecycleState == LifecycleState.RESUMED) {
                context.onHostPause();
                mLifecycleState = LifecycleState.BEFORE_RESUME;
            }
            if (mLifecycleState == LifecycleState.BEFORE_RESUME) {
                context.onHostDestroy();
            }
        }
        mLifecycleState = LifecycleState.BEFORE_CREATE;
        mCurrentActivity = null;
    }

    /**
     * JS has no back handler here, so the back press goes straight to the host's default handler.
     * A back press that arrives again from inside that handler is dropped: on a device the two
     * would bounce between native and JS for ever.
     */
    public void onBackPressed() {
        DefaultHardwareBackBtnHandler handler = mDefaultBackButtonImpl;
        if (handler == null) {
            return;
        }
        if (mInBackPress) {
            System.out.println("[RN] onBackPressed called again from invokeDefaultOnBackPressed; dropped");
            return;
        }
        mInBackPress = true;
        try {
            handler.invokeDefaultOnBackPressed();
        } finally {
            mInBackPress = false;
        }
    }

    /** Nothing in this project listens for activity results through React, so nothing to do. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /** Developer support is not available in the stand-in. */
    public void showDevOptionsDialog() {
    }

    /** Ends the instance: lifecycle to BEFORE_CREATE, context dropped, root views detached. */
    public void destroy() {
        onHostDestroy();
        mAttachedRootViews.clear();
        // React Native calls destroy() on the current context before dropping it; this stub only
        // drops the reference.
        mCurrentReactContext = null;
        mHasStartedCreatingInitialContext = false;
    }
}
