/*
 * A bottom-anchored tip bubble: a vertical LinearLayout with a small close icon stacked above a
 * FloatTipView, slid in and out by two loaded animations. setData fills the inner view, plays the
 * in-animation, then either starts a 6-second timer or shows the close icon. The close icon, the
 * inner view's finish callback and close() itself all cancel the timer and play the out-animation;
 * the timer plays the out-animation directly when it runs out. The timer and close listener are
 * replaced on each setData call. The host activity's lifecycle is observed so a pending timer is
 * cancelled when the activity is destroyed.
 */
package com.calterio.feedback.lib.tipsview;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.GenericLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.calterio.feedback.lib.R;

/**
 * 底部提示气泡
 */
public class MfwFloatTipView extends LinearLayout implements GenericLifecycleObserver, OnFinishCallback {

    private ImageView closeImage;
    private FloatTipView mFloatTipView;
    private CloseActionListener mCloseActionListener;

    /**
     * Kept only so the observer can be removed from this activity's lifecycle on ON_DESTROY.
     */
    private AppCompatActivity mActivity;

    public MfwFloatTipView(AppCompatActivity activity) {
        super(activity);
        this.mActivity = activity;
        // Registers before the child views exist; onStateChanged only touches the timer and the
        // lifecycle, so this order is fine.
        activity.getLifecycle().addObserver(this);
        init(activity);
    }

    /**
     * Rounds to the nearest pixel: at density 2.75, 16dp gives 44.0 + 0.5 = 44.5, truncated to 44.
     */
    private int dp2px(int dp) {
        return (int) (getContext().getResources().getDisplayMetrics().density * dp + 0.5);
    }

    private Animation mOutAnimation;
    private Animation mInAnimation;

    private void init(Context context) {
        setOrientation(VERTICAL);
        closeImage = new ImageView(context);
        // The close icon is a 16dp square pinned to the end, 20dp from the right edge and 8dp
        // above the bubble.
        LayoutParams layoutParams = new LayoutParams(dp2px(16), dp2px(16));
        layoutParams.gravity = Gravity.END;
        layoutParams.rightMargin = dp2px(20);
        layoutParams.bottomMargin = dp2px(8);

        closeImage.setScaleType(ImageView.ScaleType.FIT_XY);
        closeImage.setImageResource(R.drawable.icon_cleanup_m_2);
        addView(closeImage, layoutParams);

        mFloatTipView = new FloatTipView(context);
        LayoutParams tipsLayoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tipsLayoutParam.leftMargin = dp2px(20);
        tipsLayoutParam.rightMargin = dp2px(20);
        tipsLayoutParam.bottomMargin = dp2px(20);
        addView(mFloatTipView, tipsLayoutParam);

        mOutAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_out_from_bottom);
        mInAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_in_from_bottom);

        mOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The close listener fires as soon as the out-animation starts, not after it
                // finishes; the view is hidden only at the end.
                if (mCloseActionListener != null) {
                    mCloseActionListener.onClose();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Visibility is restored at the start of the in-animation, undoing the GONE left
                // by a previous out-animation.
                setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Null until the first auto-closing setData; cancelled on every setData, close and ON_DESTROY.
     */
    private CountDownTimer countDownTimer;

    public void setData(MfwTipModel model, View.OnClickListener clickListener, ClickActionListener clickActionListener, CloseActionListener closeActionListener) {
        // Stops the previous tip's timer so it cannot slide out the tip being shown now.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        this.mCloseActionListener = closeActionListener;
        mFloatTipView.setData(model, clickListener);
        mFloatTipView.setClickActionListener(clickActionListener);
        // When the inner view reports it has finished, this view's onFinish runs close().
        mFloatTipView.setOnFinishCallback(this);
        startAnimation(mInAnimation);
        if (model.autoClose) {
            closeImage.setVisibility(GONE);
            // Runs 6000 ms in total; the 2000 ms tick interval has no effect because onTick is
            // empty.
            countDownTimer = new CountDownTimer(6 * 1 * 1000, 2000) {
                @Override
                public void onFinish() {
                    startAnimation(mOutAnimation);
                }

                @Override
                public void onTick(long millisUntilFinished) {
                }
            }.start();
        } else {
            // Without auto-close the bubble stays until the icon is tapped or close() is called
            // from outside.
            closeImage.setVisibility(VISIBLE);
            closeImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });
        }
    }

    /**
     * Safe to call with no timer; cancelling first keeps a running timer from replaying the
     * out-animation later.
     */
    public void close(){
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        startAnimation(mOutAnimation);
    }

    @Override
    public void onFinish() {
        close();
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        // Cancelling on destroy keeps the timer from starting an animation on a view whose
        // activity is gone.
        if (event == Lifecycle.Event.ON_DESTROY) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            mActivity.getLifecycle().removeObserver(this);
        }
    }
}
