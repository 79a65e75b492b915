/*
 * Renders the pull-to-refresh header as a Lottie animation pinned to the bottom, and optionally
 * reports its life cycle to one HeaderAnimationListener. The Lottie view stays hidden until
 * refresh prepare, grows with the pull distance, and loops through a ValueAnimator while
 * refreshing. It is hidden and rewound on reset or on successful completion. Position callbacks
 * both notify the listener and resize the animation view through the shared mLottieParams.
 */
package com.calterio.component.common.ptr.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.calterio.base.MainSDK;
import com.calterio.base.utils.DPIUtil;
import com.calterio.component.common.ptr.PtrFrameLayout;
import com.calterio.component.common.ptr.PtrUIHandler;
import com.calterio.component.common.ptr.indicator.PtrIndicator;
import com.calterio.component.common.utils.DisplayUtil;

/**
 * APP Recycler Header
 */

public class MRecyclerHeader extends FrameLayout implements PtrUIHandler {

    /**
     * Evaluated once at class load, so MainSDK must already hold the application. Sums 8dp, the
     * title height, and either the status bar height on API 23 and later or another 8dp below
     * that.
     */
    public static final int HEADER_HEIGHT = DPIUtil.dip2px(8) +
            DPIUtil.TITLE_HEIGHT +
            (isAndroidM() ? DisplayUtil.getStatusBarHeightFromResources(MainSDK.getApplication()) : DPIUtil.dip2px(8));

    private LottieAnimationView mLottieAnim;
    private ValueAnimator mAnimator;
    private FrameLayout.LayoutParams mLottieParams;
    /**
     * Height fraction of the animation view, kept between 0.3 and 1.0 by onUIPositionChange.
     */
    private float mPercent = 0.3f;

    private HeaderAnimationListener mHeaderMoveListener;

    public MRecyclerHeader(Context context) {
        this(context, null);
    }

    public MRecyclerHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MRecyclerHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mLottieAnim = new LottieAnimationView(context);
        mLottieAnim.loop(false);
        mLottieAnim.setVisibility(View.INVISIBLE);
        mLottieAnim.setAnimation("datarefresh.json");
        mLottieParams = new LayoutParams(LayoutParams.MATCH_PARENT, DPIUtil.TITLE_HEIGHT);
        mLottieParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        mLottieParams.setMargins(0, 0, 0, DPIUtil.dip2px(8));
        addView(mLottieAnim, mLottieParams);

        // Drives the Lottie progress by hand: each frame maps the animator's 0 to 1 fraction over
        // two seconds onto the animation, restarting until cancelled, so Lottie's own looping is
        // not used.
        mAnimator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(2000);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mLottieAnim.setProgress(animation.getAnimatedFraction());
            }
        });
        mAnimator.setRepeatMode(ValueAnimator.RESTART);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
    }

    /**
     * With the radius flag the height is a fixed 16dp plus the title height, with no status bar
     * part; otherwise it is the class constant.
     */
    public static int getHeaderHeight(boolean dataRefreshHeaderRadius) {
        return dataRefreshHeaderRadius ? (DPIUtil.dip2px(16) + DPIUtil.TITLE_HEIGHT) : HEADER_HEIGHT;
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        resetLottieAnim();
        mAnimator.cancel();
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        mLottieAnim.setVisibility(View.VISIBLE);
        if (mHeaderMoveListener != null) {
            mHeaderMoveListener.animationLoadingPrepare();
        }
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        // Starts the looping progress; it is cancelled only in reset or on successful completion.
        mAnimator.start();
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame, boolean isSuccessful) {
        // A failed refresh leaves the animation running and the view visible until reset stops it.
        if (!isSuccessful) return;

        mLottieAnim.setProgress(0.0f);
        mLottieAnim.cancelAnimation();

        resetLottieAnim();
        mAnimator.cancel();
        if (mHeaderMoveListener != null) {
            mHeaderMoveListener.animationLoadingComplete();
        }
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        // Pull distance that triggers refresh; the view's height scales against it.
        int height = frame.getOffsetToRefresh();
        int offsetY = ptrIndicator.getCurrentPosY();

        if (mHeaderMoveListener != null) {
            // The listener gets the current offset, the change since the last position (positive
            // when the offset grew), and whether the indicator belongs to the header.
            mHeaderMoveListener.headerPositionChange(offsetY,offsetY - ptrIndicator.getLastPosY(), ptrIndicator.isHeader());
        }

        // Example: with a trigger offset of 200 and offsetY 100 the fraction is 0.5; at offsetY 40
        // it would be 0.2, raised to 0.3. Past the trigger it is set to 1.0 a single time, and
        // later moves return early without a relayout.
        if (offsetY < height) {
            // the animation view never shrinks below 30% of the title height
            mPercent = Math.max((float) offsetY * 1.0f / height, 0.3f);
        } else if (mPercent != 1.0f) {
            mPercent = 1.0f;
        }else {
            return;
        }

        // With a title height of 150px and a fraction of 0.5 the view becomes 75px tall; the cast
        // truncates.
        mLottieParams.height = (int)(mPercent * DPIUtil.TITLE_HEIGHT);
        mLottieAnim.setLayoutParams(mLottieParams);
    }

    /**
     * Shared by reset and successful completion: stops any Lottie playback, hides the view and
     * rewinds it to the first frame.
     */
    private void resetLottieAnim() {
        mLottieAnim.cancelAnimation();
        mLottieAnim.setVisibility(View.INVISIBLE);
        mLottieAnim.setProgress(0.0f);
    }

    /**
     * Only one listener is kept; a new call replaces the old one, and null turns notifications
     * off.
     */
    public void setHeaderAnimationListener(HeaderAnimationListener listener) {
        this.mHeaderMoveListener = listener;
    }

    private static boolean isAndroidM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

}
