/*
 * Tab title that shrinks toward mMinScale as it leaves and grows back to full size as it enters,
 * fading an optional indicator view in step with the offset.
 */
package com.calterio.component.common.view.tablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

public class ScaleTitleView extends AppCompatTextView implements PageTransformerListener {

    private float mMinScale = 0.75f;
    /**
     * Optional; when null only the text scales.
     */
    private View mIndicator;

    public ScaleTitleView(Context context) {
        super(context);
    }

    public ScaleTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onLeave(int position, float positionOffset, boolean isRight) {
        // An offset of 0 gives scale 1 and 1 gives mMinScale; at 0.5 with the default 0.75: 1 +
        // (-0.25)(0.5) = 0.875.
        setScaleX(1 + (mMinScale - 1) * positionOffset);
        setScaleY(1 + (mMinScale - 1) * positionOffset);
        if(mIndicator != null){
            mIndicator.setAlpha(1 - positionOffset);
        }
    }

    @Override
    public void onEnter(int position, float positionOffset, boolean isRight) {
        // Mirror of onLeave: 0 gives mMinScale and 1 gives full size, so both meet at 0.875
        // halfway.
        setScaleX(mMinScale + (1 - mMinScale) * positionOffset);
        setScaleY(mMinScale + (1 - mMinScale) * positionOffset);
        if(mIndicator != null){
            mIndicator.setAlpha(positionOffset);
        }
    }

    public View getIndicator() {
        return mIndicator;
    }

    public void setIndicator(View indicator) {
        this.mIndicator = indicator;
    }
}
