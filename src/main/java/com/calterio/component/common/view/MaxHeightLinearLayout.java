/*
 * A linear layout whose height can be capped with setMaxHeight. onMeasure rewrites the incoming
 * height spec before measuring.
 */
package com.calterio.component.common.view;

import android.content.Context;
import android.util.AttributeSet;

public class MaxHeightLinearLayout extends RCLinearLayout {

    private int maxHeight = 0;

    public MaxHeightLinearLayout(Context context) {
        this(context, null);
    }

    public MaxHeightLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaxHeightLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
    }


    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A maxHeight of 0 or less means no cap. Otherwise the parent's spec is replaced, not
        // merged. For example, maxHeight 300 turns EXACTLY 500 into AT_MOST 300, and it also lifts
        // an AT_MOST 200 up to 300.
        if (maxHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
