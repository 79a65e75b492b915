/*
 * A RecyclerView with its own rules for taking over touch gestures, a vertical fling multiplier,
 * and a factory for scroll listeners that pause Fresco's image pipeline during fast scrolls.
 * onInterceptTouchEvent tracks one pointer and its down position. It takes over only when movement
 * passes mTouchSlop along an axis the layout manager can scroll, and even then only if the
 * superclass agrees. setScrollingTouchSlop keeps mTouchSlop matched to the slop mode that is set.
 */
package com.calterio.component.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewConfigurationCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.calterio.base.MainSDK;

public class MfwRecyclerView extends RecyclerView {
    /**
     * 按下时是否停止当前滚动及嵌套滚动
     */
    private boolean enableInterceptNestedScroll = false;

    /**
     * 惯性滑动纵向速度的倍率
     */
    private float mSpeedRatio = 1.0f;

    public MfwRecyclerView(Context context) {
        this(context, null);
    }

    public MfwRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MfwRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // This default covers the case where setScrollingTouchSlop is never called.
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public void setScrollingTouchSlop(int slopConstant) {
        super.setScrollingTouchSlop(slopConstant);
        final ViewConfiguration vc = ViewConfiguration.get(getContext());
        switch (slopConstant) {
            case TOUCH_SLOP_DEFAULT:
                mTouchSlop = vc.getScaledTouchSlop();
                break;
            case TOUCH_SLOP_PAGING:
                mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(vc);
                break;
            default:
        }
    }

    /**
     * mScrollPointerId 手指上第一个接触屏幕点的id，用于多点触控
     */
    private static final int INVALID_POINTER = -1;

    /**
     * This pointer's position is what ACTION_MOVE compares against the initial touch point.
     */
    private int mScrollPointerId = INVALID_POINTER;

    private int mInitialTouchX;

    private int mInitialTouchY;

    private int mTouchSlop;

    /**
     * 移动距离超过 touch slop 且方向可滚动时才拦截事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final int action = MotionEventCompat.getActionMasked(event);
        final int actionIndex = MotionEventCompat.getActionIndex(event);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // 记录手指上第一个接触屏幕点的Id，用于后续多点触控
                if (enableInterceptNestedScroll) {
                    stopNestedScroll();
                    stopScroll();
                }
                mScrollPointerId = MotionEventCompat.getPointerId(event, 0);
                // Adding 0.5 before truncating rounds to the nearest pixel; for example, 12.6
                // becomes 13.
                mInitialTouchX = (int) (event.getX() + 0.5f);
                mInitialTouchY = (int) (event.getY() + 0.5f);
                return super.onInterceptTouchEvent(event);

            case MotionEventCompat.ACTION_POINTER_DOWN:
                // The newest pointer becomes the tracked one, and the baseline is reset to where
                // it touched down.
                mScrollPointerId = MotionEventCompat.getPointerId(event, actionIndex);
                mInitialTouchX = (int) (MotionEventCompat.getX(event, actionIndex) + 0.5f);
                mInitialTouchY = (int) (MotionEventCompat.getY(event, actionIndex) + 0.5f);
                return super.onInterceptTouchEvent(event);

            case MotionEvent.ACTION_MOVE: {

                final int index = MotionEventCompat.findPointerIndex(event, mScrollPointerId);
                // If the tracked pointer is not in this event, the gesture is not taken over.
                if (index < 0) {
                    return false;
                }

                final int x = (int) (MotionEventCompat.getX(event, index) + 0.5f);
                final int y = (int) (MotionEventCompat.getY(event, index) + 0.5f);

                // 拖动中交给父类处理
                if (getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
                    return super.onInterceptTouchEvent(event);
                }

                final int dx = x - mInitialTouchX;
                final int dy = y - mInitialTouchY;
                boolean startScroll = false;
                boolean canScrollHorizontally = getLayoutManager().canScrollHorizontally();
                boolean canScrollVertically = getLayoutManager().canScrollVertically();
                // Example with slop 16, dx 20, dy 5: a horizontal-only layout takes over, since 20
                // > 16 and 20 ≥ 5. A vertical-only layout does not, since |dy| ≤ 16. A layout that
                // scrolls both ways takes over once either axis passes the slop.
                if (canScrollHorizontally && Math.abs(dx) > mTouchSlop
                        && (Math.abs(dx) >= Math.abs(dy) || canScrollVertically)) {
                    startScroll = true;
                }
                if (canScrollVertically && Math.abs(dy) > mTouchSlop
                        && (Math.abs(dy) >= Math.abs(dx) || canScrollHorizontally)) {
                    startScroll = true;
                }
                // Passing the slop is not enough on its own: the superclass must also choose to
                // take over.
                return startScroll && super.onInterceptTouchEvent(event);
            }

            default:
                break;
        }

        return super.onInterceptTouchEvent(event);
    }

    /**
     * 设置惯性滑动纵向速度的倍率，仅接受正数
     *
     * @param ratio 倍率
     */
    public void setSpeedRatio(float ratio) {
        // Zero or negative ratios are ignored, and the previous ratio is kept.
        if (ratio > 0) {
            mSpeedRatio = ratio;
        }
    }

    /**
     * Each call returns a new listener with its own timing state, so each RecyclerView should get
     * its own listener.
     */
    public RecyclerView.OnScrollListener getImagePipelineChangeListener() {
        return new RecyclerView.OnScrollListener() {
            // -1 marks "no sample yet": the first onScrolled only records a baseline and returns.
            private Long time = -1l;
            private int startx, starty;

            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Fresco.getImagePipeline().resume();
                }
            }

            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (time == -1l) {
                    time = System.currentTimeMillis();
                    startx = dx;
                    starty = dy;
                    return;
                }
                Long timeNow = System.currentTimeMillis();
                Long timeUsed = timeNow - time;
                // The speed uses the change between the scroll deltas of consecutive callbacks,
                // not the deltas themselves.
                int xd = Math.abs(dx - startx);
                int yd = Math.abs(dy - starty);
                startx = dx;
                starty = dy;
                time = timeNow;
                if (timeUsed <= 0) {
                    return;
                }
                // This scales to pixels per second. For example, xd 40 over 20 ms gives 2000,
                // which is compared with two-thirds of the screen width (720 on a 1080-wide
                // screen).
                Long xSpeed = xd * 1000 / timeUsed;
                Long ySpeed = yd * 1000 / timeUsed;
                if (xSpeed < MainSDK.getScreenWidth() * 2 / 3 && ySpeed < MainSDK.getScreenHeight() / 2) {// 限制滑动速度
                    Fresco.getImagePipeline().resume();
                } else {
                    Fresco.getImagePipeline().pause();
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        };
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Only the vertical velocity is scaled, and the result is truncated; for example, 3000 ×
        // 0.5 gives 1500.
        return super.fling(velocityX, (int) (velocityY * mSpeedRatio));
    }


    /**
     * @param enable 按下时是否停止当前滚动及嵌套滚动
     */
    public void setEnableInterceptNestedScroll(boolean enable) {
        enableInterceptNestedScroll = enable;
    }
}
