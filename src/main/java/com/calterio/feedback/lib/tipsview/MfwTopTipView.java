/*
 * A top-of-screen notification card built entirely in code: a ConstraintLayout holding an image, a
 * title and subtitle, and an arrow, with its height fixed to 74dp plus the status bar and its
 * content padded down below the status bar. setData fills the views, slides the card in and starts
 * a 6-second timer that slides it out again. Tapping reports the click and closes the card, while
 * an upward swipe slides it out without any click. The close listener is told only after the
 * out-animation ends and the card is gone. Only the AppCompatActivity constructor observes the
 * activity lifecycle, cancelling the timer on destroy.
 */
package com.calterio.feedback.lib.tipsview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.lifecycle.GenericLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.facebook.drawee.drawable.ScalingUtils;
import com.calterio.base.utils.IconUtils;
import com.calterio.component.common.shadow.Slice;
import com.calterio.feedback.lib.R;
import com.calterio.font.MfwTypefaceUtils;
import com.calterio.log.MfwLog;
import com.calterio.web.image.WebImageView;

public class MfwTopTipView extends ConstraintLayout implements GenericLifecycleObserver, View.OnClickListener {

    /**
     * Both listeners may stay null; every call site checks for null first.
     */
    private ClickActionListener mClickActionListener;
    private CloseActionListener mCloseActionListener;

    public void setClickActionListener(ClickActionListener clickActionListener) {
        this.mClickActionListener = clickActionListener;
    }

    public void setCloseActionListener(CloseActionListener closeActionListener) {
        this.mCloseActionListener = closeActionListener;
    }

    /**
     * Cached status bar height in pixels; 0 means it has not been found yet.
     */
    private int statusBarHeight = 0;

    /**
     * This path builds the layout but sets no activity and registers no lifecycle observer.
     */
    public MfwTopTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * The chained constructor has already run init before mActivity is assigned; only this path
     * observes the lifecycle.
     */
    public MfwTopTipView(AppCompatActivity activity) {
        this(activity, null);
        mActivity = activity;
        activity.getLifecycle().addObserver(this);
    }

    public MfwTopTipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    private WebImageView mImageView;
    private TextView tvTitle;
    private TextView tvSubTitle;

    private Animation mOutAnimation;
    private Animation mInAnimation;

    private void init(Context context) {
        setOnClickListener(this);
        setBackgroundResource(R.drawable.bg_widget_notice_top);
        // Top padding equals the status bar height, so the children lay out below it while the
        // background fills the whole view.
        setPadding(0, getStatusBarHeight(), 0, 0);
        // Applies a 12 radius, white background, elevation 6 and 0.3 shadow alpha to this view.
        Slice slice = new Slice(this)
                .setRadius(12)
                .setBgColor(Color.parseColor("#ffffff"))
                .setElevation(6)
                .setShadowAlpha(0.3f);
        slice.show();
        mImageView = new WebImageView(context);
        // Ids are required because the ConstraintSet below addresses every child by id.
        mImageView.setId(R.id.bottom_tip_image);
        mImageView.setPlaceHolderImage(R.drawable.img_default_placeholder, ScalingUtils.ScaleType.FIT_XY);
        mImageView.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        addView(mImageView);

        tvTitle = new TextView(context);
        tvTitle.setId(R.id.bottom_tip_title);
        tvTitle.setTextColor(Color.parseColor("#A27321"));
        tvTitle.setTextSize(15);
        tvTitle.setIncludeFontPadding(false);
        // Title and subtitle are each limited to one line, ending in an ellipsis when too long.
        tvTitle.setLines(1);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        MfwTypefaceUtils.bold(tvTitle);
        addView(tvTitle);

        tvSubTitle = new TextView(context);
        tvSubTitle.setId(R.id.bottom_tip_sub_title);
        tvSubTitle.setTextColor(Color.parseColor("#717376"));
        tvSubTitle.setTextSize(12);
        tvSubTitle.setIncludeFontPadding(false);
        tvSubTitle.setLines(1);
        tvSubTitle.setEllipsize(TextUtils.TruncateAt.END);
        MfwTypefaceUtils.normal(tvSubTitle);
        addView(tvSubTitle);

        ImageView arrow = new ImageView(context);
        arrow.setId(R.id.bottom_tip_arrow);
        arrow.setImageResource(R.drawable.icon_arrow_s);
        arrow.setScaleType(ImageView.ScaleType.FIT_XY);
        IconUtils.tintSrc(arrow, Color.parseColor("#242629"));
        addView(arrow);

        // All sizes and positions come from this set; the children were added without layout rules
        // of their own.
        ConstraintSet constraintSet = new ConstraintSet();

        // The image is a 48dp square 12dp from the start edge, vertically centred by tying its top
        // and bottom to the parent.
        constraintSet.constrainWidth(R.id.bottom_tip_image, dp2px(48));
        constraintSet.constrainHeight(R.id.bottom_tip_image, dp2px(48));
        constraintSet.setMargin(R.id.bottom_tip_image, ConstraintSet.START, dp2px(12));
        constraintSet.connect(R.id.bottom_tip_image, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(R.id.bottom_tip_image, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.bottom_tip_image, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);

        // The arrow is a 12dp square 16dp from the end edge, centred the same way.
        constraintSet.constrainWidth(R.id.bottom_tip_arrow, dp2px(12));
        constraintSet.constrainHeight(R.id.bottom_tip_arrow, dp2px(12));
        constraintSet.setMargin(R.id.bottom_tip_arrow, ConstraintSet.END, dp2px(16));
        constraintSet.connect(R.id.bottom_tip_arrow, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(R.id.bottom_tip_arrow, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.bottom_tip_arrow, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);

        // MATCH_CONSTRAINT width lets the title fill the space between the image's end and the
        // arrow's start, less the 8dp and 12dp margins.
        constraintSet.constrainWidth(R.id.bottom_tip_title, ConstraintSet.MATCH_CONSTRAINT);
        constraintSet.constrainHeight(R.id.bottom_tip_title, LayoutParams.WRAP_CONTENT);
        constraintSet.setMargin(R.id.bottom_tip_title, ConstraintSet.START, dp2px(8));
        constraintSet.setMargin(R.id.bottom_tip_title, ConstraintSet.END, dp2px(12));
        // A packed chain keeps title and subtitle together and centres the pair vertically; the
        // style is set on the chain head.
        constraintSet.setVerticalChainStyle(R.id.bottom_tip_title, ConstraintSet.CHAIN_PACKED);
        constraintSet.addToVerticalChain(R.id.bottom_tip_title, ConstraintSet.PARENT_ID, R.id.bottom_tip_sub_title);
        constraintSet.connect(R.id.bottom_tip_title, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(R.id.bottom_tip_title, ConstraintSet.BOTTOM, R.id.bottom_tip_sub_title, ConstraintSet.TOP);
        constraintSet.connect(R.id.bottom_tip_title, ConstraintSet.START, R.id.bottom_tip_image, ConstraintSet.END);
        constraintSet.connect(R.id.bottom_tip_title, ConstraintSet.END, R.id.bottom_tip_arrow, ConstraintSet.START);

        constraintSet.constrainWidth(R.id.bottom_tip_sub_title, ConstraintSet.MATCH_CONSTRAINT);
        constraintSet.constrainHeight(R.id.bottom_tip_sub_title, LayoutParams.WRAP_CONTENT);
        constraintSet.setMargin(R.id.bottom_tip_sub_title, ConstraintSet.START, dp2px(8));
        constraintSet.setMargin(R.id.bottom_tip_sub_title, ConstraintSet.END, dp2px(12));
        // Puts a 5dp gap between the title and subtitle inside the chain.
        constraintSet.setMargin(R.id.bottom_tip_sub_title, ConstraintSet.TOP, dp2px(5));
        constraintSet.addToVerticalChain(R.id.bottom_tip_sub_title, R.id.bottom_tip_title, ConstraintSet.PARENT_ID);
        constraintSet.connect(R.id.bottom_tip_sub_title, ConstraintSet.TOP, R.id.bottom_tip_title, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.bottom_tip_sub_title, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.bottom_tip_sub_title, ConstraintSet.START, R.id.bottom_tip_image, ConstraintSet.END);
        constraintSet.connect(R.id.bottom_tip_sub_title, ConstraintSet.END, R.id.bottom_tip_arrow, ConstraintSet.START);
        // Must run after every child is added, or constraints for missing ids have nothing to
        // attach to.
        constraintSet.applyTo(this);

        mOutAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_out_from_top);
        mInAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_in_from_top);

        mOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The card is hidden first, then the close listener is told, so listeners see it
                // already gone.
                setVisibility(View.GONE);
                if (mCloseActionListener != null) {
                    mCloseActionListener.onClose();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Restores visibility at the start of the in-animation after a previous slide-out
                // set it GONE.
                setVisibility(View.VISIBLE);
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
     * Width is measured as given, but height is forced exactly: at density 3 with a 72px status
     * bar, 74dp gives 222 + 72 = 294px.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(dp2px(74) + getStatusBarHeight(), MeasureSpec.EXACTLY));
    }

    /**
     * Rounds to the nearest pixel: at density 3, 5dp gives 15.5, truncated to 15.
     */
    private int dp2px(int dp) {
        return (int) (getContext().getResources().getDisplayMetrics().density * dp + 0.5);
    }

    private CountDownTimer countDownTimer;

    /**
     * model.autoClose is not read here, so every tip starts the dismissal timer; the previous
     * timer is cancelled first.
     */
    public void setData(MfwTipModel model) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        tvTitle.setText(model.title);
        tvSubTitle.setText(model.subTitle);
        mImageView.setImageUrl(model.imageUrl);
        startAnimation(mInAnimation);
        // Slides the card out 6000 ms after setData; onTick is empty, so the 2000 ms interval does
        // nothing.
        countDownTimer = new CountDownTimer(6 * 1 * 1000, 2000) {
            @Override
            public void onFinish() {
                startAnimation(mOutAnimation);
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        }.start();
    }

    /**
     * Cancelling first keeps a running timer from replaying the out-animation after a manual
     * close.
     */
    public void close() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        startAnimation(mOutAnimation);
    }

    private AppCompatActivity mActivity;

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        // Only reached when built from an activity, which is also the only path that sets
        // mActivity.
        if (event == Lifecycle.Event.ON_DESTROY) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            mActivity.getLifecycle().removeObserver(this);
        }
    }

    /**
     * Reports the tap, then closes; close() ends with the close listener once the out-animation
     * finishes.
     */
    @Override
    public void onClick(View view) {
        if (mClickActionListener != null) {
            mClickActionListener.onAction();
        }
        close();
    }

    /**
     * Press position, read again on release to measure how far the finger moved.
     */
    private float downX; // 按下的ｘ轴坐标
    private float downY;// 按下的y轴坐标

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:// 按下处理
                downX = x;
                downY = y;
                break;
            case MotionEvent.ACTION_UP:// 抬起处理
            case MotionEvent.ACTION_CANCEL:
                float moveX = x - downX;// 移动的x轴距离
                float moveY = y - downY;// 移动的y轴距离
                // Both axes must move more than 5dp: at density 3 that is 15px, so a 40px upward
                // drag with only 10px sideways does not count.
                if (Math.abs(moveX) > dp2px(5) && Math.abs(moveY) > dp2px(5)) {// 移动距离超出一定范围判定为手动关闭
                    // A qualifying move that is mostly downward or sideways falls through to
                    // normal touch handling.
                    if (getOrientation(moveX, moveY) == MOVE_TOP) {// 只支持按住往上推通知
                        startAnimation(mOutAnimation);
                        // Returning true skips super.onTouchEvent, so the release is not treated
                        // as a click and onClick does not run.
                        return true;
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Character codes serve only as distinct int constants.
     */
    private static final int MOVE_TOP = 't', MOVE_BOTTOM = 'b', MOVE_LEFT = 'l', MOVE_RIGHT = 'r';

    /**
     * The larger axis decides; on a tie the move counts as vertical, for example dx 20, dy -30
     * gives MOVE_TOP.
     */
    private int getOrientation(float xMove, float yMove) {
        if (Math.abs(xMove) > Math.abs(yMove)) {
            return xMove > 0 ? MOVE_RIGHT : MOVE_LEFT;
        } else {
            return yMove > 0 ? MOVE_BOTTOM : MOVE_TOP;
        }
    }

    /**
     * Looks up the platform status_bar_height dimension once and caches it; if no such resource
     * exists, the value stays 0 and the lookup repeats on the next call.
     */
    public int getStatusBarHeight() {
        if (statusBarHeight == 0) {
            Context context = getContext();
            int statusBarHeightId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (statusBarHeightId > 0) {
                statusBarHeight = context.getResources().getDimensionPixelSize(statusBarHeightId);
                // Logs the height only when debug logging is on.
                if (MfwLog.ALLOW_DEBUG) {
                    Log.d("StatusBarHeightUtil", String.format("Get status bar height %d", statusBarHeight));
                }
            }
        }
        return statusBarHeight;
    }
}
