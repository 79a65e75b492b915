/*
 * A check box with no button drawable that stays clickable, taking its look from the view
 * background. The background is read from the checkedBackground attribute, with MFWCheckBoxStyle
 * supplying defaults when the layout sets nothing.
 */
package com.calterio.component.common.check;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.calterio.component.common.R;

public class MFWCheckBox extends AppCompatCheckBox {
    public MFWCheckBox(Context context) {
        this(context, null);
    }

    public MFWCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MFWCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setButtonDrawable(null);
        setClickable(true);

        // The default style attribute is 0, so only the XML attributes and the MFWCheckBoxStyle
        // resource provide values. If neither gives a drawable, the existing background is kept.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MFWCheckBox, 0, R.style.MFWCheckBoxStyle);
        Drawable checkedBackground = ta.getDrawable(R.styleable.MFWCheckBox_checkedBackground);
        if (checkedBackground != null) {
            setBackground(checkedBackground);
        }

        // The TypedArray must be recycled after the last read, so any new attribute reads belong
        // above this line.
        ta.recycle();
    }
}
