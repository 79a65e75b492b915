/*
 * Runs the packaged React Native app inside a native activity. One ReactInstanceManager is built
 * in onCreate and the root view is started with it. The activity's pause, resume, destroy, back,
 * activity-result and menu-key events are then passed on to that manager, so the script side
 * follows the host lifecycle. The back key goes to React first, and React can send it back through
 * invokeDefaultOnBackPressed to the normal activity behavior.
 */
package com.velmetia.video.base;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.Toast;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.shell.MainReactPackage;
import com.velmetia.video.CommonPackage;
import com.velmetia.video.utils.StatusBarUtils;

/**
 * Hosts a React Native root view running the bundled "VelmeTiaVideo" app with developer support
 * turned off.
 */
public class ReactNativeActivity extends VelmeTiaBaseActivity implements DefaultHardwareBackBtnHandler {
    /**
     * Request code that onActivityResult checks in order to show a toast when the overlay
     * permission is still missing.
     */
    private final int OVERLAY_PERMISSION_REQ_CODE = 1;
    private ReactRootView mReactRootView;
    private ReactInstanceManager mReactInstanceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate runs first, so the event SDK start it triggers happens before any
        // React setup.
        super.onCreate(savedInstanceState);
        // 设置白天模式
        StatusBarUtils.setWindowStyle(this, true);
        StatusBarUtils.setLightStatusBar(this, true);

        // Created before the manager, but it only gets content when startReactApplication is
        // called with the manager.
        mReactRootView = new ReactRootView(this);
        // The bundle is loaded from assets by name, with the main and project packages registered.
        // Exceptions from native modules are only printed by the handler below. The manager starts
        // in the RESUMED state instead of waiting for the first onHostResume.
        mReactInstanceManager = ReactInstanceManager.builder()
                .setApplication(getApplication())
                .setCurrentActivity(this)
                .setBundleAssetName("index.android.bundle")
                .addPackage(new MainReactPackage())
                .addPackage(new CommonPackage())
                .setNativeModuleCallExceptionHandler(new NativeModuleCallExceptionHandler() {
                    @Override
                    public void handleException(Exception e) {
                        e.printStackTrace();
                    }
                })
                .setJSMainModulePath("index.js")
                .setUseDeveloperSupport(false)
                .setInitialLifecycleState(LifecycleState.RESUMED)
                .build();
        // The module name must match the component the bundle registers, and null means no initial
        // props are passed.
        mReactRootView.startReactApplication(mReactInstanceManager, "VelmeTiaVideo", null);

        // The React root view becomes the whole content of the activity, with no native layout
        // around it.
        setContentView(mReactRootView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null checks keep lifecycle forwarding from failing if onCreate did not get far
        // enough to build the manager.
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mReactInstanceManager != null) {
            // Passing this as the back button handler lets React call invokeDefaultOnBackPressed
            // when the script does not consume a back press.
            mReactInstanceManager.onHostResume(this, this);
        }
    }

    @Override
    public void onBackPressed() {
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onBackPressed();
        } else {
            // Reached only when no React manager exists; otherwise React handles the back press
            // and, where the script does not, calls invokeDefaultOnBackPressed.
            super.onBackPressed();
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // Calls the activity's own back behavior directly, skipping the override above, so a back
        // press that React hands back does not loop into React again.
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The host is destroyed first, then the root view is unmounted. Each step is skipped if
        // its object was never created.
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostDestroy(this);
        }
        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Settings.canDrawOverlays needs API 23 or higher.
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            if (!Settings.canDrawOverlays(this)) {
                Toast.makeText(this, "SYSTEM_ALERT_WINDOW permission not granted", Toast.LENGTH_SHORT).show();
            }
        }
        // Every result is forwarded to React modules, including the overlay one checked above.
        mReactInstanceManager.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key opens React's dev options dialog and returns true to consume the event. Any
        // other key falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU && mReactInstanceManager != null) {
            mReactInstanceManager.showDevOptionsDialog();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
