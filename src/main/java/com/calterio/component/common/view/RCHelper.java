/*
 * Cuts the four corners of a view's drawn content into rounded or concave shapes by painting
 * corner wedges with an erasing paint. initHelper reads per-corner radii and inward flags from the
 * RoundRectLayout attributes, falling back to a shared layout_radius and layout_inward, and builds
 * the paint. It must run before onClipDraw, which stores the size and paints each corner whose
 * radius is positive. The erase only affects pixels already drawn, so the caller draws its content
 * into an offscreen layer first and calls onClipDraw before restoring that layer.
 */
package com.calterio.component.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.calterio.component.common.R;
import com.calterio.video.utils.DPIUtil;

public class RCHelper {
    /**
     * Opaque fill with DST_OUT: wherever it paints, the destination alpha drops to zero and the
     * content there is removed; the white color matters only for its full alpha.
     */
    private Paint roundPaint;
    //圆角半径
    private int topLeftRadius, topRightRadius, bottomLeftRadius, bottomRightRadius;
    /**
     * Set by each onClipDraw call and read by the corner painters for the right and bottom edges.
     */
    private int width, height;
    //内切圆角还是外切圆角
    private boolean isTopLeftInward, isTopRightInward, isBottomRightInward, isBottomLeftInward;

    public void initHelper(Context context, AttributeSet attrs, float defaultRadiusDp) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundRectLayout);
            // Per-corner attributes fall back to this shared radius, which falls back to
            // defaultRadiusDp converted by DPIUtil.dip2px; getDimensionPixelOffset truncates to
            // whole pixels.
            int radius = a.getDimensionPixelOffset(R.styleable.RoundRectLayout_layout_radius, DPIUtil.dip2px(defaultRadiusDp));
            boolean inward = a.getBoolean(R.styleable.RoundRectLayout_layout_inward, false);

            this.topLeftRadius = a.getDimensionPixelOffset(R.styleable.RoundRectLayout_topLeft_radius, radius);
            this.topRightRadius = a.getDimensionPixelOffset(R.styleable.RoundRectLayout_topRight_radius, radius);
            this.bottomLeftRadius = a.getDimensionPixelOffset(R.styleable.RoundRectLayout_bottomLeft_radius, radius);
            this.bottomRightRadius = a.getDimensionPixelOffset(R.styleable.RoundRectLayout_bottomRight_radius, radius);

            this.isTopLeftInward = a.getBoolean(R.styleable.RoundRectLayout_topLeft_inward, inward);
            this.isTopRightInward = a.getBoolean(R.styleable.RoundRectLayout_topRight_inward, inward);
            this.isBottomLeftInward = a.getBoolean(R.styleable.RoundRectLayout_bottomLeft_inward, inward);
            this.isBottomRightInward = a.getBoolean(R.styleable.RoundRectLayout_bottomRight_inward, inward);

            a.recycle();
        } else {
            // Without attributes, all four corners get the default radius and are rounded outward.
            this.topLeftRadius = this.topRightRadius = this.bottomLeftRadius = this.bottomRightRadius = DPIUtil.dip2px(defaultRadiusDp);
            this.isTopLeftInward = this.isTopRightInward = this.isBottomLeftInward = this.isBottomRightInward = false;
        }

        roundPaint = new Paint();
        roundPaint.setColor(Color.WHITE);
        roundPaint.setAntiAlias(true);
        roundPaint.setStyle(Paint.Style.FILL);
        roundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    public void onClipDraw(Canvas canvas, int width, int height) {
        this.width = width;
        this.height = height;
        drawBottomLeft(canvas);
        drawBottomRight(canvas);
        drawTopLeft(canvas);
        drawTopRight(canvas);
    }


    private void drawTopLeft(Canvas canvas) {
        // A radius of 0 or less skips the corner, leaving it square.
        if (topLeftRadius > 0) {
            Path path = new Path();
            // The path goes from the left edge to the corner, along the top edge, then arcs back,
            // enclosing the area to erase.
            path.moveTo(0, topLeftRadius);
            path.lineTo(0, 0);
            path.lineTo(topLeftRadius, 0);
            if (isTopLeftInward) {
                // Inward: a quarter circle centred on the corner itself, from (r,0) through 90
                // degrees to (0,r), so a quarter disc is erased and the corner becomes a concave
                // notch.
                path.arcTo(new RectF(-topLeftRadius, -topLeftRadius, topLeftRadius, topLeftRadius), 0, 90);
            } else {
                // Outward: the arc of the circle in the 2r square, from its top point (r,0) back
                // to (0,r), so only the sliver between the corner and the curve is erased, leaving
                // a convex round.
                path.arcTo(new RectF(0, 0, topLeftRadius * 2, topLeftRadius * 2), -90, -90);
            }
            path.close();
            canvas.drawPath(path, roundPaint);
        }
    }

    private void drawTopRight(Canvas canvas) {
        if (topRightRadius > 0) {
            Path path = new Path();
            path.moveTo(width - topRightRadius, 0);
            path.lineTo(width, 0);
            path.lineTo(width, topRightRadius);
            if (isTopRightInward) {
                path.arcTo(new RectF(width - topRightRadius, -topRightRadius, width + topRightRadius, topRightRadius), 90, 90);
            } else {
                // Example with width 200 and radius 20: oval (160,0,200,40), start at 0 degrees
                // (200,20), sweep -90 to (180,0), then close back to the start.
                path.arcTo(new RectF(width - topRightRadius * 2, 0, width, topRightRadius * 2), 0, -90);
            }
            path.close();
            canvas.drawPath(path, roundPaint);
        }
    }

    private void drawBottomLeft(Canvas canvas) {
        if (bottomLeftRadius > 0) {
            Path path = new Path();
            path.moveTo(0, height - bottomLeftRadius);
            path.lineTo(0, height);
            path.lineTo(bottomLeftRadius, height);
            if (isBottomLeftInward) {
                path.arcTo(new RectF(-bottomLeftRadius, height - bottomLeftRadius, bottomLeftRadius, height + bottomLeftRadius), 0, -90);
            } else {
                path.arcTo(new RectF(0, height - (bottomLeftRadius * 2), bottomLeftRadius * 2, height), 90, 90);
            }
            path.close();
            canvas.drawPath(path, roundPaint);
        }
    }

    private void drawBottomRight(Canvas canvas) {
        if (bottomRightRadius > 0) {
            Path path = new Path();
            path.moveTo(width - bottomRightRadius, height);
            path.lineTo(width, height);
            path.lineTo(width, height - bottomRightRadius);
            if (isBottomRightInward) {
                path.arcTo(new RectF(width - bottomRightRadius, height - bottomRightRadius, width + bottomRightRadius, height + bottomRightRadius), -90, -90);
            } else {
                path.arcTo(new RectF(width - bottomRightRadius * 2, height - (bottomRightRadius * 2), width, height), 0, 90);
            }
            path.close();
            canvas.drawPath(path, roundPaint);
        }
    }

    /**
     * Truncates each float to whole pixels and leaves the inward flags unchanged; the new radii
     * apply on the next onClipDraw, since nothing here requests a redraw.
     */
    public void setRadius(float topLeftRadius, float topRightRadius, float bottomLeftRadius, float bottomRightRadius) {
        this.topLeftRadius = (int) topLeftRadius;
        this.topRightRadius = (int) topRightRadius;
        this.bottomLeftRadius = (int) bottomLeftRadius;
        this.bottomRightRadius = (int) bottomRightRadius;
    }
}
