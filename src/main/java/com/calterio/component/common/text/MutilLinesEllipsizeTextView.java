/*
 * TextView that cuts its text to a line limit and appends an ending, built from an optional "..."
 * and a tip such as "全部". The tip can be colored, bolded or made clickable, and an optional
 * centered image can follow it. Setters clear mChecked. The next onDraw then reads the laid-out
 * text, finds the cut point that leaves room for the ending's cached pixel width, and replaces the
 * text through super.setText. It also reports the result to the listener. Until the check is
 * redone, onMeasure keeps the height measured before truncation. Because the ending width is
 * cached, call showTextAbbreviation before needShowMore, and call both before the text is first
 * drawn.
 */
package com.calterio.component.common.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.calterio.base.utils.MfwTextUtils;
import com.calterio.component.common.R;
import com.calterio.log.MfwLog;

/**
 * 自动省略号，自动加入提示(例如：全文)，支持多行
 *
 */
public class MutilLinesEllipsizeTextView extends AppCompatTextView {

    public static String TAG = MutilLinesEllipsizeTextView.class.getSimpleName();
    private static final String ELLIPSE_END = "...";
    private static final String ELLIPSE_END_MORE = "...全部";
    /**
     * False means the next onDraw recomputes the truncation; true also makes onMeasure reuse
     * measureHeight.
     */
    private boolean mChecked = false;
    /**
     * Pixel width reserved for internalEllipseEnd plus endDrawableSize. It is computed in onDraw
     * only while it is 0, then kept.
     */
    private int mEllipseWidth;
    /**
     * Mirrors the limit passed to setMaxLines or setSingleLine; onDraw treats 0 or less as 1.
     */
    private int mMaxLines;
    /**
     * Text as laid out when truncation runs, and the source of the kept prefix.
     */
    private CharSequence mOriText;
    private boolean isEllipsize = false;
    private boolean ellipsizeCanClick = false;
    private boolean isSingleLine = false;
    private boolean needShowMore = false;
    private boolean isMoreShown;
    private boolean needBold;
    private Drawable endDrawable;
    private int endDrawableSize;
    /**
     * Boxed Boolean that is unboxed in ternaries, so a null value throws when needShowMore or
     * onDraw reads it.
     */
    private Boolean showTextAbbreviation = false;
    private int textMaxHeight;
    private CharSequence ellipseEnd = ELLIPSE_END;
    /**
     * Field initializers run after the super constructor, so getContext() is already available
     * here.
     */
    private int ellipseEndColor = ContextCompat.getColor(getContext(), R.color.c_30a2f2);
    /**
     * needShowMore sets it to the tip's length without a leading "...". It is the number of
     * trailing characters that get the color, click and bold spans.
     */
    private int spanLength = 2; //"全部" 的长度默认是两个字
    private boolean ellipsizeWithNewLine = false;
    /**
     * Full text restored by the expand click. Empty input to setTextWithEllipseEnd leaves the
     * previous value here.
     */
    private CharSequence content = "";
    /**
     * Height recorded on the first measure after a reset and forced on later measures.
     */
    private int measureHeight = 0;
    private EllipsizeChangeListener mEllipsizeChangeListener;

    /**
     * String whose width is reserved: the tip, with "..." prepended when abbreviation is on at
     * needShowMore time. It stays null until needShowMore runs, so no width is reserved before
     * then.
     */
    private String internalEllipseEnd;

    public MutilLinesEllipsizeTextView(Context context) {
        super(context);
    }

    public MutilLinesEllipsizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MutilLinesEllipsizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setEndDrawable(Drawable endDrawable, int drawableSize) {
        if (endDrawable != null) {
            // Square bounds of drawableSize, which CenterImageSpan uses as both the image's width
            // and its height.
            endDrawable.setBounds(0, 0, drawableSize, drawableSize);
            this.endDrawable = endDrawable;
            this.endDrawableSize = drawableSize;
        }
    }

    public void setEllipseEndColorId(@ColorRes int colorRes) {
        this.ellipseEndColor = ContextCompat.getColor(getContext(), colorRes);
    }

    public void setNeedBold(boolean needBold) {
        this.needBold = needBold;
    }

    /**
     * 是否需要显示更多 tag
     */
    public void needShowMore(boolean need, CharSequence moreTip, @ColorInt int color) {
        this.needShowMore = need;
        this.ellipseEnd = moreTip;
        this.ellipseEndColor = color;
        internalEllipseEnd = showTextAbbreviation ? ELLIPSE_END + ellipseEnd : ellipseEnd.toString();
        if (!MfwTextUtils.isEmpty(ellipseEnd)) {
            String end = ellipseEnd.toString();
            // replaceFirst takes a regex in which "..." matches any three characters, but after
            // this startsWith check the first match is the literal prefix, so "...全部" gives "全部"
            // and spanLength 2.
            if (end.startsWith("...")) {
                end = end.replaceFirst("...", "");
            }
            if (!MfwTextUtils.isEmpty(end)) {
                spanLength = end.length();
            } else {
                spanLength = 0;
            }
        } else {
            spanLength = 0;
        }
    }

    /**
     * Same as the three-argument form, except the current ellipseEndColor is kept.
     */
    public void needShowMore(boolean need, CharSequence moreTip) {
        this.needShowMore = need;
        this.ellipseEnd = moreTip;
        internalEllipseEnd = showTextAbbreviation ? ELLIPSE_END + ellipseEnd : ellipseEnd.toString();
        if (!MfwTextUtils.isEmpty(ellipseEnd)) {
            String end = ellipseEnd.toString();
            if (end.startsWith("...")) {
                end = end.replaceFirst("...", "");
            }
            if (!MfwTextUtils.isEmpty(end)) {
                spanLength = end.length();
            } else {
                spanLength = 0;
            }
        } else {
            spanLength = 0;
        }
    }

    public void needShowMore(boolean need) {
        // The default ending goes through the full setter, so its width is reserved too.
        needShowMore(need, need ? ELLIPSE_END_MORE : ELLIPSE_END);
    }

    public void setTextWithEllipseEnd(CharSequence content) {
        // Resets the check so the next draw truncates the new text against the current settings.
        mChecked = false;
        if (MfwTextUtils.isNotEmpty(content)) {
            this.content = content;
        }
        super.setText(content);
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        // Only a changed value forces a new check; the expand click in onDraw relies on this.
        if (this.mMaxLines != maxlines) {
            mChecked = false;
        }
        this.mMaxLines = maxlines;
    }

    public void showTextAbbreviation(Boolean showAbbreviation) {
        this.showTextAbbreviation = showAbbreviation;
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        isSingleLine = singleLine;
        // Passing false leaves mMaxLines as it was.
        if (singleLine) {
            mMaxLines = 1;
        }
        mChecked = false;
        super.setSingleLine(singleLine);
    }

    public void setEllipsizeChangeListener(EllipsizeChangeListener ellipsizeChangeListener) {
        this.mEllipsizeChangeListener = ellipsizeChangeListener;
    }

    public void setEllipsizeWithNewLine(boolean ellipsizeWithNewLine) {
        this.ellipsizeWithNewLine = ellipsizeWithNewLine;
    }

    public boolean isMoreShown() {
        return isMoreShown;
    }

    public boolean isNeedShowMore() {
        return needShowMore;
    }

    /**
     * With textMaxHeight 200 and a measured height of 300, the first pass stores and applies 200.
     * After the check, every measure applies the stored height, even though the text has been
     * replaced.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (MfwLog.ALLOW_DEBUG) {
            MfwLog.d(TAG, "onMeasure  = " + MeasureSpec.getSize(heightMeasureSpec) + " " + getMeasuredHeight());
        }
        if (!mChecked) {
            if (textMaxHeight > 0) {
                measureHeight = Math.min(getMeasuredHeight(), textMaxHeight);
                setMeasuredDimension(getMeasuredWidth(), measureHeight);
            } else {
                measureHeight = getMeasuredHeight();
            }
        } else {
            setMeasuredDimension(getMeasuredWidth(), measureHeight);
        }
    }

    public void setTextMaxHeight(int textMaxHeight) {
        this.textMaxHeight = textMaxHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (MfwLog.ALLOW_DEBUG) {
            MfwLog.d(TAG, "onDraw  = " + getMeasuredHeight() + " " + getMaxLines() + " " + mEllipseWidth);
        }
        if (!mChecked) {
            mChecked = true;
            Layout layout = super.getLayout();
            // With ellipsizeWithNewLine, one line is kept free for the ending: maxLines 3 cuts the
            // text after line index 1.
            int ellipseLines = mMaxLines > 0 ? mMaxLines : 1;
            if (ellipseLines > 1 && ellipsizeWithNewLine) {
                ellipseLines -= 1;
            }

            // A single line relies on TextView's own ellipsizing and only reports whether it cut
            // anything.
            if (isSingleLine && ellipseLines <= 1) {
                isEllipsize = layout != null && layout.getEllipsisCount(0) > 0;
            } else if (layout != null && layout.getLineCount() > ellipseLines) {
                float fontSize = super.getTextSize();
                if (mEllipseWidth == 0 && !TextUtils.isEmpty(internalEllipseEnd)) {
                    mEllipseWidth = (int) getPaint().measureText(internalEllipseEnd);
                    if (endDrawableSize != 0) {
                        mEllipseWidth = mEllipseWidth + endDrawableSize;
                    }
                }
                mOriText = super.getText();

                final int textBlockWidth = layout.getWidth();
                /* 行号从0开始，所以最后一行是 ellipseLines - 1 */
                int end = ellipseLines - 1;
                int lineWidth = (int) layout.getLineWidth(end);
                int measureIndex = layout.getLineEnd(end);
                // If the ending does not fit beside the last kept line, characters are removed
                // from its end.
                if ((mEllipseWidth + lineWidth) > textBlockWidth) {
                    int del = Math.round(((mEllipseWidth + lineWidth) - textBlockWidth) / fontSize + 0.5f);
                    for (; mEllipseWidth > (int) getPaint().measureText(mOriText.subSequence(
                            measureIndex - del, measureIndex).toString()); del++) {
                    }
                    measureIndex -= del;
                }
                // This runs whether or not the ending fit, so with a cut at offset 50 the kept
                // prefix has 49 characters.
                if (measureIndex > 1) {
                    measureIndex -= 1;
                }
                isEllipsize = true;
                SpannableStringBuilder sb = new SpannableStringBuilder(mOriText.subSequence(0, measureIndex));
                if (ellipseLines > 1 && ellipsizeWithNewLine) {
                    // Html.fromHtml turns <br> into a line break, so the tip starts its own line,
                    // with "..." before the break when abbreviation is on.
                    sb.append(Html.fromHtml((showTextAbbreviation ? ELLIPSE_END : "") + "<br>"))
                            .append(ellipseEnd);
                } else {
                    sb.append(showTextAbbreviation ? ELLIPSE_END : "")
                            .append(ellipseEnd);
                }
                // The styling spans cover the last spanLength characters. These are the tip's
                // characters because they are added before the image placeholder is appended.
                if (needShowMore) {
                    if (ellipsizeCanClick) {
                        // The span fires only when a movement method or
                        // LinkMovementMothodTouchListener dispatches touches to it.
                        sb.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                //展开状态 || 如果不足两行
                                setMaxLines(getMaxLines() < mMaxLines + 1 ? Integer.MAX_VALUE : mMaxLines);
                                // setMaxLines with a new value clears mChecked, and content
                                // replaces the truncated copy, so the next draw measures the full
                                // text again.
                                setText(content);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                // Colors the tip and removes the default link underline.
                                ds.setColor(ellipseEndColor);
                                ds.setUnderlineText(false);
                            }
                        }, sb.length() - spanLength, sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    } else {
                        sb.setSpan(new ForegroundColorSpan(ellipseEndColor), sb.length() - spanLength,
                                sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }

                    if (needBold) {
                        sb.setSpan(new StyleSpan(Typeface.BOLD), sb.length() - spanLength,
                                sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    // isMoreShown is only ever set here, so once true it stays true for this view.
                    isMoreShown = true;
                }

                if (endDrawable != null) {
                    // The span replaces the placeholder text "[image]" with the drawable; the
                    // placeholder's width is not part of mEllipseWidth, which reserves
                    // endDrawableSize instead.
                    CenterImageSpan imageSpan = new CenterImageSpan(endDrawable);
                    int start = sb.length();
                    sb.append("[image]");
                    sb.setSpan(imageSpan, start, start + "[image]".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // mChecked is already true, so the redraw caused by this call does not truncate
                // again.
                super.setText(sb);
            } else {
                isEllipsize = false;
            }
            // Called on every check, including when nothing was cut.
            if (mEllipsizeChangeListener != null) {
                mEllipsizeChangeListener.onChange(isEllipsize);
            }
        }
        super.onDraw(canvas);
    }

    public boolean isEllipsize() {
        return isEllipsize;
    }

    public void setEllipsizeCanClick(boolean ellipsizeCanClick) {
        this.ellipsizeCanClick = ellipsizeCanClick;
    }

    /**
     * Image span centered on the text's vertical middle rather than sitting on the baseline.
     */
    private class CenterImageSpan extends ImageSpan {

        public CenterImageSpan(Context context, Bitmap b) {
            super(context, b);
        }

        public CenterImageSpan(Context context, Bitmap b, int verticalAlignment) {
            super(context, b, verticalAlignment);
        }

        public CenterImageSpan(Drawable d) {
            super(d);
        }

        public CenterImageSpan(Drawable d, int verticalAlignment) {
            super(d, verticalAlignment);
        }

        public CenterImageSpan(Drawable d, String source) {
            super(d, source);
        }

        public CenterImageSpan(Drawable d, String source, int verticalAlignment) {
            super(d, source, verticalAlignment);
        }

        public CenterImageSpan(Context context, Uri uri) {
            super(context, uri);
        }

        public CenterImageSpan(Context context, Uri uri, int verticalAlignment) {
            super(context, uri, verticalAlignment);
        }

        public CenterImageSpan(Context context, int resourceId) {
            super(context, resourceId);
        }

        public CenterImageSpan(Context context, int resourceId, int verticalAlignment) {
            super(context, resourceId, verticalAlignment);
        }

        /**
         * 设置文本空间大小
         *
         * @param paint 文本画笔
         * @param text  文本字符
         * @param start 文本开始
         * @param end   文本结束
         * @param fm    字体metrics
         * @return 文本空间显示大小
         */
        @Override
        public int getSize(@NonNull Paint paint, CharSequence text, int start, int end,
                           @Nullable Paint.FontMetricsInt fm) {
            Drawable d = getDrawable();
            Rect rect = d.getBounds();
            if (fm != null) {
                Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
                // Example: ascent -30 and descent 10 give fontHeight 40 and centerY -10. A
                // 24-pixel drawable then sets ascent -22 and descent 2 around that center.
                int fontHeight = fmPaint.descent - fmPaint.ascent;
                int drHeight = rect.bottom - rect.top;
                int centerY = fmPaint.ascent + fontHeight / 2;

                fm.ascent = centerY - drHeight / 2;
                fm.top = fm.ascent;
                fm.bottom = centerY + drHeight / 2;
                fm.descent = fm.bottom;
            }
            // The width taken in the line is the drawable's right bound, i.e. its size from
            // setEndDrawable.
            return rect.right;
        }

        /**
         * 设置图片绘制状态，主要是居中绘制
         *
         * @param canvas   画布
         * @param text     文本
         * @param start    文本开始
         * @param end      文本结束
         * @param x        图片绘制的水平位置
         * @param top      所在行的顶部
         * @param y        所在行的基线
         * @param bottom   所在行的底部
         * @param paint    文本画笔
         */
        @Override
        public void draw(@NonNull Canvas canvas, CharSequence text,
                         int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
            Drawable d = getDrawable();
            // 检测bitmap是否被回收
            if (d instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
                // A recycled bitmap cannot be drawn, so nothing is painted.
                if (bitmap == null || bitmap.isRecycled()) {
                    return;
                }
            }
            canvas.save();
            // canvas计算，在y轴上居中显示
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.descent - fmPaint.ascent;
            // Example: baseline 100, descent 10 and fontHeight 40 give centerY 90, so a 24-pixel
            // drawable is drawn from y 78.
            int centerY = y + fmPaint.descent - fontHeight / 2;
            int transY = centerY - (d.getBounds().bottom - d.getBounds().top) / 2;
            canvas.translate(x, transY);// 这里可以设置资源的显示位置
            d.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * LinkMovementMethod subclass that lets a subclass react to taps on text outside any link.
     */
    public static abstract class ClickableMovementMethod extends LinkMovementMethod {

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer,
                                    MotionEvent event) {
            boolean result = super.onTouchEvent(widget, buffer, event);
            // If LinkMovementMethod did not handle the UP, the tap was off every link and goes to
            // otherTextClick.
            if (!result) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP) {
                    otherTextClick(widget);
                }
            }
            return result;
        }

        public abstract void otherTextClick(View view);
    }

    /**
     * Receives the outcome of each truncation check from onDraw.
     */
    public interface EllipsizeChangeListener {
        void onChange(boolean isEllipsize);
    }
}
