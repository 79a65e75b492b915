/*
 * Builds rectangular GradientDrawable backgrounds with rounded corners. Most overloads pass the
 * same color as both gradient stops, so the fill is solid; one overload takes two colors and an
 * orientation for a real gradient. The overloads differ in how corners are given: one radius for
 * all four, or one radius per corner packed into the eight-float array that setCornerRadii
 * expects. Some overloads also add an outline stroke.
 */
package com.calterio.component.common.utils;

import android.graphics.drawable.GradientDrawable;

import com.calterio.video.utils.DPIUtil;

public class DrawableUtil {
    /**
     * The radius goes straight to setCornerRadius, so it is in pixels and rounds all four corners
     * equally.
     */
    public static GradientDrawable getRoundDrawable(int color, int radius) {
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{
                color, color});
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(radius);
        return gradientDrawable;
    }

    public static GradientDrawable getRoundDrawable(int color, int radius,int strokeColor) {
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{
                color, color});
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(radius);
        // The stroke width comes from DPIUtil.dip2px(1.0F), not from a parameter; use the overload
        // below to choose the width.
        gradientDrawable.setStroke(DPIUtil.dip2px(1.0F),strokeColor);
        return gradientDrawable;
    }

    public static GradientDrawable getRoundDrawable(int color, int radius,int strokeColor,int strokeWidth) {
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{
                color, color});
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(radius);
        // strokeWidth is passed to setStroke unchanged, so it is in pixels.
        gradientDrawable.setStroke(strokeWidth,strokeColor);
        return gradientDrawable;
    }

    /**
     * sizeArray must follow setCornerRadii's layout: eight floats, an x/y pair per corner in the
     * order top-left, top-right, bottom-right, bottom-left.
     */
    public static GradientDrawable getRoundDrawable(int color,float[] sizeArray){
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{
                color, color});
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadii(sizeArray);
        return gradientDrawable;
    }

    /**
     * The parameters list leftBottom before rightBottom, but the array stores bottom-right first.
     * For example, (color, 8, 8, 0, 0) gives {8,8,8,8,0,0,0,0}, which rounds only the top corners.
     */
    public static GradientDrawable getRoundDrawable(int color, int leftTop,int rightTop,int leftBottom,int rightBottom) {
        float[] sizeArray = new float[8];
        sizeArray[0] = sizeArray[1] = leftTop;
        sizeArray[2] = sizeArray[3] = rightTop;
        sizeArray[4] = sizeArray[5] = rightBottom;
        sizeArray[6] = sizeArray[7] = leftBottom;

        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{
                color, color});
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadii(sizeArray);
        return gradientDrawable;
    }

    /**
     * Unlike the overload above, this one takes rightBottom before leftBottom, which matches the
     * array order.
     */
    public static GradientDrawable getRoundDrawable(int startColor,int endColor, GradientDrawable.Orientation orientation,
                                                    int leftTop,int rightTop,int rightBottom,int leftBottom) {
        float[] sizeArray = new float[8];
        sizeArray[0] = sizeArray[1] = leftTop;
        sizeArray[2] = sizeArray[3] = rightTop;
        sizeArray[4] = sizeArray[5] = rightBottom;
        sizeArray[6] = sizeArray[7] = leftBottom;

        // startColor is the gradient's start color and endColor its end, laid out along orientation.
        GradientDrawable gradientDrawable = new GradientDrawable(orientation, new int[]{startColor, endColor});
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadii(sizeArray);
        return gradientDrawable;
    }
}
