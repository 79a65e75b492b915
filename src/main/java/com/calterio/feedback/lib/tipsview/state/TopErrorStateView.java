/*
 * Builds a white-shadowed error banner that sits at the top of the activity, drawn under the
 * status bar, with a bold title, an optional subtitle, an optional short action label and a close
 * icon. setData fills the texts, slides the banner in and starts a six-second timer whose finish
 * slides it out. The close icon, the action label and an upward swipe end it early through the
 * same out animation. The out animation's end hides the view, and the in animation's start shows
 * it again. An activity-lifecycle observer cancels the pending timer when the owning activity is
 * destroyed.
 */
package com.calterio.feedback.lib.tipsview.state;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.lifecycle.GenericLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.calterio.base.utils.IconUtils;
import com.calterio.component.common.shadow.Slice;
import com.calterio.feedback.lib.R;
import com.calterio.feedback.lib.tipsview.ClickActionListener;
import com.calterio.feedback.lib.tipsview.MfwTipModel;
import com.calterio.font.MfwTypefaceUtils;
import com.calterio.log.MfwLog;

public class TopErrorStateView extends FrameLayout implements GenericLifecycleObserver, View.OnClickListener {
    /**
     * Title, optional subtitle and the clickable action label; the label is the only view whose
     * clicks reach onClick.
     */
    private TextView tvTitle, tvSubTitle, tvArrawTip;
    /**
     * Auto-hide timer for the tip currently shown; setData, close and ON_DESTROY cancel it before
     * it can fire.
     */
    private CountDownTimer countDownTimer;
    /**
     * Touch-down point, kept so the up or cancel event can measure the swipe distance.
     */
    private float downX, downY;
    private ClickActionListener mClickActionListener;
    /**
     * Cached status bar height in pixels; 0 means not yet resolved, so a missing system dimension
     * is looked up again on every call.
     */
    private int statusBarHeight = 0;
    private Animation mInAnimation, mOutAnimation;
    /**
     * Held to register and unregister this view as an observer of the activity lifecycle.
     */
    private AppCompatActivity mActivity;

    /**
     * Registers for lifecycle events before building the views, so a destroy event can cancel the
     * timer started by setData.
     */
    public TopErrorStateView(AppCompatActivity context) {
        super(context);
        mActivity = context;
        mActivity.getLifecycle().addObserver(this);
        init(context);
    }

    private void init(Context context) {
        // Wraps this view with 12 rounded corners, elevation 6 and a 0.3 shadow alpha, using the
        // Slice helper.
        new Slice(this)
                .setRadius(12)
                .setBgColor(Color.parseColor("#ffffff"))
                .setElevation(6)
                .setShadowAlpha(0.3f)
                .show();

        // Top padding equal to the status bar height pushes the texts below the status bar while
        // the background still fills it; onMeasure adds the same height.
        ConstraintLayout content = new ConstraintLayout(mActivity);
        content.setBackgroundResource(R.drawable.bg_widget_top_error);
        content.setPadding(0, getStatusBarHeight(), 0, 0);
        this.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        tvTitle = new TextView(context);
        tvTitle.setId(R.id.bottom_tip_title);
        tvTitle.setTextColor(Color.parseColor("#FFFFFF"));
        tvTitle.setTextSize(16);
        tvTitle.setIncludeFontPadding(false);
        tvTitle.setLines(1);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        MfwTypefaceUtils.bold(tvTitle);
        content.addView(tvTitle);

        tvSubTitle = new TextView(context);
        tvSubTitle.setId(R.id.bottom_tip_sub_title);
        tvSubTitle.setTextColor(Color.parseColor("#FFFFFF"));
        tvSubTitle.setTextSize(12);
        tvSubTitle.setIncludeFontPadding(false);
        tvSubTitle.setLines(1);
        tvSubTitle.setEllipsize(TextUtils.TruncateAt.END);
        MfwTypefaceUtils.normal(tvSubTitle);
        content.addView(tvSubTitle);

        tvArrawTip = new TextView(context);
        tvArrawTip.setOnClickListener(this);
        tvArrawTip.setId(R.id.bottom_tip_arrow_tip);
        tvArrawTip.setTextColor(Color.parseColor("#242629"));
        tvArrawTip.setBackgroundResource(R.drawable.bg_widget_error_arrow);
        tvArrawTip.setTextSize(14);
        tvArrawTip.setIncludeFontPadding(false);
        tvArrawTip.setGravity(Gravity.CENTER);
        tvArrawTip.setPadding(dp2px(12), 0, dp2px(12), 0);
        tvArrawTip.setLines(1);
        tvArrawTip.setIncludeFontPadding(false);
        // setText applies this filter, so an action label longer than five characters is cut to
        // its first five.
        tvArrawTip.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        MfwTypefaceUtils.normal(tvArrawTip);
        content.addView(tvArrawTip);

        ImageView iv = new ImageView(context);
        iv.setId(R.id.bottom_tip_arrow);
        iv.setImageResource(R.drawable.icon_close_l);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        IconUtils.tintSrc(iv, Color.parseColor("#FFFFFF"));
        // The close icon only dismisses the banner and never notifies the click listener.
        iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        content.addView(iv);

        // Lays out, from the end edge inward: the 24dp close icon with a 16dp margin, the action
        // label 5dp before it, then title and subtitle stretched from a 16dp start margin to 12dp
        // before the label.
        ConstraintSet cs = new ConstraintSet();
        cs.constrainWidth(R.id.bottom_tip_arrow, (dp2px(24)));
        cs.constrainHeight(R.id.bottom_tip_arrow, (dp2px(24)));
        cs.setMargin(R.id.bottom_tip_arrow, ConstraintSet.END, dp2px(16));
        cs.connect(R.id.bottom_tip_arrow, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        cs.connect(R.id.bottom_tip_arrow, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        cs.connect(R.id.bottom_tip_arrow, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);

        cs.constrainWidth(R.id.bottom_tip_arrow_tip, ConstraintSet.WRAP_CONTENT);
        cs.constrainHeight(R.id.bottom_tip_arrow_tip, dp2px(26));
        cs.setMargin(R.id.bottom_tip_arrow_tip, ConstraintSet.END, dp2px(5));
        cs.connect(R.id.bottom_tip_arrow_tip, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        cs.connect(R.id.bottom_tip_arrow_tip, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        // Chaining the label to the icon's start keeps it beside the icon whatever the label's
        // width.
        cs.connect(R.id.bottom_tip_arrow_tip, ConstraintSet.END, R.id.bottom_tip_arrow, ConstraintSet.START);

        cs.constrainWidth(R.id.bottom_tip_title, ConstraintSet.MATCH_CONSTRAINT);
        cs.constrainHeight(R.id.bottom_tip_title, ConstraintSet.WRAP_CONTENT);
        cs.setMargin(R.id.bottom_tip_title, ConstraintSet.START, dp2px(16));
        cs.setMargin(R.id.bottom_tip_title, ConstraintSet.END, dp2px(12));
        // A packed vertical chain centres title and subtitle as one block; when the subtitle is
        // GONE the title alone is centred.
        cs.setVerticalChainStyle(R.id.bottom_tip_title, ConstraintLayout.LayoutParams.CHAIN_PACKED);
        cs.addToVerticalChain(R.id.bottom_tip_title, ConstraintSet.PARENT_ID, R.id.bottom_tip_sub_title);
        cs.connect(R.id.bottom_tip_title, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        cs.connect(R.id.bottom_tip_title, ConstraintSet.BOTTOM, R.id.bottom_tip_sub_title, ConstraintSet.TOP);
        cs.connect(R.id.bottom_tip_title, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        cs.connect(R.id.bottom_tip_title, ConstraintSet.END, R.id.bottom_tip_arrow_tip, ConstraintSet.START);

        cs.constrainWidth(R.id.bottom_tip_sub_title, ConstraintSet.MATCH_CONSTRAINT);
        cs.constrainHeight(R.id.bottom_tip_sub_title, ConstraintSet.WRAP_CONTENT);
        cs.setMargin(R.id.bottom_tip_sub_title, ConstraintSet.START, dp2px(16));
        cs.setMargin(R.id.bottom_tip_sub_title, ConstraintSet.END, dp2px(12));
        cs.setMargin(R.id.bottom_tip_sub_title, ConstraintSet.TOP, dp2px(1));
        cs.addToVerticalChain(R.id.bottom_tip_sub_title, R.id.bottom_tip_title, ConstraintSet.PARENT_ID);
        cs.connect(R.id.bottom_tip_sub_title, ConstraintSet.TOP, R.id.bottom_tip_title, ConstraintSet.BOTTOM);
        cs.connect(R.id.bottom_tip_sub_title, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        cs.connect(R.id.bottom_tip_sub_title, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        cs.connect(R.id.bottom_tip_sub_title, ConstraintSet.END, R.id.bottom_tip_arrow_tip, ConstraintSet.START);

        cs.applyTo(content);


        // Both animations are loaded once and reused for every tip.
        mOutAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_out_from_top);
        mInAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_in_from_top);
        mOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding at the end of the out animation frees the space; setData makes the view
                // visible again before the next tip.
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Makes the banner visible as soon as the slide-in begins.
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Forces an exact height of 56dp plus the status bar. With density 3 and a 72px status bar,
     * that is 168 + 72 = 240px, whatever the parent offers.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(dp2px(56) + getStatusBarHeight(), MeasureSpec.EXACTLY));
    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel. At density 2.75, 5dp gives 13.75 + 0.5
     * = 14.25, truncated to 14px.
     */
    private int dp2px(int dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5);
    }

    /**
     * Shows a new tip. A running timer is cancelled first, so an earlier tip's timer cannot slide
     * out the new one before its full six seconds.
     */
    public void setData(MfwTipModel data) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        tvTitle.setText(data.title);
        tvSubTitle.setText(data.subTitle);
        tvArrawTip.setText(data.arrowTip);
        // An empty or null subtitle is hidden, so the packed chain centres the title alone.
        if (TextUtils.isEmpty(data.subTitle)) {
            tvSubTitle.setVisibility(GONE);
        } else {
            tvSubTitle.setVisibility(VISIBLE);
        }

        // An empty label is hidden; the title and subtitle then end 12dp before the close icon's
        // start.
        if (TextUtils.isEmpty(data.arrowTip)) {
            tvArrawTip.setVisibility(GONE);
        } else {
            tvArrawTip.setVisibility(VISIBLE);
        }

        // An earlier tip's out animation may have left the view GONE, where no animation starts.
        setVisibility(VISIBLE);
        startAnimation(mInAnimation);
        // A six-second timer that starts the out animation when it finishes; its two-second ticks
        // do nothing.
        countDownTimer = new CountDownTimer(6 * 1000, 2 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                startAnimation(mOutAnimation);
            }
        }.start();
    }

    /**
     * Cancels the pending auto-hide, so the out animation runs only once, then slides the banner
     * out.
     */
    public void close() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        startAnimation(mOutAnimation);
    }

    /**
     * On activity destroy, cancels the timer, so onFinish does not animate a dead view, and
     * unregisters this observer.
     */
    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            mActivity.getLifecycle().removeObserver(this);
        }
    }

    public void setClickActionListener(ClickActionListener clickActionListener) {
        this.mClickActionListener = clickActionListener;
    }

    /**
     * Reached only from the action label. It notifies the listener, if one is set, before
     * dismissing the banner.
     */
    @Override
    public void onClick(View v) {
        if (mClickActionListener != null) {
            mClickActionListener.onAction();
        }
        close();
    }


    /**
     * Detects an upward swipe from the distance between the down point and the up or cancel point.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        int action = event.getAction();
        switch (action) {
            // Falls through into the move case on purpose: down only records the start point.
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float offx = x - downX;
                float offy = y - downY;
                // Both axes must move more than 5dp, so a swipe with almost no sideways drift is
                // ignored. At density 3 (15px), offsets of 20 and -60 pass, and the larger
                // vertical offset, being negative, gives 't'.
                if (Math.abs(offx) > dp2px(5) && Math.abs(offy) > dp2px(5)) {
                    int orientation = getOrientation(offx, offy);
                    // swipe up dismisses the tip
                    if ('t' == orientation) {
                        startAnimation(mOutAnimation);
                        return true;
                    }
                }
                break;
        }
        // The down is claimed even on the non-clickable banner, so the up of a swipe arrives.
        return super.onTouchEvent(event) || action == MotionEvent.ACTION_DOWN;
    }


    /**
     * Returns a direction character; the larger absolute offset picks the axis, and an equal
     * offset counts as vertical.
     */
    private int getOrientation(float offx, float offy) {
        if (Math.abs(offx) > Math.abs(offy)) {
            return offx > 0 ? 'r' : 'l';
        } else {
            return offy > 0 ? 'b' : 't';
        }
    }

    /**
     * Reads the system status_bar_height dimension by name; getIdentifier returns 0 when it is
     * absent, leaving the height 0.
     */
    public int getStatusBarHeight() {
        if (statusBarHeight == 0) {
            Resources res = getContext().getResources();
            int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getContext().getResources().getDimensionPixelSize(resourceId);
                if (MfwLog.ALLOW_DEBUG) {
                    Log.d("StatusBarHeightUtil", String.format("Get status bar height %d", statusBarHeight));
                }
            }
        }
        return statusBarHeight;
    }
}
