/*
 * Recolors and resizes the drawables shown by image views, view backgrounds and the compound
 * drawables of text views. tintDrawable and sizeDrawable handle one drawable at a time. The
 * view-level methods read the view's current drawables, pass each one through those steps and set
 * the results back on the view. For text views the four absolute slots (left, top, right, bottom)
 * are used unless all of them are empty, in which case the relative slots are processed instead.
 * Null views, views of the wrong type and null drawables are skipped rather than rejected.
 */
package com.calterio.video.utils;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

public class IconUtils {
    /**
     * Wraps and mutates before tinting so the tint goes into this drawable's own state, not state
     * it may share with other drawables loaded from the same resource. SRC_IN keeps the drawable's
     * shape and replaces its colour. Null in gives null out.
     */
    public static Drawable tintDrawable(Drawable drawable, int color) {
        if (drawable != null) {
            Drawable tinted = DrawableCompat.wrap(drawable).mutate();
            DrawableCompat.setTint(tinted, color);
            DrawableCompat.setTintMode(tinted, PorterDuff.Mode.SRC_IN);
            return tinted;
        }
        return null;
    }

    /**
     * Tints through a colour filter on the ImageView itself and leaves the drawable untouched, so
     * the filter stays in effect if another image is set later. Views that are not ImageViews are
     * ignored.
     */
    public static void tintSrc(View view, int color) {
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Unlike tintSrc, this tints the current drawable and sets it back, so a later setImage call
     * replaces the tint.
     */
    public static void tintSrcDrawable(View view, int color) {
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            imageView.setImageDrawable(tintDrawable(imageView.getDrawable(), color));
        }
    }

    /**
     * A view with no background gets tintDrawable(null) back and so stays without one.
     */
    public static void tintBackground(View view, int color) {
        if (view != null) {
            Drawable tintDrawable = tintDrawable(view.getBackground(), color);
            view.setBackground(tintDrawable);
        }
    }

    public static void tintCompound(View view, int color) {
        if (view != null && (view instanceof TextView)) {
            TextView textView = (TextView) view;
            Drawable[] compoundDrawables = textView.getCompoundDrawables();
            if (compoundDrawables[0] == null && compoundDrawables[1] == null && compoundDrawables[2] == null && compoundDrawables[3] == null) {
                // No absolute drawables set, so work on the relative (start/end) ones
                Drawable[] compoundDrawablesRelative = textView.getCompoundDrawablesRelative();
                for (int i = 0; i < 4; i++) {
                    compoundDrawablesRelative[i] = tintDrawable(compoundDrawablesRelative[i], color);
                }
                // The relative array is ordered start, top, end, bottom, and it is passed back in
                // that same order.
                textView.setCompoundDrawablesRelative(compoundDrawablesRelative[0], compoundDrawablesRelative[1], compoundDrawablesRelative[2], compoundDrawablesRelative[3]);
                return;
            }
            // Reached only when at least one absolute slot is set; null slots stay null because
            // tintDrawable passes null through.
            for (int i = 0; i < 4; i++) {
                compoundDrawables[i] = tintDrawable(compoundDrawables[i], color);
            }
            textView.setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], compoundDrawables[2], compoundDrawables[3]);
        }
    }

    /**
     * Sets the bounds in place and returns the same object so calls can be chained.
     * setCompoundDrawables draws each drawable with the bounds already on it, which is why the
     * compound methods call this before setting them.
     */
    public static Drawable sizeDrawable(Drawable drawable, int width, int height) {
        if (drawable != null) {
            drawable.setBounds(0, 0, width, height);
        }
        return drawable;
    }

    /**
     * Square form: sizeSrc(view, 24) is the same call as sizeSrc(view, 24, 24).
     */
    public static void sizeSrc(View view, int size) {
        sizeSrc(view, size, size);
    }

    public static void sizeSrc(View view, int width, int height) {
        if (view != null && (view instanceof ImageView)) {
            ImageView imageView = (ImageView) view;
            imageView.setImageDrawable(sizeDrawable(imageView.getDrawable(), width, height));
        }
    }

    public static void sizeCompound(View view, int size) {
        sizeCompound(view, size, size);
    }

    public static void sizeCompound(View view, int width, int height) {
        if (view != null && (view instanceof TextView)) {
            TextView textView = (TextView) view;
            Drawable[] compoundDrawables = textView.getCompoundDrawables();
            // Uses the same choice as tintCompound: the relative slots are touched only when all
            // four absolute slots are null.
            if (compoundDrawables[0] == null && compoundDrawables[1] == null && compoundDrawables[2] == null && compoundDrawables[3] == null) {
                Drawable[] compoundDrawablesRelative = textView.getCompoundDrawablesRelative();
                for (int i = 0; i < 4; i++) {
                    compoundDrawablesRelative[i] = sizeDrawable(compoundDrawablesRelative[i], width, height);
                }
                textView.setCompoundDrawablesRelative(compoundDrawablesRelative[0], compoundDrawablesRelative[1], compoundDrawablesRelative[2], compoundDrawablesRelative[3]);
                return;
            }
            for (int i = 0; i < 4; i++) {
                compoundDrawables[i] = sizeDrawable(compoundDrawables[i], width, height);
            }
            textView.setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], compoundDrawables[2], compoundDrawables[3]);
        }
    }

    public static void sizeCompoundWithColor(View view, int size, int color) {
        sizeCompoundWithColor(view, size, size, color);
    }

    public static void sizeCompoundWithColor(View view, int width, int height, int color) {
        if (view != null && (view instanceof TextView)) {
            TextView textView = (TextView) view;
            Drawable[] compoundDrawables = textView.getCompoundDrawables();
            if (compoundDrawables[0] == null && compoundDrawables[1] == null && compoundDrawables[2] == null && compoundDrawables[3] == null) {
                Drawable[] compoundDrawablesRelative = textView.getCompoundDrawablesRelative();
                for (int i = 0; i < 4; i++) {
                    // Tints first and then sizes the result, so the bounds land on the object that
                    // is actually installed; tintDrawable may return a wrapper rather than the
                    // original drawable.
                    compoundDrawablesRelative[i] = sizeDrawable(tintDrawable(compoundDrawablesRelative[i], color), width, height);
                }
                textView.setCompoundDrawablesRelative(compoundDrawablesRelative[0], compoundDrawablesRelative[1], compoundDrawablesRelative[2], compoundDrawablesRelative[3]);
                return;
            }
            for (int i = 0; i < 4; i++) {
                compoundDrawables[i] = sizeDrawable(tintDrawable(compoundDrawables[i], color), width, height);
            }
            textView.setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], compoundDrawables[2], compoundDrawables[3]);
        }
    }
}
