/*
 * Stacks two full-size layers, the render view below and cover views above, and turns touches that
 * reach the container itself into calls on one OnTouchGestureListener. A GestureDetector turns raw
 * events into down, tap, double-tap and scroll callbacks, and onTouchEvent adds an end-of-gesture
 * call on release or cancel. One flag turns all gesture handling off, the other only scroll
 * forwarding. Covers are ordered by the level tag each cover view carries.
 */
package com.calterio.video.widget;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calterio.video.receiver.BaseCover;
import com.calterio.video.touch.OnTouchGestureListener;

/**
 * The player's view: the video (render) at the bottom, the covers above it ordered by level, and
 * the touch gestures on the area no cover takes, passed to one gesture listener.
 */
public class SuperContainer extends FrameLayout {

    private final FrameLayout mRenderContainer;
    private final FrameLayout mCoverContainer;
    private final GestureDetector mGestureDetector;
    private OnTouchGestureListener mOnTouchGestureListener;
    private boolean mGestureEnable = true;
    private boolean mGestureScrollEnable = true;

    public SuperContainer(Context context) {
        super(context);
        mRenderContainer = new FrameLayout(context);
        mCoverContainer = new FrameLayout(context);
        addView(mRenderContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added second, so the covers draw above the render layer.
        addView(mCoverContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mOnTouchGestureListener.onDown(e);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                mOnTouchGestureListener.onSingleTapUp(e);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                mOnTouchGestureListener.onSingleTapConfirmed(e);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                mOnTouchGestureListener.onDoubleTap(e);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // A scroll whose first event is null is dropped. All scrolls are dropped while
                // scroll gestures are off.
                if (mGestureScrollEnable && e1 != null) {
                    mOnTouchGestureListener.onScroll(e1, e2, distanceX, distanceY);
                }
                return true;
            }
        });
    }

    public void setOnTouchGestureListener(OnTouchGestureListener listener) {
        mOnTouchGestureListener = listener;
    }

    /** Off: touches on the player are not taken as gestures at all. */
    public void setGestureEnable(boolean enable) {
        mGestureEnable = enable;
    }

    /** Off: taps still count, swipes (volume, brightness, seek) do not. */
    public void setGestureScrollEnable(boolean enable) {
        mGestureScrollEnable = enable;
    }

    public void setRenderView(View render) {
        mRenderContainer.removeAllViews();
        if (render != null) {
            // The render view sizes itself, and the full-size render layer centres it.
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = android.view.Gravity.CENTER;
            mRenderContainer.addView(render, lp);
        }
    }

    /** Adds the cover's view above every cover of the same or a lower level. */
    public void addCover(BaseCover cover) {
        View view = cover.getView();
        // A view that still has a parent cannot be added again, so it is detached first.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        ViewGroup.LayoutParams lp = cover.getLayoutparams();
        if (lp == null) {
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        int level = cover.getCoverLevel();
        view.setTag(com.calterio.video.R.id.video_cover_level, level);
        // Walks past every cover whose level is not higher. With levels 0, 0, 2, a new level-1
        // cover lands at index 2, and a second level-2 cover goes after the first one and draws
        // above it.
        int index = 0;
        while (index < mCoverContainer.getChildCount()
                && (Integer) mCoverContainer.getChildAt(index).getTag(com.calterio.video.R.id.video_cover_level) <= level) {
            index++;
        }
        mCoverContainer.addView(view, index, lp);
    }

    public void removeAllCovers() {
        mCoverContainer.removeAllViews();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With gestures off or no listener set, the event goes to the normal FrameLayout handling.
        if (!mGestureEnable || mOnTouchGestureListener == null) {
            return super.onTouchEvent(event);
        }
        mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // The listener hears that the gesture ended only after the detector has seen the release
        // or cancel.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mOnTouchGestureListener.onEndGesture();
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }
}
