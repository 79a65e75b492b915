package com.calterio.video.touch;

import android.view.MotionEvent;

/**
 * Touch gestures on the player's container, passed to the receivers that implement this and to
 * the assist's listeners.
 */
public interface OnTouchGestureListener {

    void onSingleTapUp(MotionEvent event);

    void onDoubleTap(MotionEvent event);

    void onDown(MotionEvent event);

    /**
     * SuperContainer calls this only while swipes are enabled and only with a non-null e1.
     */
    void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

    /** The finger left the screen (or the gesture was cancelled). */
    void onEndGesture();

    void onSingleTapConfirmed(MotionEvent event);
}
