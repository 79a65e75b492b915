/*
 * Starts the chain by handing the views to a fresh AnimationBuilder, which gathers the animations
 * and runs them.
 */
package com.calterio.video.viewanimator;

import android.view.View;

/**
 * Chained view animations: {@code ViewAnimator.animate(view).alpha(0f).duration(300).start()}.
 */
public class ViewAnimator {

    public static AnimationBuilder animate(View... views) {
        return new AnimationBuilder(views);
    }
}
