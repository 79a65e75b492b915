/*
 * Shows a load-more footer: a 16dp progress bar beside a small light-weight text label, laid out
 * in a centred row 20dp below the top. Only reset and prepare do anything. Reset hides both views
 * and swaps in the pause drawable, and prepare shows them with the loading drawable, so the
 * spinner appears from the moment a load is prepared until the next reset.
 */
package com.calterio.component.common.ptr.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calterio.base.utils.DPIUtil;
import com.calterio.component.common.R;
import com.calterio.component.common.ptr.PtrFrameLayout;
import com.calterio.component.common.ptr.PtrUIHandler;
import com.calterio.component.common.ptr.indicator.PtrIndicator;
import com.calterio.font.MfwTypefaceUtils;

public class MRecyclerFooter extends LinearLayout implements PtrUIHandler {

    ProgressBar bar;
    private TextView footerDesc;
    private Drawable loadingDrawable, pauseDrawable;

    /**
     * 56dp converted by DPIUtil once, when the class is first loaded.
     */
    public static final int FOOTER_HEIGHT = DPIUtil.dip2px(56);

    public MRecyclerFooter(Context context) {
        this(context, null);
    }

    public MRecyclerFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MRecyclerFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Both drawables are loaded once here and later swapped onto the bar by the callbacks
        // rather than reloaded.
        loadingDrawable = context.getResources().getDrawable(R.drawable.progressbar_of_footer_loading);
        pauseDrawable = context.getResources().getDrawable(R.drawable.progressbar_of_footer_pause);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setPadding(0, DPIUtil.dip2px(20), 0, 0);

        bar = new ProgressBar(context);
        addView(bar, new LayoutParams(DPIUtil.dip2px(16), DPIUtil.dip2px(16)));

        footerDesc = new TextView(context);
        footerDesc.setIncludeFontPadding(false);
        MfwTypefaceUtils.light(footerDesc);
        footerDesc.setTextColor(context.getResources().getColor(R.color.c_21272e));
        footerDesc.setText("新的旅程正在加载");
        footerDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(DPIUtil.dip2px(8), 0, 0, 0);
        addView(footerDesc, params);
    }

    /**
     * Also forces the label visible, so text set after a reset shows even though the bar stays
     * hidden.
     */
    public void setFooterText(String text) {
        footerDesc.setText(text);
        footerDesc.setVisibility(VISIBLE);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        bar.setVisibility(GONE);
        // Both the indeterminate and the progress drawable are set so the bar shows the pause look
        // in either mode.
        bar.setIndeterminateDrawable(pauseDrawable);
        bar.setProgressDrawable(pauseDrawable);
        footerDesc.setVisibility(GONE);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        bar.setVisibility(VISIBLE);
        bar.setIndeterminateDrawable(loadingDrawable);
        bar.setProgressDrawable(loadingDrawable);
        footerDesc.setVisibility(VISIBLE);
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        // do nothing
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame, boolean isSuccess) {
        // do nothing
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        // do nothing
    }

}
