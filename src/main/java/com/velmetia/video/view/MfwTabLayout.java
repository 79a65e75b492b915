/*
 * Subclass of TGMTabScrollControl that only forwards its three constructors and adds no behaviour
 * of its own.
 */
package com.velmetia.video.view;

import android.content.Context;
import android.util.AttributeSet;

import com.calterio.component.common.widget.TGMTabScrollControl;

public class MfwTabLayout extends TGMTabScrollControl {

    public MfwTabLayout(Context context) {
        super(context);
    }

    public MfwTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MfwTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
