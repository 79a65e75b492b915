/*
 * Builds a floating tip card in code: a 40dp image, a bold title above an optional sub title, and
 * a short button-styled tip text at the end, all placed by one ConstraintSet in init. setData
 * binds a MfwTipModel and an extra click listener, and makes only the tip text clickable; the card
 * itself gets no click listener. A tap on the tip text runs the ClickActionListener, then the
 * extra listener with the tapped view, then the OnFinishCallback, each only when non-null. Height
 * is fixed at 74dp whatever the content.
 */
package com.calterio.feedback.lib.tipsview;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.facebook.drawee.drawable.ScalingUtils;
import com.calterio.component.common.shadow.Slice;
import com.calterio.feedback.lib.R;
import com.calterio.font.MfwTypefaceUtils;
import com.calterio.web.image.WebImageView;

public class FloatTipView extends ConstraintLayout implements View.OnClickListener {
    private WebImageView mImageView;
    private TextView tvTitle;
    private TextView tvSubTitle;
    private TextView tvArrowTip;
    private ClickActionListener mClickActionListener;
    /**
     * Click listener given to setData; each call replaces it, and onClick passes it the tapped
     * view.
     */
    private View.OnClickListener mExtraClick;
    private OnFinishCallback mOnFinishCallback;


    public FloatTipView(Context context) {
        super(context);

        init(context);
    }

    public void setClickActionListener(final ClickActionListener mClickActionListener) {
        this.mClickActionListener = mClickActionListener;
    }

    public void setOnFinishCallback(OnFinishCallback onFinishCallback) {
        this.mOnFinishCallback = onFinishCallback;
    }


    private void init(Context context) {
        setBackgroundResource(R.drawable.bg_widget_notice_float);

        Slice slice = new Slice(this);
        slice.setRadius(8)
                .setBgColor(Color.parseColor("#ffffff"))
                .setElevation(6)
                .setShadowAlpha(0.3f)
                .show();

        mImageView = new WebImageView(context);
        // The ids only need to be distinct among this layout's own children for the ConstraintSet
        // to address them.
        mImageView.setId(R.id.bottom_tip_image);
        mImageView.setPlaceHolderImage(R.drawable.img_default_placeholder, ScalingUtils.ScaleType.FIT_XY);
        mImageView.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        addView(mImageView);

        tvTitle = new TextView(context);
        tvTitle.setId(R.id.bottom_tip_title);
        tvTitle.setTextColor(Color.parseColor("#242629"));
        tvTitle.setTextSize(14);
        tvTitle.setIncludeFontPadding(false);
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

        tvArrowTip = new TextView(context);
        tvArrowTip.setId(R.id.bottom_tip_arrow_tip);
        // Centred text with 12dp side padding over a background drawable styles the tip as a
        // button. Its width wraps the text, so the button grows with up to five characters.
        tvArrowTip.setGravity(Gravity.CENTER);
        tvArrowTip.setTextColor(Color.parseColor("#242629"));
        int padding = dp2px(12);
        tvArrowTip.setPadding(padding, 0, padding, 0);
        tvArrowTip.setBackgroundResource(R.drawable.bg_widget_notice_float_btn);
        tvArrowTip.setTextSize(12);
        tvArrowTip.setIncludeFontPadding(false);
        tvArrowTip.setLines(1);
        // LengthFilter keeps only the first five characters of any text set later.
        tvArrowTip.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        MfwTypefaceUtils.bold(tvArrowTip);
        addView(tvArrowTip);


        ConstraintSet mSet = new ConstraintSet();
        mSet.constrainWidth(R.id.bottom_tip_image, dp2px(40));
        mSet.constrainHeight(R.id.bottom_tip_image, dp2px(40));
        // The 12dp start margin is the image's only inset, since this card sets no padding of its
        // own.
        mSet.setMargin(R.id.bottom_tip_image, ConstraintSet.START, dp2px(12));
        mSet.connect(R.id.bottom_tip_image, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        mSet.connect(R.id.bottom_tip_image, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        mSet.connect(R.id.bottom_tip_image, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);

        mSet.constrainWidth(R.id.bottom_tip_arrow_tip, ConstraintSet.WRAP_CONTENT);
        // Fixed 24dp button height, centred vertically by the top and bottom connections and
        // pinned 12dp from the end.
        mSet.constrainHeight(R.id.bottom_tip_arrow_tip, dp2px(24));
        mSet.setMargin(R.id.bottom_tip_arrow_tip, ConstraintSet.END, dp2px(12));
        mSet.connect(R.id.bottom_tip_arrow_tip, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        mSet.connect(R.id.bottom_tip_arrow_tip, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        mSet.connect(R.id.bottom_tip_arrow_tip, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);

        // The title fills the width between image and button, less its 8dp and 12dp margins, and
        // ellipsizes when it is longer than that.
        mSet.constrainWidth(R.id.bottom_tip_title, ConstraintSet.MATCH_CONSTRAINT);
        mSet.constrainHeight(R.id.bottom_tip_title, ConstraintSet.WRAP_CONTENT);
        mSet.setMargin(R.id.bottom_tip_title, ConstraintSet.START, dp2px(8));
        mSet.setMargin(R.id.bottom_tip_title, ConstraintSet.END, dp2px(12));
        // The packed chain keeps title and sub title centred together; a GONE sub title leaves the
        // title centred alone.
        mSet.setVerticalChainStyle(R.id.bottom_tip_title, ConstraintSet.CHAIN_PACKED);
        mSet.addToVerticalChain(R.id.bottom_tip_title, ConstraintSet.PARENT_ID, R.id.bottom_tip_sub_title);
        mSet.connect(R.id.bottom_tip_title, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        mSet.connect(R.id.bottom_tip_title, ConstraintSet.BOTTOM, R.id.bottom_tip_sub_title, ConstraintSet.TOP);
        mSet.connect(R.id.bottom_tip_title, ConstraintSet.START, R.id.bottom_tip_image, ConstraintSet.END);
        mSet.connect(R.id.bottom_tip_title, ConstraintSet.END, R.id.bottom_tip_arrow_tip, ConstraintSet.START);

        mSet.constrainWidth(R.id.bottom_tip_sub_title, ConstraintSet.MATCH_CONSTRAINT);
        mSet.constrainHeight(R.id.bottom_tip_sub_title, ConstraintSet.WRAP_CONTENT);
        mSet.setMargin(R.id.bottom_tip_sub_title, ConstraintSet.START, dp2px(8));
        mSet.setMargin(R.id.bottom_tip_sub_title, ConstraintSet.END, dp2px(12));
        mSet.setMargin(R.id.bottom_tip_sub_title, ConstraintSet.TOP, dp2px(2));
        mSet.addToVerticalChain(R.id.bottom_tip_sub_title, R.id.bottom_tip_title, ConstraintSet.PARENT_ID);
        mSet.connect(R.id.bottom_tip_sub_title, ConstraintSet.TOP, R.id.bottom_tip_title, ConstraintSet.BOTTOM);
        mSet.connect(R.id.bottom_tip_sub_title, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        mSet.connect(R.id.bottom_tip_sub_title, ConstraintSet.START, R.id.bottom_tip_image, ConstraintSet.END);
        mSet.connect(R.id.bottom_tip_sub_title, ConstraintSet.END, R.id.bottom_tip_arrow_tip, ConstraintSet.START);
        mSet.applyTo(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is always exactly 74dp, whether or not a sub title is shown; the width spec
        // passes through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(dp2px(74), MeasureSpec.EXACTLY));
    }

    /**
     * dp times density plus 0.5, truncated, rounds to the nearest pixel; at density 2.75, 12dp
     * gives 33.0 + 0.5 = 33px.
     */
    private int dp2px(int dp) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5);
    }

    /**
     * model must not be null. The image is not hidden for an empty URL, so its 40dp slot always
     * stays. The click listener is attached only here, so the button does not respond before the
     * first setData.
     */
    public void setData(MfwTipModel model, View.OnClickListener clickListener) {
        this.mExtraClick = clickListener;
        tvTitle.setText(model.title);
        tvSubTitle.setText(model.subTitle);
        mImageView.setImageUrl(model.imageUrl);
        tvArrowTip.setText(model.arrowTip);
        if (TextUtils.isEmpty(model.subTitle)) {
            tvSubTitle.setVisibility(GONE);
        } else {
            tvSubTitle.setVisibility(VISIBLE);
        }
        // Only the tip text is clickable; taps elsewhere on the card reach no listener of this
        // class.
        tvArrowTip.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Order is action, then extra listener, then finish callback. The view passed on is the
        // tip text, because it is the only view this listener is set on.
        if (mClickActionListener != null) {
            mClickActionListener.onAction();
        }
        if (mExtraClick != null) {
            mExtraClick.onClick(view);
        }
        if (mOnFinishCallback != null) {
            mOnFinishCallback.onFinish();
        }
    }
}
