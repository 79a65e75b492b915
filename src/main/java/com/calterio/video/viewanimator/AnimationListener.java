package com.calterio.video.viewanimator;

/**
 * Callbacks of a {@link ViewAnimator} animation.
 */
public class AnimationListener {

    /** The animation ended (or was cancelled). */
    public interface Stop {
        /**
         * Called from onAnimationEnd, which also follows a cancel.
         */
        void onStop();
    }
}
