/*
 * Shows BottomTipView cards one after another inside a FrameLayout, using two instances that swap
 * roles on each setData. The newly filled card animates in, while the previous one, if still
 * shown, animates out. A CountDownTimer dismisses the current card after six seconds, and a tap on
 * a card dismisses it through onFinish and close. The isReset flag records whether no card is
 * showing, which decides whether an out animation is needed. The activity lifecycle is observed so
 * the timer is cancelled on destroy.
 */
package com.calterio.feedback.lib.tipsview;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.GenericLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.calterio.feedback.lib.R;

public class MfwBottomTipView extends FrameLayout implements GenericLifecycleObserver, OnFinishCallback {
    private AppCompatActivity mActivity;
    private BottomTipView currentShowBottomTip;
    private BottomTipView hiddenShowBottomTip;
    private Animation mInAnimation;
    private Animation mOutAnimation;
    private Animation mOutFromBottomAnimation;
    private CountDownTimer countDownTimer;
    /**
     * True when no card is on screen, both at start and after the dismiss animation ends; false
     * from setData until that animation ends.
     */
    private boolean isReset = true;

    public MfwBottomTipView(AppCompatActivity mActivity) {
        super(mActivity);
        this.mActivity = mActivity;
        // This registration is paired with removeObserver on ON_DESTROY.
        mActivity.getLifecycle().addObserver(this);
        init(mActivity);
    }

    private void init(Context context) {
        hiddenShowBottomTip = new BottomTipView(context);
        // Both cards get the same size and the same 20dp side and bottom margins, so they occupy
        // the same spot and can swap roles.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = dp2px(20);
        layoutParams.rightMargin = dp2px(20);
        layoutParams.bottomMargin = dp2px(20);
        addView(hiddenShowBottomTip, layoutParams);
        hiddenShowBottomTip.setVisibility(INVISIBLE);

        currentShowBottomTip = new BottomTipView(context);
        LayoutParams currentLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        currentLp.leftMargin = dp2px(20);
        currentLp.rightMargin = dp2px(20);
        currentLp.bottomMargin = dp2px(20);
        addView(currentShowBottomTip, currentLp);
        currentShowBottomTip.setVisibility(INVISIBLE);

        mOutAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_get_out_500);
        mInAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_in_from_bottom);
        mOutFromBottomAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_out_from_bottom);

        mOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hiddenShowBottomTip.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        mInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The incoming card is set VISIBLE only when its in animation ends, so it stays
                // shown after the animation.
                currentShowBottomTip.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        mOutFromBottomAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Dismissal hides both cards and clears their animations, then marks the view as
                // reset so the next setData skips the out animation for the hidden card.
                hiddenShowBottomTip.setVisibility(INVISIBLE);
                currentShowBottomTip.setVisibility(GONE);
                hiddenShowBottomTip.clearAnimation();
                currentShowBottomTip.clearAnimation();
                isReset = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        isReset = true;
    }

    public void setData(MfwTipModel model, ClickActionListener clickActionListener) {
        // Cancelling first stops an earlier timer from dismissing the new card early.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Swap roles: the hidden card becomes current and is refilled, and the card just shown
        // becomes hidden so it can animate out. For example, with A shown and B hidden, B then
        // shows the new model and A leaves.
        BottomTipView lastShownTip = this.currentShowBottomTip;
        this.currentShowBottomTip = this.hiddenShowBottomTip;
        hiddenShowBottomTip = lastShownTip;
        this.currentShowBottomTip.setData(model);
        this.currentShowBottomTip.setClickActionListener(clickActionListener);
        this.currentShowBottomTip.setOnFinishCallback(this);
        this.currentShowBottomTip.startAnimation(mInAnimation);
        // The old card needs an out animation only while a card is still showing; after a reset it
        // is already hidden.
        if (!isReset) {
            hiddenShowBottomTip.startAnimation(mOutAnimation);
        }
        isReset = false;
        // Six-second timer whose two-second ticks do nothing. onFinish reads the field when it
        // fires, and that is the card set here, because any newer setData cancels this timer.
        countDownTimer = new CountDownTimer(6 * 1000, 2 * 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                currentShowBottomTip.startAnimation(mOutFromBottomAnimation);
            }
        };
        countDownTimer.start();
    }

    private int dp2px(int dp) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5);
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // Cancelling on destroy keeps the timer from starting an animation on the views of a
        // destroyed activity.
        if (event == Lifecycle.Event.ON_DESTROY) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            mActivity.getLifecycle().removeObserver(this);
        }
    }

    /**
     * Cancels the auto-dismiss and plays the dismiss animation on the current card; isReset
     * becomes true only when that animation ends.
     */
    public void close() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        currentShowBottomTip.startAnimation(mOutFromBottomAnimation);
    }

    @Override
    public void onFinish() {
        close();
    }
}
