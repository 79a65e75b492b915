/*
 * Base activity shared by the app's screens. It starts the event SDK once per process, notifies
 * the SDK on every resume, and lets fragments or views intercept the back key through registered
 * listeners. It also records the status bar height once the window gains focus, and wraps a shared
 * loading view. Back listeners are asked in registration order, and the first one that returns
 * true consumes the key.
 */
package com.velmetia.video.base;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.velmetia.video.event.VelmeTiaEventSDK;
import com.velmetia.video.utils.DisplayUtils;
import com.velmetia.video.view.LoadingView;
import com.calterio.muskmelon.fenyubiz.global.CommonGlobal;

import java.util.ArrayList;

public abstract class VelmeTiaBaseActivity extends AppCompatActivity {
    /**
     * An ArrayList, so the same listener can be added twice, and remove takes out only one copy.
     */
    private ArrayList<BackPressListener> backPressListeners = new ArrayList<>();
    /**
     * Static, so it is shared by every activity in the process. It stays false while start returns
     * false, so start is tried again on the next onCreate.
     */
    private static boolean hasInit = false;

    public void registerBackPressListener(BackPressListener listener) {
        backPressListeners.add(listener);
    }

    public void removeBackPressListener(BackPressListener listener) {
        backPressListeners.remove(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!hasInit) {
            hasInit = VelmeTiaEventSDK.start();
        }
    }

    @Override
    protected void onDestroy() {
        // The loading view shown for this activity is dismissed before the platform teardown runs.
        dismissLoadingAnimation();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        VelmeTiaEventSDK.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // The down event always reaches super. Only the up event, where the platform runs its
            // default back handling, is offered to listeners.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                for (BackPressListener listener : backPressListeners) {
                    if (listener.onBackPress()) {
                        return true;
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // A height of 0 is treated as not yet measured. It is read once the window has focus
            // and is then kept for the whole process.
            if (CommonGlobal.STATUS_BAR_HEIGHT == 0) {
                CommonGlobal.STATUS_BAR_HEIGHT = DisplayUtils.getStatusBarHeight(this);
            }
        }
    }

    public void showLoadingAnimation() {
        // Uses the same shared view as showLoadingBlockAnimation and differs only in the false
        // passed to show.
        LoadingView.Companion.getInstance().show(this, false);
    }

    public void showLoadingBlockAnimation() {
        LoadingView.Companion.getInstance().show(this, true);
    }

    public void dismissLoadingAnimation() {
        LoadingView.Companion.getInstance().dismiss(this);
    }

    @SuppressWarnings("unchecked")
    public <T> T getView(int resourceID) {
        return (T) findViewById(resourceID);
    }

    /**
     * Returns null and sets no listener when no view has this id.
     */
    public <T extends View> T setupClick(int viewId, View.OnClickListener listener) {
        View view = findViewById(viewId);
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return (T) view;
    }

    /**
     * Return true to consume the back key so that neither later listeners nor the activity see it.
     */
    public interface BackPressListener {
        boolean onBackPress();
    }
}
