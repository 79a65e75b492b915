/*
 * Base fragment that inflates its layout once and reuses the same view when the view is recreated.
 * It calls init on the first inflation and update on each reuse. While its view exists it is
 * registered as a back press listener on the host activity, and loading-animation calls are passed
 * on to that host. Subclasses must override getLayoutId to return a positive id, and must
 * implement init.
 */
package com.velmetia.video.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.velmetia.video.utils.LayoutInflaterUtils;

public abstract class VelmeTiaBaseFragment extends Fragment implements VelmeTiaBaseActivity.BackPressListener {
    private ViewGroup mViewGroup;
    /**
     * Set in onAttach and read by onCreateView and onDestroyView, so those methods assume the
     * fragment is attached.
     */
    protected VelmeTiaBaseActivity activity;
    protected View view;

    private VelmeTiaBaseActivity attachActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a VelmeTiaBaseActivity, or this cast throws ClassCastException.
        this.activity = (VelmeTiaBaseActivity) activity;
        this.attachActivity = this.activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the view means the next attach inflates a new one and runs init again instead
        // of update.
        view = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The default getLayoutId returns -2, which fails this check, so a subclass that does not
        // override it throws here.
        if (getLayoutId() <= 0) {
            throw new RuntimeException("must provide an effective layout ID！");
        }
        // Registered on every view creation and removed in onDestroyView, so each registration has
        // a matching removal.
        activity.registerBackPressListener(this);
        if (view == null) {
            // Inflated with a null root, so the caller adds the view to its container.
            view = LayoutInflaterUtils.inflate(activity, getLayoutId(), null);
            if (view != null) {
                init();
            }
        } else {
            // A kept view is not inflated again; update lets the subclass refresh it.
            update();
        }

        if (view != null) {
            // Remove from old possible parent
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                // A reused view may still be attached to its previous container, and adding a view
                // that already has a parent throws IllegalStateException.
                parent.removeView(view);
            }
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Puts a fixed entry into the saved state before super saves the rest.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Removed before super tears down the view, matching the registration in onCreateView.
        activity.removeBackPressListener(this);
        super.onDestroyView();
    }

    public void showLoadingAnimation() {
        // attachActivity is null until onAttach, so calls made before that do nothing.
        if (this.attachActivity != null) {
            this.attachActivity.showLoadingAnimation();
        }
    }

    public void showLoadingBlockAnimation() {
        if (this.attachActivity != null) {
            this.attachActivity.showLoadingBlockAnimation();
        }
    }

    public void dismissLoadingAnimation() {
        if (this.attachActivity != null) {
            this.attachActivity.dismissLoadingAnimation();
        }
    }

    protected int getLayoutId() {
        return -2;
    }

    protected abstract void init();

    protected boolean needRemove() {
        return true;
    }

    @Override
    public boolean onBackPress() {
        // The default does not consume the key, so the back press goes on to later listeners and
        // the activity.
        return false;
    }

    public void update() {
    }

    /**
     * 释放资源方法
     */
    public void releaseResource() {

    }
}
