/*
 * Provides a title bar: it inflates a fixed layout that holds a left button, a close button, a
 * centre title, a custom slot, a top line and a bottom divider, then applies the XML attributes to
 * the title and background. The constructor must run initView before initCustomAttrs, because
 * every setter works on the inflated children. Clicks on the left button are debounced and go to a
 * registered listener, or else finish the hosting Activity. In centre-in-parent mode, onLayout
 * caps the title's width so it keeps clear of the side areas.
 */
package com.velmetia.video.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmetia.video.R;
import com.calterio.video.utils.DPIUtil;
import com.calterio.video.utils.IconUtils;

import java.util.Calendar;

public class MoreMenuTopBar extends RelativeLayout implements View.OnClickListener {
    private static final int DEFAULT_TEXT_SIZE = 18;
    private static final int DEFAULT_TEXT_COLOR = 0xff474747;
    private TextView mLeftBtn;
    private TextView mCloseBtn;
    private TextView mCenterTv;
    private View mBottomDivider;
    private Context mContext;
    public View mContentView;
    private RelativeLayout mCostomView;
    private boolean inited;
    private OnClickListener mLeftBtnClickListener;
    private View mTopLineView;
    private long mLastClickTime;
    /**
     * Minimum gap in milliseconds between accepted left-button clicks; because onClick compares
     * with ">", a click exactly 500 ms after the last accepted one is also dropped.
     */
    public static final int CLICKDELAYTIME = 500;
    /**
     * Holds GRAVITYRULE_CENTERINPARENT or GRAVITYRULE_CENTERINEMPTYSPACE; only the first turns on
     * the width cap in onLayout.
     */
    private int mCenterTVGravityRule;
    public static final int GRAVITYRULE_CENTERINPARENT = 0;

    public static final int GRAVITYRULE_CENTERINEMPTYSPACE = 1;
    /**
     * Last cap computed by onLayout; it is updated only in centre-in-parent mode.
     */
    private int mCenterTVMaxWidth;

    public MoreMenuTopBar(Context context) {
        this(context, null);
    }

    public MoreMenuTopBar(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }


    public MoreMenuTopBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // Inflation has to come first, since the attribute setters call into mCenterTv and
        // mContentView, which are null until initView assigns them.
        initView();
        initCustomAttrs(attrs);
    }


    public String getCenterText() {
        return mCenterTv.getText().toString();
    }

    public void setCenterText(CharSequence text) {
        // A null value is ignored, so an absent topBarCenterText attribute keeps whatever text the
        // inflated layout gives the title.
        if (text != null) {
            mCenterTv.setText(text);
        }
    }

    public TextView getCenterTextView() {
        return mCenterTv;
    }

    public void setCenterTvStyle(int resId) {
        // -1 is the value initCustomAttrs passes when topBarCenterTextStyle is unset, so no
        // appearance is applied.
        if (resId != -1) {
            mCenterTv.setTextAppearance(mContext, resId);
        }
    }

    public void setCenterTextColor(int color) {
        mCenterTv.setTextColor(color);
    }


    public void tintButtonColor(int color) {
        IconUtils.tintCompound(mLeftBtn, color);
        IconUtils.tintCompound(mCloseBtn, color);
    }

    public void setCenterTextSize(float sizePx) {

        // The size is taken as raw pixels rather than sp, so values from getDimensionPixelOffset
        // or dip2px can be passed unchanged.
        mCenterTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
    }

    public void setCenterTextDrawable(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        mCenterTv.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    public void setLeftText(String text) {
        mLeftBtn.setText(text);
    }

    public void setCloseText(String text) {
        mCloseBtn.setText(text);
    }

    public void setLeftTextColor(int color) {
        mLeftBtn.setTextColor(color);
    }

    public void setCloseTextColor(int color) {
        mCloseBtn.setTextColor(color);
    }

    public void setLeftTextSize(float sizePx) {
        mLeftBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
    }

    public void setCloseTextSize(float sizePx) {
        mCloseBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
    }

    public TextView getLeftBtn() {
        return mLeftBtn;
    }

    public TextView getCloseBtn() {
        return mCloseBtn;
    }

    public RelativeLayout getmCostomView() {
        return mCostomView;
    }

    public void setLeftTextDrawable(Drawable drawable) {
        // The drawable goes on the left side only, and any top, right or bottom compound drawable
        // is cleared.
        mLeftBtn.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    public void setCloseTextDrawable(Drawable drawable) {
        mCloseBtn.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    public void setCenterTVGravityRule(int centerTVGravityRule) {
        mCenterTVGravityRule = centerTVGravityRule;
        // This only ever adds the RIGHT_OF rule; nothing in this class removes it if the rule is
        // later set back to centre-in-parent.
        if (centerTVGravityRule == GRAVITYRULE_CENTERINEMPTYSPACE) {
            RelativeLayout.LayoutParams lp = (LayoutParams) mCenterTv
					.getLayoutParams();
            // Anchors the title's left edge after the left menu area, so it is placed in the space
            // beside the buttons instead of against the whole bar.
            lp.addRule(RelativeLayout.RIGHT_OF, R.id.left_menu_layout);
        }
    }

    public void hideBottomBtnDivider(boolean hide) {
        // The divider is checked for null, so this method does nothing when the layout has no
        // bottom_divider.
        if (mBottomDivider != null) {
            mBottomDivider.setVisibility(hide ? GONE : VISIBLE);
        }
    }

    public void setCenterTvMaxWidth(int maxWidth) {
        mCenterTv.setMaxWidth(maxWidth);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mCenterTVGravityRule == GRAVITYRULE_CENTERINPARENT) {
            // Centred on the whole bar, the title keeps clear of the wider side on both sides.
            mCenterTVMaxWidth = (r - l) - 2 * Math.max(findViewById(R.id.left_menu_layout).getWidth(),
                    mCostomView.getWidth());
            // Example: bar 1080 px, left menu 200 px, custom view 150 px gives a cap of 1080 -
            // 2*200 = 680, so a title measured at 700 is limited to 680. A cap set here is never
            // raised again by this method, because setMaxWidth runs only when the measured width
            // is larger.
            if (mCenterTv.getMeasuredWidth() > mCenterTVMaxWidth) {
                mCenterTv.setMaxWidth(mCenterTVMaxWidth);
            }
        }
    }

    /**
     * The text appearance is applied after size and color, so any size or color it defines
     * overrides them.
     */
    private void initCustomAttrs(AttributeSet attrs) {
        TypedArray a = mContext.obtainStyledAttributes(attrs,
                R.styleable.TopBar);
        // Skipped in the layout editor preview, where the title keeps the size from the inflated
        // layout.
        if (!isInEditMode()) {
            setCenterTextSize(a.getDimensionPixelOffset(
                    R.styleable.TopBar_topBarCenterTextSize, DPIUtil.dip2px(DEFAULT_TEXT_SIZE)));
        }
        setCenterTextColor(a.getColor(
                R.styleable.TopBar_topBarCenterTextColor, DEFAULT_TEXT_COLOR));
        setCenterText(a.getString(R.styleable.TopBar_topBarCenterText));
        setCenterTVGravityRule(a.getInt(R.styleable.TopBar_topBarCenterTextGravityRule, GRAVITYRULE_CENTERINPARENT));
        setCenterTvStyle(a.getResourceId(R.styleable.TopBar_topBarCenterTextStyle, -1));
        // Defaults to the c_ffffff colour resource; this calls the class's own setBackground(int),
        // which paints mContentView, not View.setBackground(Drawable).
        setBackground(a.getResourceId(R.styleable.TopBar_topBarBackground, R.color.c_ffffff));
        a.recycle();
    }

    private void initView() {
        // The inited guard makes repeat calls do nothing, so the layout is never inflated or added
        // twice.
        if (!inited) {
            removeAllViews();
            // Inflated with no parent and then added with MATCH_PARENT params, so the content
            // fills this bar whatever the layout root declares.
            mContentView = inflate(mContext, R.layout.mfw_top_bar, null);
            addView(mContentView, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mLeftBtn = findViewById(R.id.back_btn);
            mCloseBtn = findViewById(R.id.close_btn);
            mBottomDivider = findViewById(R.id.bottom_divider);
            mTopLineView = findViewById(R.id.top_line);
            mCenterTv = findViewById(R.id.top_bar_center_TV);
            mCostomView = findViewById(R.id.costomView);
            inited = true;
            // Only the left button is routed through onClick and its debounce; the close button
            // gets its listener directly in setCloseBtnClickListener.
            setListener();
        }
    }

    public void setBackground(int resId) {
        // The background is set on the inflated content view, which fills the bar, and not on this
        // layout itself.
        mContentView.setBackgroundResource(resId);
    }

    @Override
    public void setBackgroundColor(int color){
        // Overridden so that colours also go to mContentView, the same view getBackgroundColor
        // reads from.
        mContentView.setBackgroundColor(color);
    }


    public void changeTopbarStyle(boolean isTransparent) {
        // Transparent mode gives a clear background with white buttons and title; otherwise the
        // background is white and buttons and title use the c_474747 resource.
        setBackgroundColor(getResources().getColor(isTransparent ? R.color.c_00000000 : R.color.c_ffffff));
        IconUtils.tintCompound(mLeftBtn, mContext.getResources().getColor(isTransparent ? R.color.c_ffffff : R.color.c_474747));
        IconUtils.tintCompound(mCloseBtn, mContext.getResources().getColor(isTransparent ? R.color.c_ffffff : R.color.c_474747));
        mCenterTv.setTextColor(mContext.getResources().getColor(isTransparent ? R.color.c_ffffff : R.color.c_474747));
    }

    public View getTopLineView() {
        return mTopLineView;
    }


    public int getBackgroundColor(){
        // Works only while the content background is a ColorDrawable, for example after
        // setBackgroundColor or a colour resource; any other drawable makes the cast throw
        // ClassCastException.
        return ((ColorDrawable)mContentView.getBackground()).getColor();
    }


    private void setListener() {
        mLeftBtn.setOnClickListener(this);
    }

    public void setCenterTvClickListener(OnClickListener listener){
        mCenterTv.setOnClickListener(listener);
    }
    public void setLeftBtnClickListener(OnClickListener listener) {
        // A null listener hides the left button, so the default finish in onClick can only happen
        // before this setter is ever called.
        mLeftBtnClickListener = listener;
        mLeftBtn.setVisibility(listener == null ? GONE : VISIBLE);
    }

    public void setCloseBtnClickListener(OnClickListener listener) {
        // The close button gets the listener directly, with no debounce; null hides the button.
        mCloseBtn.setVisibility(listener == null ? GONE : VISIBLE);
        mCloseBtn.setOnClickListener(listener);
    }

    public void setCostomViewVis(int vis){
        // Takes View.VISIBLE, INVISIBLE or GONE.
        mCostomView.setVisibility(vis);
    }

    public RelativeLayout addCostomView() {
        // Adds nothing itself; callers add their own children to the returned container.
        return mCostomView;
    }

    @Override
    public void onClick(View v) {
        // Uses wall-clock time. Example: with clicks at 1000, 1300 and 1600 ms, the second is
        // dropped (300 <= 500) and the third is accepted (600 > 500). The first click is always
        // accepted because mLastClickTime starts at 0.
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if (currentTime - mLastClickTime > CLICKDELAYTIME) {
            mLastClickTime = currentTime;
        } else {
            return;
        }

        if (v == mLeftBtn) {
            if (mLeftBtnClickListener != null) {
                mLeftBtnClickListener.onClick(mLeftBtn);
            } else {
                // Default back action when no listener is set; if the context is not an Activity,
                // the click does nothing.
                if (mContext instanceof Activity){
                    ((Activity)mContext).finishAfterTransition();
                }
            }
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
