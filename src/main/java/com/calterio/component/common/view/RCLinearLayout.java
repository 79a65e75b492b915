/*
 * LinearLayout that clips its background and children to RCHelper's corner shapes by drawing into
 * an offscreen layer, erasing the corners and compositing the layer back on restore.
 */
package com.calterio.component.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Description : 圆角Linearlayout
 */

public class RCLinearLayout extends LinearLayout {
    private boolean isExecuteDrawFun = false;//是否执行了draw()方法 （防止重复绘制）
    private Paint imagePaint;
    private RCHelper mRCHelper = new RCHelper();

    public RCLinearLayout(Context context) {
        this(context, null);
    }

    public RCLinearLayout(Context context, AttributeSet attrs) {
        // Passes a default radius of 0 dp, so corners only round when the radius attributes are
        // set.
        this(context, attrs, 0, 0);
    }

    public RCLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, float defaultRadiusDp) {
        super(context, attrs, defStyleAttr);
        mRCHelper.initHelper(context, attrs, defaultRadiusDp);

        imagePaint = new Paint();
        // A null xfermode composites the layer back with normal source-over blending.
        imagePaint.setXfermode(null);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Reached from super.draw inside draw(), which already holds a layer, so the flag is
        // cleared and children draw straight into it instead of getting a second layer and corner
        // pass.
        if (isExecuteDrawFun) {
            isExecuteDrawFun = false;
            super.dispatchDraw(canvas);
            return;
        }
        // Otherwise dispatchDraw ran without draw(), so it wraps the children in its own layer and
        // corner pass.
        canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), imagePaint, Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);
        mRCHelper.onClipDraw(canvas, getWidth(), getHeight());
        canvas.restore();
    }

    @Override
    public void draw(Canvas canvas) {
        isExecuteDrawFun = true;
        canvas.saveLayer(new RectF(0, 0, getWidth(), getHeight()), imagePaint, Canvas.ALL_SAVE_FLAG);
        super.draw(canvas);
        mRCHelper.onClipDraw(canvas, getWidth(), getHeight());
        canvas.restore();
    }
}
