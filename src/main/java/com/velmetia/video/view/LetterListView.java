/*
 * Draws a vertical column of letters, one per entry of the list given to updateLetterList, and
 * reports which letter the finger is over. Measurement, drawing and touch share one grid: each row
 * is the text size plus itemOffsetY pixels tall, so the height set in onMeasure, the baselines in
 * onDraw and the centres from calcYCenter line up. Touch events pick a row index by their share of
 * the view's height, record it in choose, redraw with a circle behind that letter and notify the
 * listener with the letter, its index and its centre y. Lifting the finger clears the selection
 * and calls the action-up callback.
 */
package com.velmetia.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.calterio.muskmelon.fenyubiz.global.CommonGlobal;
import com.calterio.video.utils.DPIUtil;

import java.util.ArrayList;

public class LetterListView extends View {

    // 选中
    int choose = -1;
    private ArrayList<String> letters;
    /**
     * Kept equal to the list size and 0 when the list is null, so drawing and touch handling skip
     * empty lists.
     */
    private int length;
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    private OnActionUp onActionUp;
    // 画笔
    Paint paint = new Paint();
    float backgroundSize;//选中字母背景圆的直径
    Paint paintBackground = new Paint();
    boolean showBkg = false;

    /**
     * Extra pixels between one baseline and the next text row; used in measuring, drawing and
     * calcYCenter alike.
     */
    private int itemOffsetY = 12;//标签之间间隔

    public LetterListView(Context context) {
        super(context);
        init(context);
    }

    /**
     * requestLayout is called only for a non-null list, since onMeasure's height depends on the
     * letter count.
     */
    public void updateLetterList(ArrayList<String> letters) {
        this.letters = letters;
        if (letters != null) {
            length = letters.size();
            requestLayout();
        } else {
            length = 0;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (letters == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Height is count × (text size + gap) with the parent's mode kept, e.g. 26 letters at
            // 36px text and a 12px gap give 26 × 48 = 1248.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (letters.size() * (paint.getTextSize() + itemOffsetY)), MeasureSpec.getMode(heightMeasureSpec)));
        }
    }

    public LetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LetterListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        int height = getRealHeight(context);
        // When the real display is taller than CommonGlobal.ScreenHeight, sizes are scaled by
        // ScreenHeight × Density / real height, e.g. 2200 × 3 / 2400 = 2.75 gives 33px text and a
        // 38.5px circle; otherwise they come from DPIUtil.dip2px of 12 and 14.
        if (height > CommonGlobal.ScreenHeight) {
            float desity = CommonGlobal.ScreenHeight * CommonGlobal.Density / height;
            //若高度超过可使用高度，重置标签参数
            paint.setTextSize(12.0f * desity);//12是目前字母的大小
            backgroundSize = desity * 14.0f;
        } else {
            paint.setTextSize(DPIUtil.dip2px(12));
            backgroundSize = DPIUtil.dip2px(14.0f);
        }
        paint.setColor(Color.parseColor("#242629"));
        paint.setAntiAlias(true);
        paintBackground.setColor(Color.parseColor("#ffffdb26"));//背景色
    }

    private int getRealHeight(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getRealMetrics(dm);
        return dm.heightPixels;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (length > 0 && letters != null) {
            int width = getMeasuredWidth();
            float nextY = 0f;
            for (int i = 0; i < length; i++) {
                String currentLetter = letters.get(i).toUpperCase();
                // Centres each letter horizontally; the first baseline sits one text size down,
                // and each later one sits a text size plus itemOffsetY below the previous one.
                float startX = (width >> 1) - paint.measureText(currentLetter) / 2;
                float startY = nextY + paint.getTextSize();

                // Passes the real baseline, so calcYCenter only applies the font-metric shift
                // here.
                float yCenter = calcYCenter(i+1, startY);
                if (i == choose) {
                    //圆心
                    canvas.drawCircle(paint.measureText(currentLetter) / 2 + startX, yCenter, backgroundSize / 2, paintBackground);
                }
                canvas.drawText(currentLetter, startX, startY, paint);
                nextY = startY + itemOffsetY;
            }
        }
    }

    /**
     * Handles touch itself without calling super, always returning true, so the gesture stays with
     * this view and onTouchEvent is not reached through this path.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (length > 0 && letters != null) {
            final int action = event.getAction();
            final float y = event.getY();
            final int oldChoose = choose;
            // Maps y to a row by its share of the height, e.g. y = 600 in a 1248px view with 26
            // letters gives 0.48 × 26 = 12.5, so index 12.
            float currentY = y / getHeight();
            final int index = (int) (currentY * length);
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    showBkg = true;
                    // The selection changes only when the row differs, lies inside the list and a
                    // listener is set; out-of-range positions above or below the view are ignored.
                    if (oldChoose != index && onTouchingLetterChangedListener != null && index < length && index >= 0) {
                        choose = index;
                        invalidate();
                        onTouchingLetterChangedListener.onTouchingLetterChanged(letters.get(index), index, calcYCenter(index + 1, -1));
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (oldChoose != index && onTouchingLetterChangedListener != null && index < length && index >= 0) {
                        choose = index;
                        invalidate();
                        onTouchingLetterChangedListener.onTouchingLetterChanged(letters.get(index), index, calcYCenter(index + 1, -1));
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    showBkg = false;
                    choose = -1;
                    if (onActionUp != null) {
                        onActionUp.onActionUp();
                    }
                    invalidate();
                    break;
            }
        }
        return true;
    }

    /**
     * A startY of -1 asks for the baseline of the 1-based row to be computed, e.g. row 3 with 36px
     * text and a 12px gap gives 108 + 24 = 132; the result moves from the baseline to the midpoint
     * of the font's top and bottom extents.
     */
    private float calcYCenter(int index, float startY) {
        if (startY == -1) {
            startY = paint.getTextSize() * index;
            if (index > 1) {
                startY += itemOffsetY * (index - 1);
            }
        }
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        return startY - Math.abs(fontMetrics.top) / 2 + Math.abs(fontMetrics.bottom) / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    public void setOnActionUpListener(OnActionUp onActionUp) {
        this.onActionUp = onActionUp;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter, int index, float locaY);
    }

    public interface OnActionUp {
        void onActionUp();
    }

    public void setLetterColor(int color) {
        int currentColor = paint.getColor();
        if (color == currentColor) {
            return;
        }
        paint.setColor(color);
        postInvalidate();
    }

    /**
     * Does not invalidate, so the new circle colour shows only at the next redraw.
     */
    public void setPaintBackgroundColor(int color) {
        int currentColor = paintBackground.getColor();
        if (color == currentColor) {
            return;
        }
        paintBackground.setColor(color);
    }

    public void setLetterTypeFace(Typeface typeface) {
        if (paint.getTypeface() != typeface) {
            paint.setTypeface(typeface);
            // A new typeface can change the text size metrics the measured height uses, hence a
            // new layout pass.
            requestLayout();
        }
    }
}
