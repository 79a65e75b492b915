/*
 * Builds a one-row tip card in code. The card has an optional 40dp image at the start, a bold
 * title above an optional lighter sub title, and a short blue tip text beside an arrow at the end,
 * all placed by one ConstraintSet in init. setData binds a MfwTipModel and hides the sub title or
 * the image when the matching field is empty. The stored model then decides the fixed height in
 * onMeasure. A tap anywhere on the card runs the ClickActionListener and then the
 * OnFinishCallback, and either may be left null.
 */
package com.calterio.feedback.lib.tipsview;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.facebook.drawee.drawable.ScalingUtils;
import com.calterio.base.utils.IconUtils;
import com.calterio.component.common.shadow.Slice;
import com.calterio.feedback.lib.R;
import com.calterio.font.MfwTypefaceUtils;
import com.calterio.web.image.WebImageView;

public class BottomTipView extends ConstraintLayout implements View.OnClickListener {
    private TextView tvSubTitle;
    private WebImageView mImageView;
    private TextView tvTitle;
    private TextView tvArrawTip;
    /**
     * Last model passed to setData; it stays null until then, and onMeasure treats null as having
     * no sub title.
     */
    private MfwTipModel mTipModel;
    private ClickActionListener mClickActionListener;
    private OnFinishCallback mOnFinishCallback;

    public BottomTipView(Context context) {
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
        // The whole card is its own click target, so a tap on any child without its own listener
        // reaches onClick.
        setOnClickListener(this);
        setBackgroundResource(R.drawable.bg_widget_notice_bottom);

        Slice slice = new Slice(this);
        slice.setRadius(8)
                .setBgColor(Color.parseColor("#b3000000"))
                .setElevation(6)
                .setShadowAlpha(0.3f)
                .show();

        mImageView = new WebImageView(context);
        // ConstraintSet addresses children only by id, so each child needs its own id before
        // applyTo runs at the end of init.
        mImageView.setId(R.id.bottom_tip_image);
        mImageView.setPlaceHolderImage(R.drawable.img_default_placeholder, ScalingUtils.ScaleType.FIT_XY);
        mImageView.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        addView(mImageView);

        tvTitle = new TextView(context);
        tvTitle.setId(R.id.bottom_tip_title);
        tvTitle.setTextColor(Color.WHITE);
        tvTitle.setTextSize(14);
        tvTitle.setIncludeFontPadding(false);
        // Kept to one line with an end ellipsis, so a long title is cut where its constrained
        // width stops, before the tip text.
        tvTitle.setLines(1);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        MfwTypefaceUtils.bold(tvTitle);
        addView(tvTitle);

        tvSubTitle = new TextView(context);
        tvSubTitle.setId(R.id.bottom_tip_sub_title);
        tvSubTitle.setTextColor(Color.WHITE);
        tvSubTitle.setTextSize(12);
        tvSubTitle.setIncludeFontPadding(false);
        tvSubTitle.setLines(1);
        tvSubTitle.setEllipsize(TextUtils.TruncateAt.END);
        MfwTypefaceUtils.light(tvSubTitle);
        addView(tvSubTitle);

        tvArrawTip = new TextView(context);
        tvArrawTip.setId(R.id.bottom_tip_arrow_tip);
        tvArrawTip.setTextColor(Color.parseColor("#5b9fff"));
        tvArrawTip.setTextSize(14);
        tvArrawTip.setIncludeFontPadding(false);
        tvArrawTip.setLines(1);
        // LengthFilter keeps only the first five characters of any text set later. For example, a
        // seven-character arrowTip shows its first five, which limits how much width the tip can
        // take from the title column.
        tvArrawTip.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        MfwTypefaceUtils.normal(tvArrawTip);
        addView(tvArrawTip);

        ImageView mImageArrow = new ImageView(context);
        mImageArrow.setId(R.id.bottom_tip_arrow);
        mImageArrow.setImageResource(R.drawable.icon_arrow_s);
        mImageArrow.setScaleType(ImageView.ScaleType.FIT_XY);
        IconUtils.tintSrc(mImageArrow, Color.parseColor("#408FFF"));
        addView(mImageArrow);

        // The 8dp start padding plus the image's 4dp start margin puts the image 12dp from the
        // card's start edge; top, bottom and end padding are zero.
        setPadding(dp2px(8), 0, 0, 0);
        ConstraintSet mSet = new ConstraintSet();
        mSet.constrainWidth(R.id.bottom_tip_image, dp2px(40));
        mSet.constrainHeight(R.id.bottom_tip_image, dp2px(40));
        mSet.setMargin(R.id.bottom_tip_image, ConstraintSet.START, dp2px(4));
        // Connecting both top and bottom to the parent centres the 40dp image vertically in the
        // fixed card height.
        mSet.connect(R.id.bottom_tip_image, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        mSet.connect(R.id.bottom_tip_image, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        mSet.connect(R.id.bottom_tip_image, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);

        // The arrow is pinned 16dp from the end and centred vertically. The tip text is then
        // chained to the arrow's start, so the end column is laid out from right to left.
        mSet.constrainWidth(R.id.bottom_tip_arrow, dp2px(12));
        mSet.constrainHeight(R.id.bottom_tip_arrow, dp2px(12));
        mSet.setMargin(R.id.bottom_tip_arrow, ConstraintSet.END, dp2px(16));
        mSet.connect(R.id.bottom_tip_arrow, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        mSet.connect(R.id.bottom_tip_arrow, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        mSet.connect(R.id.bottom_tip_arrow, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);

        mSet.constrainWidth(R.id.bottom_tip_arrow_tip, ConstraintSet.WRAP_CONTENT);
        mSet.constrainHeight(R.id.bottom_tip_arrow_tip, ConstraintSet.WRAP_CONTENT);
        mSet.setMargin(R.id.bottom_tip_arrow_tip, ConstraintSet.END, dp2px(5));
        mSet.connect(R.id.bottom_tip_arrow_tip, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        mSet.connect(R.id.bottom_tip_arrow_tip, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        mSet.connect(R.id.bottom_tip_arrow_tip, ConstraintSet.END, R.id.bottom_tip_arrow, ConstraintSet.START);

        // MATCH_CONSTRAINT makes the title fill the space between the image end and the tip text
        // start, minus its 8dp and 12dp margins, so the title narrows as the tip text grows.
        mSet.constrainWidth(R.id.bottom_tip_title, ConstraintSet.MATCH_CONSTRAINT);
        mSet.constrainHeight(R.id.bottom_tip_title, ConstraintSet.WRAP_CONTENT);
        mSet.setMargin(R.id.bottom_tip_title, ConstraintSet.START, dp2px(8));
        mSet.setMargin(R.id.bottom_tip_title, ConstraintSet.END, dp2px(12));
        // The packed vertical chain keeps title and sub title together and centred as a block.
        // When the sub title is GONE, the title is centred alone.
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
        mSet.setMargin(R.id.bottom_tip_sub_title, ConstraintSet.TOP, dp2px(5));
        mSet.addToVerticalChain(R.id.bottom_tip_sub_title, R.id.bottom_tip_title, ConstraintSet.PARENT_ID);
        mSet.connect(R.id.bottom_tip_sub_title, ConstraintSet.TOP, R.id.bottom_tip_title, ConstraintSet.BOTTOM);
        mSet.connect(R.id.bottom_tip_sub_title, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        mSet.connect(R.id.bottom_tip_sub_title, ConstraintSet.START, R.id.bottom_tip_image, ConstraintSet.END);
        mSet.connect(R.id.bottom_tip_sub_title, ConstraintSet.END, R.id.bottom_tip_arrow_tip, ConstraintSet.START);
        mSet.applyTo(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is always forced EXACTLY, whatever the parent asks for: 64dp when the stored
        // model has a non-empty sub title, otherwise 56dp, which also applies before setData. The
        // width spec passes through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mTipModel != null && !TextUtils.isEmpty(mTipModel.subTitle) ? dp2px(64) : dp2px(56), MeasureSpec.EXACTLY));
    }

    /**
     * Converts dp to pixels by screen density and rounds to the nearest pixel by adding 0.5 before
     * truncating; at density 1.5, 5dp gives 7.5 + 0.5 = 8px.
     */
    private int dp2px(int dp) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5);
    }

    /**
     * model must not be null, since its fields are read directly. It is kept so that the next
     * onMeasure picks the height from its sub title.
     */
    public void setData(MfwTipModel model) {
        this.mTipModel = model;
        tvTitle.setText(model.title);
        tvSubTitle.setText(model.subTitle);
        // TextUtils.isEmpty treats null and "" alike, so either one hides the sub title and the
        // card then measures at 56dp.
        if (TextUtils.isEmpty(model.subTitle)) {
            tvSubTitle.setVisibility(GONE);
        } else {
            tvSubTitle.setVisibility(VISIBLE);
        }
        // When the image is GONE, ConstraintLayout collapses it at the parent start and ignores
        // its margin, so title and sub title move toward the start edge.
        if (TextUtils.isEmpty(model.imageUrl)) {
            mImageView.setVisibility(GONE);
        } else {
            mImageView.setVisibility(VISIBLE);
        }
        tvArrawTip.setText(model.arrowTip);
        mImageView.setImageUrl(model.imageUrl);
        invalidate();
    }

    @Override
    public void onClick(View view) {
        // The action listener runs before the finish callback, so the action sees the card before
        // any dismissal that the callback starts.
        if (mClickActionListener != null) {
            mClickActionListener.onAction();
        }
        if (mOnFinishCallback != null) {
            mOnFinishCallback.onFinish();
        }
    }
}
