/*
 * Collects guide settings in public fields that GuideController copies in its constructor. The
 * with methods of MfwGuideHelper create it, chained setters fill it, and build or show end the
 * chain. Both of those run check first, so a missing label or an unattached fragment fails before
 * any view is touched. The element list is handed to the controller by reference, not copied.
 */
package com.calterio.component.common.guide.core;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.BlurMaskFilter;
import android.text.TextUtils;
import android.view.View;

import com.calterio.component.common.guide.element.GuideElement;
import com.calterio.component.common.guide.listener.OnGuideViewChangedListener;
import com.calterio.component.common.guide.listener.OnPageChangedListener;

import java.util.ArrayList;
import java.util.List;

public class Builder {
    public Activity activity;
    public View anchorView;
    public Fragment fragment;
    public androidx.fragment.app.Fragment v4Fragment;
    public OnGuideViewChangedListener guideViewChangedListener;
    public OnPageChangedListener pageChangedListener;
    /**
     * By default a guide is shown once per label.
     */
    public int showCount = 1;
    public boolean isAlwaysShow;
    /**
     * Left at 0 unless set. The controller replaces only negative radii with its default, so 0
     * stays 0.
     */
    public int shadowBlurRadius;
    public BlurMaskFilter.Blur shadowBlurType;
    public String guideLabel;
    public List<GuideElement> guideElements = new ArrayList<>();

    public Builder(Activity activity) {
        this.activity = activity;
    }

    public Builder(Fragment fragment) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();
    }

    public Builder(androidx.fragment.app.Fragment v4Fragment) {
        this.v4Fragment = v4Fragment;
        this.activity = v4Fragment.getActivity();
    }


    public Builder setGuideViewChangedListener(OnGuideViewChangedListener listener) {
        this.guideViewChangedListener = listener;
        return this;
    }

    public Builder setPageChangedListener(OnPageChangedListener listener) {
        this.pageChangedListener = listener;
        return this;
    }

    public Builder anchorView(View anchorView) {
        this.anchorView = anchorView;
        return this;
    }

    /**
     * A count of -1 turns on always-show, which ignores the stored count. For example,
     * setShowCount(3) lets the guide appear on three show calls; the fourth call marks it expired
     * instead.
     */
    public Builder setShowCount(int count) {
        this.showCount = count;
        this.isAlwaysShow = count == -1;
        return this;
    }

    public Builder setShadowRadius(int shadowRadius) {
        this.shadowBlurRadius = shadowRadius;
        return this;
    }

    public Builder setShadowType(BlurMaskFilter.Blur blurType) {
        this.shadowBlurType = blurType;
        return this;
    }

    /**
     * Each call appends, so the elements are shown one after another in the order they were added.
     */
    public Builder setGuideElement(GuideElement element) {
        this.guideElements.add(element);
        return this;
    }

    public Builder setGuideLabel(String guideLabel) {
        this.guideLabel = guideLabel;
        return this;
    }

    public GuideController build() {
        check();
        return new GuideController(this);
    }

    /**
     * Same as build, but the controller is also told to show at once; the actual display is still
     * posted to the container view.
     */
    public GuideController show() {
        check();
        GuideController controller = new GuideController(this);
        controller.show();
        return controller;
    }

    private void check() {
        if (TextUtils.isEmpty(guideLabel)) {
            throw new IllegalArgumentException("You need set a guide label for this builder, Please check it.");
        }
        // The fragment constructors take the activity from getActivity, which is null for a
        // fragment that is not attached. This check catches that case.
        if (activity == null && (fragment != null || v4Fragment != null)) {
            throw new IllegalStateException("Activity is null, please check it when shown MfwGuideLayout");
        }
    }
}
