package com.calterio.video.utils;

import android.content.Context;

import com.calterio.base.MainSDK;

public class DPIUtil {

    /**
     * Converts dp to whole pixels with the screen density that {@link MainSDK#init} read.
     */
    public static int dip2px(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.625 is
        // 26.25, giving 26.
        return (int) (dp * MainSDK.getDensity() + 0.5f);
    }

    /** The same with the density of context's resources. */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
