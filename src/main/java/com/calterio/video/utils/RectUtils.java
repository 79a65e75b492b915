/*
 * Computes a square from a rectangle's width and height.
 */
package com.calterio.video.utils;

import android.graphics.Rect;

public class RectUtils {
    /**
     * Returns the largest square that fits the rectangle's size, in coordinates relative to the
     * rectangle with its top at 0. A wider rectangle gets a horizontally centred square: 100x60
     * gives (20, 0, 80, 60). Otherwise the square sits at the left: 40x100 gives (0, 0, 40, 40).
     */
    public static Rect getOvalRect(Rect rect) {
        int width = rect.right - rect.left;
        int height = rect.bottom - rect.top;
        int halfWidth = width / 2;
        int halfHeight = height / 2;
        int left;
        int right;
        int bottom;
        if (width > height) {
            left = halfWidth - halfHeight;
            right = halfWidth + halfHeight;
            bottom = halfHeight * 2;
        } else {
            left = 0;
            bottom = halfWidth * 2;
            right = halfWidth * 2;
        }
        return new Rect(left, 0, right, bottom);
    }
}
