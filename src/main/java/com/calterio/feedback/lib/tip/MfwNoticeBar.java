/*
 * Horizontal notice bar, 36dp high, holding an icon, a one-line message, an outlined action button
 * and a close icon, built in code in that order. The icon and button start hidden. Showing or
 * hiding them also changes how the message is laid out: a hidden icon gives the text a 16dp left
 * inset, and a hidden button lets the text scroll as a marquee instead of ending in an ellipsis.
 * Callers set the content through setTipsIcon, setTips and setOperateText and handle closing
 * through setCloseClickListener.
 */
package com.calterio.feedback.lib.tip;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterio.video.utils.DPIUtil;
import com.calterio.feedback.lib.R;
import com.calterio.feedback.lib.text.AutoMarqueeTextView;
import com.calterio.web.image.WebImageView;

public class MfwNoticeBar extends LinearLayout {

    /**
     * Default colors as ARGB ints: a light background, dark message text, and a blue shared by the
     * action text and its outline.
     */
    private int mBgColor = 0xFFFFF4E5;
    private Context mContext;
    private WebImageView mWebImageView;
    private AutoMarqueeTextView mTextView;
    private TextView mOperateButton;
    private ImageView mCloseView;
    private int contentTextColor = 0xFF242629;
    private int operateTextColor = 0xFF4283FF;

    public MfwNoticeBar(Context context) {
        this(context, null);
    }

    public MfwNoticeBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MfwNoticeBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        setBackgroundColor(mBgColor);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 16dp left inset for the whole bar; the right side has none, since the close icon's 40dp
        // width supplies that spacing.
        setPadding(DPIUtil.dip2px(16), 0, 0, 0);

        //区域1：Icon
        mWebImageView = new WebImageView(context);
        // Fixed 16dp square icon with 4dp before the text.
        LayoutParams lp1 = new LayoutParams(
                DPIUtil.dip2px(16),
                DPIUtil.dip2px(16));
        lp1.rightMargin = DPIUtil.dip2px(4);
        addView(mWebImageView, lp1);

        //区域2：Tips文本
        mTextView = new AutoMarqueeTextView(context);
        mTextView.setTextColor(contentTextColor);
        mTextView.setTextSize(14);
        mTextView.setIncludeFontPadding(false);
        mTextView.setLines(1);
        mTextView.setFocusable(true);
        mTextView.setFocusableInTouchMode(true);
        // Zero width with weight 1 makes the message take whatever width the button and close icon
        // leave.
        LayoutParams lp2 = new LayoutParams(
                0,
                LayoutParams.WRAP_CONTENT);
        lp2.weight = 1;
        addView(mTextView, lp2);

        //区域3： 跳转按钮
        mOperateButton = new TextView(context);
        mOperateButton.setIncludeFontPadding(false);
        mOperateButton.setGravity(Gravity.CENTER);
        mOperateButton.setTextColor(operateTextColor);
        mOperateButton.setTextSize(12);
        mOperateButton.setPadding(DPIUtil.dip2px(context, 12), 0, DPIUtil.dip2px(context, 12), 0);

        // Pill outline: 10dp corners on a 20dp-tall button make its ends fully round, with a 1dp
        // stroke in the action color.
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(DPIUtil.dip2px(context, 10));
        gd.setStroke(DPIUtil.dip2px(context, 1), operateTextColor);
        mOperateButton.setBackground(gd);

        LayoutParams lp3 = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                DPIUtil.dip2px(context, 20));
        lp3.leftMargin = DPIUtil.dip2px(context, 12);
        addView(mOperateButton, lp3);

        //区域4：关闭按钮
        mCloseView = new ImageView(context);
        mCloseView.setImageResource(R.drawable.icon_close_m);
        mCloseView.setScaleType(ImageView.ScaleType.CENTER);
        // 40dp-wide close target filling the bar's height, with the icon centred and unscaled.
        LayoutParams lp4 = new LayoutParams(
                DPIUtil.dip2px(context, 40),
                LayoutParams.MATCH_PARENT);
        addView(mCloseView, lp4);

        //初始化控件显示
        showTipsIcon(false);
        showOperateBtn(false);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces an exact 36dp height whatever the parent allows; the width spec passes through
        // unchanged.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                DPIUtil.dip2px(mContext, 36), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Shows the icon but does not change the text's padding; only showTipsIcon(true) removes the
     * 16dp inset.
     */
    public void setTipsIcon(int resId) {
        mWebImageView.setVisibility(VISIBLE);
        mWebImageView.setImageResource(resId);
    }

    public void setTipsIcon(String url) {
        mWebImageView.setVisibility(VISIBLE);
        mWebImageView.setImageUrl(url);
    }

    /**
     * Without the icon the text starts 16dp + 16dp = 32dp from the left edge; with it, 16dp
     * padding + 16dp icon + 4dp margin = 36dp.
     */
    public void showTipsIcon(boolean isShow) {
        if (isShow) {
            mWebImageView.setVisibility(VISIBLE);
            mTextView.setPadding(0, 0, 0, 0);
        } else {
            mWebImageView.setVisibility(GONE);
            mTextView.setPadding(DPIUtil.dip2px(getContext(), 16), 0, 0, 0);
        }
    }

    /**
     * 设置 tips 文本
     */
    public void setTips(String tips) {
        mTextView.setText(tips);
    }

    /**
     * Showing the button also switches the text from marquee to an end ellipsis.
     */
    public void setOperateText(String str) {
        showOperateBtn(true);
        mOperateButton.setText(str);
    }

    /**
     * Only one overflow mode applies at a time: with the button shown, long text is cut with an
     * ellipsis; without it, the text scrolls.
     */
    public void showOperateBtn(boolean isShow) {
        if (isShow) {
            mOperateButton.setVisibility(VISIBLE);
            mTextView.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            mOperateButton.setVisibility(GONE);
            mTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        }
    }

    /**
     * The bar does not hide itself; the listener decides what closing does.
     */
    public void setCloseClickListener(OnClickListener onClickListener) {
        mCloseView.setOnClickListener(onClickListener);
    }
}
