/*
 * Collects property animators for a fixed set of views and plays them together as one AnimatorSet.
 * Each alpha call adds one animator per non-null view, while duration and onStop only store
 * settings that start reads.
 */
package com.calterio.video.viewanimator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * One animation of some views, built by chained calls and run by {@link #start()}.
 */
public class AnimationBuilder {

    private final View[] mViews;
    private final List<Animator> mAnimators = new ArrayList<>();
    /**
     * Milliseconds applied to every animator in the set; 300 unless duration is called.
     */
    private long mDuration = 300;
    private AnimationListener.Stop mStopListener;

    /**
     * Package-private, so builders come from ViewAnimator.animate.
     */
    AnimationBuilder(View[] views) {
        mViews = views;
    }

    /** Animates the alpha through these values (one value: from the current alpha to it). */
    public AnimationBuilder alpha(float... values) {
        for (View view : mViews) {
            if (view != null) {
                mAnimators.add(ObjectAnimator.ofFloat(view, View.ALPHA, values));
            }
        }
        return this;
    }

    public AnimationBuilder duration(long duration) {
        mDuration = duration;
        return this;
    }

    public AnimationBuilder onStop(AnimationListener.Stop stop) {
        mStopListener = stop;
        return this;
    }

    public void start() {
        AnimatorSet set = new AnimatorSet();
        // Each start builds a new set from the accumulated list, so calling start again replays
        // every animation added so far.
        set.playTogether(mAnimators);
        set.setDuration(mDuration);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mStopListener != null) {
                    mStopListener.onStop();
                }
            }
        });
        set.start();
    }
}
