/*
 * Extends ExpandableListView to draw a floating group header over the top of the list, refreshed
 * from the adapter on every scroll and layout. The adapter must implement the nested
 * PinnedExpandableListViewAdapter: for the group and child at the first visible row, it reports
 * whether the header is hidden, pinned at the top, or being pushed up, and it fills the header
 * with content and an alpha. The header is not a real child. It is measured with the list,
 * positioned by hand, drawn after the rows in dispatchDraw, and its taps are intercepted in
 * onTouchEvent. The list is its own scroll listener and forwards events to an optional external
 * one.
 */
package com.velmetia.video.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.velmetia.video.R;
import com.calterio.video.utils.DPIUtil;

public class PinnedExpandableListView extends ExpandableListView implements
        AbsListView.OnScrollListener {
    /**
     * Full opacity, passed to configurePinnedHeader whenever the header is not partly pushed off.
     */
    private static final int MAX_ALPHA = 255;
    private PinnedExpandableListViewAdapter mAdapter;
    private View mHeaderView;
    private int mHeaderViewWidth;
    private int mHeaderViewHeight;
    private boolean mHeaderVisible;
    private OnClickListener mPinnedHeaderClickLisenter;
    private OnPinnedExpandableScrollListener mPinnedExpandableScrollListener;
    private float mDownX;
    private float mDownY;
    /**
     * Used twice: as the default header height in dp (through dip2px) and as the tap movement
     * allowance in raw pixels.
     */
    private static final float FINGER_WIDTH = 20;
    /**
     * Last header state seen by onLayout; starting at -1 makes the first layout that has an
     * adapter always position the header.
     */
    private int mOldState = -1;

    public void setOnPinnedHeaderClickLisenter(OnClickListener onPinnedHeaderClickLisenter) {
        this.mPinnedHeaderClickLisenter = onPinnedHeaderClickLisenter;
    }

    public void setPinnedExpandableScrollListener(OnPinnedExpandableScrollListener l) {
        mPinnedExpandableScrollListener = l;
    }

    public PinnedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The list must stay its own scroll listener, because onScroll is what updates the header;
        // outside code should use setPinnedExpandableScrollListener instead.
        setOnScrollListener(this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PinnedExpandableListView);
        int headerlayout = typedArray.getResourceId(R.styleable.PinnedExpandableListView_pinnedHeaderLayout, 0);
        int headerHeight = typedArray.getDimensionPixelSize(R.styleable.PinnedExpandableListView_pinnedHeaderHeight, DPIUtil.dip2px(FINGER_WIDTH));
        // A resource id of 0 means no header layout was given, so a plain TextView header 20 dp
        // high with 15 dp left padding is built instead.
        if (headerlayout > 0) {
            View view = inflate(context, headerlayout, null);
            // Layout params are set explicitly because the view was inflated without a parent; the
            // height comes from pinnedHeaderHeight, which defaults to 20 dp.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
            setPinnedHeaderView(view);
        } else {
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            textView.setPadding(DPIUtil.dip2px(15), 0,0 , 0);
            textView.setTextColor(getResources().getColor(R.color.c_242629));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            textView.setBackgroundColor(getResources().getColor(R.color.c_f6f7f9));
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DPIUtil.dip2px(FINGER_WIDTH)));
            setPinnedHeaderView(textView);
        }
        typedArray.recycle();
    }

    /**
     * Fading edges are turned off so the rows under the header are not faded. Passing null turns
     * the header off, because configureHeaderView then hides it and returns early.
     */
    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        if (mHeaderView != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // The adapter must implement PinnedExpandableListViewAdapter, or this cast throws
        // ClassCastException.
        mAdapter = (PinnedExpandableListViewAdapter) adapter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // The header is measured with the list's own specs, so its width follows the list's.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderViewWidth = mHeaderView.getMeasuredWidth();
            mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Converts the first visible flat row into a group and child; for a group row,
        // getPackedPositionChild returns -1.
        long flatPosition = getExpandableListPosition(getFirstVisiblePosition());
        int groupPosition = getPackedPositionGroup(flatPosition);
        int childPosition = getPackedPositionChild(flatPosition);
        int state = mAdapter == null ? 0 : mAdapter.getPinnedHeaderState(groupPosition,
                childPosition);
        // A full relayout happens only when the state changes; the scroll offset within a state is
        // applied by configureHeaderView.
        if (mHeaderView != null && mAdapter != null && state != mOldState) {
            mOldState = state;
            mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
        }
        configureHeaderView(groupPosition, childPosition);
    }


    public void configureHeaderView(int groupPosition, int childPosition) {
        // Without a header or adapter, both drawing and tap handling of the header are switched
        // off.
        if (mHeaderView == null || mAdapter == null) {
            mHeaderVisible = false;
            return;
        }

        int state = mAdapter.getPinnedHeaderState(groupPosition, childPosition);
        // A state value outside the three constants matches no case and leaves mHeaderVisible as
        // it was.
        switch (state) {
            case PinnedExpandableListViewAdapter.PINNED_HEADER_GONE: {
                mHeaderVisible = false;
                break;
            }

            case PinnedExpandableListViewAdapter.PINNED_HEADER_VISIBLE: {
                mAdapter.configurePinnedHeader(mHeaderView, groupPosition, childPosition,
                        MAX_ALPHA);
                // Puts the header back at the top after an earlier push-up offset.
                if (mHeaderView.getTop() != 0) {
                    mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
                }
                mHeaderVisible = true;
                break;
            }
            case PinnedExpandableListViewAdapter.PINNED_HEADER_PUSHED_UP: {
                View firstView = getChildAt(0);
                // With no rows on screen, the header keeps its previous visibility and position.
                if (firstView != null) {
                    int bottom = firstView.getBottom();
                    int headerHeight = mHeaderView.getHeight();
                    int y;
                    int alpha;

                    // The next group's row is reaching the header, so the header slides up and
                    // fades. Example: header 60 px, first row bottom 45 gives y = -15 and alpha =
                    // 255*45/60 = 191 with integer division; a bottom of 0 gives alpha 0.
                    if (bottom < headerHeight) {
                        y = (bottom - headerHeight);
                        alpha = MAX_ALPHA * (headerHeight + y) / headerHeight;
                    } else {
                        y = 0;
                        alpha = MAX_ALPHA;
                    }

                    mAdapter.configurePinnedHeader(mHeaderView, groupPosition, childPosition, alpha);
                    if (mHeaderView.getTop() != y) {
                        mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
                    }
                    mHeaderVisible = true;
                }
                break;
            }
        }

    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderVisible) {
            // Drawn after the rows so the header covers them; drawChild works here even though the
            // header was never added as a child.
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mHeaderVisible) {
            final int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = ev.getX();
                    mDownY = ev.getY();
                    // Hit testing uses the header's measured size from the top-left, not its
                    // current offset, so while the header is pushed up the full-height area still
                    // counts. Returning true keeps the gesture so the matching ACTION_UP arrives
                    // here.
                    if (mDownX <= mHeaderViewWidth && mDownY <= mHeaderViewHeight) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    float x = ev.getX();
                    float y = ev.getY();
                    float offsetX = Math.abs(x - mDownX);
                    float offsetY = Math.abs(y - mDownY);
                    // A click needs the finger to lift inside the header after moving at most 20
                    // px on each axis; moving 25 px sideways lets the list handle the event.
                    if (x <= mHeaderViewWidth && y <= mHeaderViewHeight && offsetX <= FINGER_WIDTH
                            && offsetY <= FINGER_WIDTH) {
                        if (mPinnedHeaderClickLisenter != null) {
                            mPinnedHeaderClickLisenter.onClick(mHeaderView);
                        }
                        // The event is consumed even when no click listener is set.
                        return true;
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mPinnedExpandableScrollListener != null) {
            mPinnedExpandableScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        if (mPinnedExpandableScrollListener != null) {
            mPinnedExpandableScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }
        // The header is recomputed on every scroll callback from the first visible row.
        long flatPosition = getExpandableListPosition(firstVisibleItem);
        int groupPosition = getPackedPositionGroup(flatPosition);
        int childPosition = getPackedPositionChild(flatPosition);
        configureHeaderView(groupPosition, childPosition);
    }

    /**
     * Implemented by the list's adapter: it decides the header state for a position and draws the
     * header content.
     */
    public interface PinnedExpandableListViewAdapter {
        int PINNED_HEADER_GONE = 0;
        int PINNED_HEADER_VISIBLE = 1;
        int PINNED_HEADER_PUSHED_UP = 2;

        int getPinnedHeaderState(int groupPosition, int childPosition);

        /**
         * Alpha ranges from 0 (fully pushed off) to 255 and is meant for the adapter to apply to
         * the header's content.
         */
        void configurePinnedHeader(View header, int groupPosition, int childPosition, int alpha);
    }

    /**
     * Receives the scroll events the list takes for itself, since the list must stay its own
     * OnScrollListener.
     */
    public interface OnPinnedExpandableScrollListener {
        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

        void onScrollStateChanged(AbsListView view, int scrollState);
    }

}
