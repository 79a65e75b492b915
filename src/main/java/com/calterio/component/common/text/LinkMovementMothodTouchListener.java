/*
 * Singleton touch listener that lets only the ClickableSpan parts of a TextView's text react to
 * taps, while touches elsewhere fall through to the view. It maps each DOWN or UP touch point to a
 * character offset through the view's padding, scroll and Layout. It claims the gesture on DOWN
 * when a span lies under the finger, then fires that span on UP.
 */
package com.calterio.component.common.text;

import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Touch监听，为了textview有部分文字点击，部分文字不点击
 *
 */
public class LinkMovementMothodTouchListener implements View.OnTouchListener {

    private LinkMovementMothodTouchListener() {
    }

    private static volatile LinkMovementMothodTouchListener sInstance;

    /**
     * Double-checked locking: the volatile field makes the instance built inside the lock visible
     * to threads that skip the lock.
     */
    public static LinkMovementMothodTouchListener getInstance() {
        if (null == sInstance) {
            synchronized (LinkMovementMothodTouchListener.class) {
                if (null == sInstance) {
                    sInstance = new LinkMovementMothodTouchListener();

                }
            }
        }
        return sInstance;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Attaching this listener to anything but a TextView throws on the first touch.
        if (!(view instanceof TextView)) {
            throw new IllegalArgumentException("View must is TextView.");
        }
        TextView widget = (TextView) view;
        CharSequence text = widget.getText();
        // Plain, unspanned text cannot hold ClickableSpans, so the touch is left to the view.
        if (text instanceof Spanned) {
            Spanned buffer = (Spanned) text;
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Converts view coordinates to layout coordinates, e.g. touch x 50, total left
                // padding 10, scrollX 0 gives x 40.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                // Returning true on DOWN keeps the gesture here, so the matching UP reaches this
                // method and the view's own handling is skipped.
                if (link.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        // 处理点击
                        link[0].onClick(widget);
                    }
                    return true;
                }
            }
        }
        // MOVE, CANCEL and touches outside any span return false, so the view handles them as
        // usual.
        return false;
    }

}
