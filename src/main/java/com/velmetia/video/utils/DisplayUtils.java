package com.velmetia.video.utils;

import android.content.Context;

import com.calterio.muskmelon.fenyubiz.DataInitial;

/**
 * Stateless holder: only static methods, so no instance is needed.
 */
public class DisplayUtils {

    /**
     * The status bar height in pixels, read from the system resources.
     */
    public static int getStatusBarHeight(Context context) {
        return DataInitial.getStatusBarHeightFromResources(context);
    }
}
