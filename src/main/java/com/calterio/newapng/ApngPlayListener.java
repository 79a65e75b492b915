package com.calterio.newapng;

/**
 * Callbacks for the playback lifecycle of an ApngDrawable.
 */
public interface ApngPlayListener {
    void onAnimationStart(ApngDrawable mCurrentDrawable);

    void onAnimationEnd(ApngDrawable mCurrentDrawable);

    void onAnimationRepeat(ApngDrawable ad);
}
