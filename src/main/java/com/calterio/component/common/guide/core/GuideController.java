/*
 * Shows a sequence of guide overlays on top of an anchor view. The constructor copies the
 * Builder's settings and picks a FrameLayout container, either the anchor itself, the activity
 * content view, or a new FrameLayout wrapped around the anchor. show checks the stored show count,
 * then posts a runnable that adds one MfwGuideLayout per element. Each dismiss moves on to the
 * next element until the last one ends the guide. While a guide is up, a headless listener
 * fragment in the host fragment calls remove when the host's view is destroyed.
 */
package com.calterio.component.common.guide.core;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.BlurMaskFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calterio.component.common.guide.MfwGuideHelper;
import com.calterio.component.common.guide.element.GuideElement;
import com.calterio.component.common.guide.lifecycle.FragmentLifecycleAdapter;
import com.calterio.component.common.guide.lifecycle.ListenerFragment;
import com.calterio.component.common.guide.lifecycle.V4ListenerFragment;
import com.calterio.component.common.guide.listener.OnGuideViewChangedListener;
import com.calterio.component.common.guide.listener.OnPageChangedListener;

import java.lang.reflect.Field;
import java.util.List;

public class GuideController {

    private Activity activity;
    private Fragment fragment;
    private androidx.fragment.app.Fragment v4Fragment;
    private OnGuideViewChangedListener guideViewChangedListener;
    private OnPageChangedListener pageChangedListener;
    private BlurMaskFilter.Blur shadowBlurType;
    private String guideLabel;
    private boolean isAlwaysShow;
    private int showCount;
    private int shadowBlurRadius;
    private List<GuideElement> guideElements;
    private FrameLayout parentView;
    /**
     * The overlay now on screen; null before the first show and after remove.
     */
    private MfwGuideLayout currentLayout;
    /**
     * Position in guideElements of the overlay now on screen.
     */
    private int currentLayoutIndex;
    /**
     * Stays -1 unless the anchor had to be wrapped; it then holds the anchor's former position in
     * its parent.
     */
    private int indexInParent = -1;
    /**
     * Guards show against starting a second sequence while one is on screen.
     */
    private boolean isShowing;

    /**
     * Shared by the add and remove paths, so both find the same listener fragment.
     */
    private static final String GUIDE_VIEW_LISTENER_FRAGMENT_TAG = "guide_view_listener_fragment";
    private static final int DEFAULT_SHADOW_RADIUS = 10;
    private static final BlurMaskFilter.Blur DEFAULT_SHADOW_TYPE = BlurMaskFilter.Blur.INNER;

    public GuideController(Builder builder) {
        this.activity = builder.activity;
        this.fragment = builder.fragment;
        this.v4Fragment = builder.v4Fragment;
        this.guideViewChangedListener = builder.guideViewChangedListener;
        this.pageChangedListener = builder.pageChangedListener;
        this.guideLabel = builder.guideLabel;
        this.isAlwaysShow = builder.isAlwaysShow;
        this.guideElements = builder.guideElements;
        this.showCount = builder.showCount;
        this.shadowBlurRadius = builder.shadowBlurRadius;
        this.shadowBlurType = builder.shadowBlurType;

        View anchorView;
        if (builder.anchorView == null) {
            // With no anchor set, the overlay covers the activity's content view, so activity must
            // be non-null here.
            anchorView = activity.findViewById(android.R.id.content);
        } else {
            anchorView = builder.anchorView;
        }

        //若是FrameLayout容器则直接装备，若非则包一层
        if (anchorView instanceof FrameLayout) {
            // Overlays are stacked as FrameLayout children on top of the anchor, so a FrameLayout
            // can be used directly.
            this.parentView = (FrameLayout) anchorView;
        } else {
            // The wrapper takes the anchor's slot, index and layout params, so the parent lays out
            // the same space. The anchor is then re-added inside it, filling the wrapper.
            FrameLayout frameLayout = new FrameLayout(activity);
            ViewGroup parent = (ViewGroup) anchorView.getParent();
            indexInParent = parent.indexOfChild(anchorView);
            parent.removeView(anchorView);
            if (indexInParent >= 0) {
                parent.addView(frameLayout, indexInParent, anchorView.getLayoutParams());
            } else {
                parent.addView(frameLayout, anchorView.getLayoutParams());
            }
            frameLayout.addView(anchorView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            this.parentView = frameLayout;
        }
    }

    public int getShadowBlurRadius() {
        // A negative radius falls back to 10; for example, -1 gives 10, while 0 is returned as 0.
        return shadowBlurRadius < 0 ? DEFAULT_SHADOW_RADIUS : shadowBlurRadius;
    }

    public BlurMaskFilter.Blur getShadowBlurType() {
        return shadowBlurType == null ? DEFAULT_SHADOW_TYPE : shadowBlurType;
    }

    private void showGuideView() {
        // Builds the overlay for currentLayoutIndex, adds it on top filling the container, and
        // chains its dismiss to showNextOrRemoveView.
        GuideElement guideElement = guideElements.get(currentLayoutIndex);
        MfwGuideLayout tempLayout = new MfwGuideLayout(activity, guideElement, this);
        tempLayout.setOnGuideLayoutDismissListener(new MfwGuideLayout.OnGuideLayoutDismissListener() {
            @Override
            public void onGuideLayoutDismiss(MfwGuideLayout guideLayout) {
                showNextOrRemoveView();
            }
        });
        parentView.addView(tempLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        currentLayout = tempLayout;

        if (pageChangedListener != null) {
            pageChangedListener.onPageChanged(currentLayoutIndex);
        }

        isShowing = true;
    }

    /**
     * 展示下一个引导view，没有则结束引导
     */
    private void showNextOrRemoveView() {
        // With three elements, indices 0, 1 and 2 are shown in turn. Dismissing index 2 ends the
        // guide and notifies the listener.
        if (currentLayoutIndex < guideElements.size() - 1) {
            currentLayoutIndex++;
            showGuideView();
        } else {
            if (guideViewChangedListener != null) {
                guideViewChangedListener.onGuideViewDismiss(this);
            }
            removeListenerFragment();
            isShowing = false;
        }
    }

    /**
     * 重新布局并展示
     */
    public void show() {
        if (isShowing) {
            return;
        }
        // A label never shown reads as 0. With the default showCount of 1, the first call shows
        // the guide and stores 1. A later call finds 1 not below 1 and marks the label expired
        // instead.
        final int currentShowHadShownCount = MfwGuideHelper.getGuideShownCount(activity, guideLabel, 0);
        if (isAlwaysShow || currentShowHadShownCount < showCount) {
            // Display is posted to the container's message queue. The empty-list check, the show
            // callbacks and the count increment therefore all happen when the runnable runs, not
            // during this call.
            parentView.post(new Runnable() {
                @Override
                public void run() {
                    // An empty element list fails here, inside the posted runnable, rather than
                    // when show is called.
                    if (guideElements == null || guideElements.size() == 0) {
                        throw new IllegalStateException("No guide view show!! Please add at least one.");
                    }

                    currentLayoutIndex = 0;
                    showGuideView();
                    if (guideViewChangedListener != null) {
                        guideViewChangedListener.onGuideViewShow(GuideController.this);
                    }

                    //添加监听生命周期的fragment，主要监听生命周期
                    addListenerFragment();
                    MfwGuideHelper.setGuideShownCount(activity, guideLabel, currentShowHadShownCount + 1);
                }
            });
        } else {
            MfwGuideHelper.setGuideShownExpire(activity, guideLabel, true);
        }
    }

    /**
     * 移除当前引导view
     */
    public void remove() {
        // Does nothing except clear isShowing when no overlay is attached.
        if (currentLayout != null && currentLayout.getParent() != null) {
            ViewGroup container = (ViewGroup) currentLayout.getParent();
            container.removeView(currentLayout);
            if (!(container instanceof FrameLayout)) {
                ViewGroup parentContainer = (ViewGroup) container.getParent();
                View child = container.getChildAt(0);
                container.removeAllViews();
                if (child != null) {
                    if (indexInParent > 0) {
                        parentContainer.addView(child, indexInParent, container.getLayoutParams());
                    } else {
                        parentContainer.addView(child, container.getLayoutParams());
                    }
                }
            }

            if (guideViewChangedListener != null) {
                guideViewChangedListener.onGuideViewDismiss(this);
            }
            // Clearing the reference makes a second remove call skip the dismiss callback.
            currentLayout = null;
        }
        isShowing = false;
    }

    /**
     * 添加监听页面生命周期的fragment
     */
    private void addListenerFragment() {
        // Only a controller built from a fragment gets a lifecycle listener. A controller built
        // from an activity relies on the dismiss chain or explicit remove calls.
        if (fragment != null) {
            compatibleFragment(fragment);
            // compatibleFragment has just set the fragment's mChildFragmentManager field to null
            // by reflection, before the child manager is fetched here.
            FragmentManager v1FragmentManager = fragment.getChildFragmentManager();
            ListenerFragment listenerFragment =
                    (ListenerFragment) v1FragmentManager.findFragmentByTag(GUIDE_VIEW_LISTENER_FRAGMENT_TAG);
            // An existing listener with the tag is reused, so repeated shows do not add
            // duplicates. Its callback is replaced by this controller's callback.
            if (listenerFragment == null) {
                listenerFragment = new ListenerFragment();
                // commitAllowingStateLoss lets the add go ahead even after the host has saved its
                // state; the listener may then be lost if the host is restored.
                v1FragmentManager.beginTransaction().add(listenerFragment,
                        GUIDE_VIEW_LISTENER_FRAGMENT_TAG).commitAllowingStateLoss();
            }
            listenerFragment.setFragmentLifecycle(new FragmentLifecycleAdapter() {
                @Override
                public void onDestroyView() {
                    // When the host fragment's view is destroyed, the overlay is removed so it
                    // does not outlive the page it covered.
                    GuideController.this.remove();
                }
            });
        }

        if (v4Fragment != null) {
            androidx.fragment.app.FragmentManager v4FragmentManager = v4Fragment.getChildFragmentManager();
            V4ListenerFragment listenerFragment =
                    (V4ListenerFragment) v4FragmentManager.findFragmentByTag(GUIDE_VIEW_LISTENER_FRAGMENT_TAG);
            if (listenerFragment == null) {
                listenerFragment = new V4ListenerFragment();
                v4FragmentManager.beginTransaction().add(listenerFragment,
                        GUIDE_VIEW_LISTENER_FRAGMENT_TAG).commitAllowingStateLoss();
            }
            listenerFragment.setFragmentLifecycle(new FragmentLifecycleAdapter() {
                @Override
                public void onDestroyView() {
                    GuideController.this.remove();
                }
            });
        }
    }

    /**
     * 移除添加的fragment
     */
    private void removeListenerFragment() {
        // Called when the last element is dismissed, and looks up the listener by the same tag
        // used when adding it.
        if (fragment != null) {
            FragmentManager v1FragmentManager = fragment.getChildFragmentManager();
            ListenerFragment listenerFragment =
                    (ListenerFragment) v1FragmentManager.findFragmentByTag(GUIDE_VIEW_LISTENER_FRAGMENT_TAG);
            if (listenerFragment != null) {
                v1FragmentManager.beginTransaction()
                        .remove(listenerFragment).commitAllowingStateLoss();
            }
        }

        if (v4Fragment != null) {
            androidx.fragment.app.FragmentManager v4FragmentManager = v4Fragment.getChildFragmentManager();
            V4ListenerFragment listenerFragment =
                    (V4ListenerFragment) v4FragmentManager.findFragmentByTag(GUIDE_VIEW_LISTENER_FRAGMENT_TAG);
            if (listenerFragment != null) {
                v4FragmentManager.beginTransaction()
                        .remove(listenerFragment).commitAllowingStateLoss();
            }
        }
    }

    /**
     * 通过反射将fragment的mChildFragmentManager置空
     */
    private void compatibleFragment(Fragment fragment) {
        try {
            // A missing field or denied access is rethrown as RuntimeException and propagates out
            // of the posted show runnable.
            final Field f = Fragment.class.getDeclaredField("mChildFragmentManager");
            f.setAccessible(true);
            f.set(fragment, null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
