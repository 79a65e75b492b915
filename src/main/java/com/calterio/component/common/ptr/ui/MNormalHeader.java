/*
 * Builds a white, bottom-aligned vertical header from a layout holding a hint label and an
 * MRecyclerHeader. Every pull-to-refresh callback is forwarded unchanged to that inner header,
 * which does all the animation. The hint text is driven separately through setState, which the
 * refresh callbacks here never call, so callers must set it themselves. init runs from each
 * constructor and must complete before any callback arrives, since the forwarding methods use
 * progressView directly.
 */
package com.calterio.component.common.ptr.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterio.base.utils.DPIUtil;
import com.calterio.component.common.R;
import com.calterio.component.common.ptr.PtrFrameLayout;
import com.calterio.component.common.ptr.PtrUIHandler;
import com.calterio.component.common.ptr.indicator.PtrIndicator;
import com.calterio.component.common.utils.DisplayUtil;

/**
 * APP Header
 */

public class MNormalHeader extends LinearLayout implements PtrUIHandler {

    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_REFRESHING = 2;
    public final static int STATE_BACK = 3;

    /**
     * Hint label per state; a state outside the four constants makes get return null, which is
     * then passed to setText.
     */
    private static final SparseArray<String> STATUS_HM = new SparseArray<String>() {
        {
            put(STATE_NORMAL, "下拉刷新");
            put(STATE_READY,"松开刷新");
            put(STATE_REFRESHING,"正在刷新");
            put(STATE_BACK,"完成刷新");
        }
    };

    private Context context;
    private int mState = STATE_NORMAL;
    private final int ROTATE_ANIM_DURATION = 300;

    private TextView mHintTextView;

    private MRecyclerHeader progressView;

    public MNormalHeader(Context context) {
        super(context);
        init();
    }

    public MNormalHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MNormalHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Skipped in the layout editor, which leaves the views null. Inflation attaches the layout to
     * this view; progressView's height is forced to wrap its content and its top padding to 8dp,
     * keeping its other padding.
     */
    public void init() {
        if (isInEditMode()) return;
        context = getContext();
        this.setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.WHITE);

        inflate(context, R.layout.layout_m_normal_header, this);
        setGravity(Gravity.BOTTOM);
        mHintTextView = findViewById(R.id.xlistview_header_hint_textview);

        progressView = findViewById(R.id.progressView);

        progressView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        progressView.setPadding(progressView.getPaddingLeft(),
                DPIUtil.dip2px(8),
                progressView.getPaddingRight(),
                progressView.getPaddingBottom());
    }

    public TextView getmHintTextView() {
        return mHintTextView;
    }

    /**
     * Pads the top by the status bar height so content sits below it; the view's context must be
     * an Activity or the cast throws.
     */
    public void setFakeStatusBarHeight() {
        setPadding(0, DisplayUtil.getStatusBarHeight((Activity) context), 0, 0);
    }

    /**
     * Repeating the current state is a no-op, so the label is only written on change. Because
     * mState starts at STATE_NORMAL, setting that state first does not update the text.
     */
    public void setState(int state) {
        if (state == mState) return;
        mHintTextView.setText(STATUS_HM.get(state));
        mState = state;
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        progressView.onUIReset(frame);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        progressView.onUIRefreshPrepare(frame);
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        progressView.onUIRefreshBegin(frame);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame, boolean isSuccessful) {
        progressView.onUIRefreshComplete(frame, isSuccessful);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        progressView.onUIPositionChange(frame,isUnderTouch,status,ptrIndicator);
    }
}
