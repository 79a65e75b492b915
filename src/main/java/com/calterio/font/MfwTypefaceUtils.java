/*
 * Sets the app's fixed light, regular and bold font resources on a TextView, or returns them as a
 * Typeface or as a CustomFontTypefaceSpan for styled text. Every path ends in getTypefaceById, so
 * a font resource that cannot be found becomes Typeface.DEFAULT instead of throwing. The TextView
 * setters do nothing when given null, and the span factories build on the Typeface getters, so a
 * span and the matching setter use the same font.
 */
package com.calterio.font;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

public class MfwTypefaceUtils {

    /**
     * A null view returns at once without error, and each setter below has the same guard, so
     * callers may pass a view that is not yet bound.
     */
    public static void light(TextView v) {
        if (v == null) {
            return;
        }
        v.setTypeface(getTypefaceById(v.getContext(), R.font.pingfang_light));
    }


    public static void normal(TextView v) {
        if (v == null) {
            return;
        }
        v.setTypeface(getTypefaceById(v.getContext(), R.font.pingfang_regular));
    }

    public static void bold(TextView v) {
        if (v == null) {
            return;
        }
        v.setTypeface(getTypefaceById(v.getContext(), R.font.pingfang_bold));
    }

    public static void boldDin(TextView v) {
        if (v == null) {
            return;
        }
        v.setTypeface(getTypefaceById(v.getContext(), R.font.din_bold));
    }

    public static void lightDin(TextView v) {
        if (v == null) {
            return;
        }
        v.setTypeface(getTypefaceById(v.getContext(), R.font.din_light));
    }

    public static void mediumDin(TextView v) {
        if (v == null) {
            return;
        }
        v.setTypeface(getTypefaceById(v.getContext(), R.font.din_medium));
    }
    /**
     * These getters return the Typeface without touching any view, and the span factories below
     * call them to get their font.
     */
    public static Typeface getBoldDinTypeface(Context context) {
        return getTypefaceById(context, R.font.din_bold);
    }
    public static Typeface getMediumDinTypeface(Context context) {
        return getTypefaceById(context, R.font.din_medium);
    }
    public static Typeface getLightDinTypeface(Context context) {
        return getTypefaceById(context, R.font.din_light);
    }
    public static Typeface getLightTypeface(Context context) {
        return getTypefaceById(context, R.font.pingfang_light);
    }
    public static Typeface getNormalTypeface(Context context) {
        return getTypefaceById(context, R.font.pingfang_regular);
    }
    public static Typeface getBoldTypeface(Context context) {
        return getTypefaceById(context, R.font.pingfang_bold);
    }
    /**
     * The span is built with an empty family string, so the Typeface passed as its second argument
     * is what carries the font.
     */
    public static CustomFontTypefaceSpan getLightDinSpan(Context context) {
        return new CustomFontTypefaceSpan("", getLightDinTypeface(context));
    }
    public static CustomFontTypefaceSpan getMediuDinSpan(Context context) {
        return new CustomFontTypefaceSpan("", getMediumDinTypeface(context));
    }
    public static CustomFontTypefaceSpan getBoldDinSpan(Context context) {
        return new CustomFontTypefaceSpan("", getBoldDinTypeface(context));
    }
    public static CustomFontTypefaceSpan getLightSpan(Context context) {
        return new CustomFontTypefaceSpan("", getLightTypeface(context));
    }
    public static CustomFontTypefaceSpan getNormalSpan(Context context) {
        return new CustomFontTypefaceSpan("", getNormalTypeface(context));
    }

    public static CustomFontTypefaceSpan getBoldSpan(Context context) {
        return new CustomFontTypefaceSpan("", getBoldTypeface(context));
    }

    /**
     * Only Resources.NotFoundException is caught and mapped to Typeface.DEFAULT; any other
     * exception thrown by ResourcesCompat.getFont still reaches the caller.
     */
    public static Typeface getTypefaceById(Context context, int resId) {
        try {
            return ResourcesCompat.getFont(context, resId);
        } catch (Resources.NotFoundException e) {
            return Typeface.DEFAULT;
        }
    }

}
