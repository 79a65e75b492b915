/*
 * Callbacks that receive the ApngDrawable whose animation starts, ends or repeats.
 */
package com.calterio.newapng;

public interface ApngPlayListener {
    void onAnimationStart(ApngDrawable apngDrawable);

    void onAnimationEnd(ApngDrawable apngDrawable);

    void onAnimationRepeat(ApngDrawable apngDrawable);
}
