/*
 * Single-line text view that scrolls its text as a marquee without stopping, by reporting itself
 * as focused at all times and ignoring focus changes.
 */
package com.calterio.feedback.lib.text;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class AutoMarqueeTextView extends AppCompatTextView {
    public AutoMarqueeTextView(Context context) {
        this(context, null);
    }

    public AutoMarqueeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoMarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSingleLine();
        // A limit of -1 repeats the marquee without end.
        setMarqueeRepeatLimit(-1);
        //设置可聚焦（必须）
        setFocusable(true);
        //设置选中（必须）
        setSelected(true);
    }


    /**
     * 重写isFocused()方法,以确保任何时候该控件都处于获得Focus的状态
     */
    @Override
    public boolean isFocused() {
        // The marquee runs only while the view counts as focused, so always returning true keeps
        // it scrolling when another view holds focus.
        return true;
    }

    /**
     * 忽略焦点变化，保持跑马灯持续滚动
     */
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {

    }
}
