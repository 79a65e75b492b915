/*
 * A FrameLayout that draws into an offscreen layer and then runs mRCHelper.onClipDraw over that
 * layer before restoring it. isExecuteDrawFun makes sure only one layer is made per frame.
 */
package com.calterio.component.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RCFrameLayout extends FrameLayout {
    private RCHelper mRCHelper = new RCHelper();

    private boolean isExecuteDrawFun = false;

    private Paint imagePaint ;

    public RCFrameLayout(Context context) {
        this(context, null);
    }

    public RCFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 0);
    }

    /**
     * defaultRadiusDp goes to the helper along with the XML attributes.
     */
    public RCFrameLayout(Context context, AttributeSet attrs, int defStyleAttr,float defaultRadiusDp) {
        super(context, attrs, defStyleAttr);
        mRCHelper.initHelper(context, attrs,defaultRadiusDp);
        imagePaint = new Paint();
        imagePaint.setXfermode(null);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // When draw() is running, it has already saved a layer, so this call only draws the
        // children and clears the flag. When dispatchDraw is reached without draw(), it saves and
        // processes its own layer.
        if (isExecuteDrawFun) {
            isExecuteDrawFun = false;
            super.dispatchDraw(canvas);
        } else {
            // 先做一次离屏缓冲
            canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), imagePaint, Canvas.ALL_SAVE_FLAG);
            super.dispatchDraw(canvas);
            mRCHelper.onClipDraw(canvas, getWidth(), getHeight());
            canvas.restore();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Set before super.draw so that the nested dispatchDraw call skips making a second layer.
        isExecuteDrawFun = true;
        // 先做一次离屏缓冲
        canvas.saveLayer(new RectF(0, 0, getWidth(), getHeight()), imagePaint, Canvas.ALL_SAVE_FLAG);
        super.draw(canvas);
        mRCHelper.onClipDraw(canvas, getWidth(), getHeight());
        canvas.restore();
    }

    public void setRadius(float topLeftRadius, float topRightRadius, float bottomRightRadius, float bottomLeftRadius) {
        mRCHelper.setRadius(topLeftRadius, topRightRadius, bottomLeftRadius, bottomRightRadius);
        // The new radii take effect on the next draw.
        invalidate();
    }
}
