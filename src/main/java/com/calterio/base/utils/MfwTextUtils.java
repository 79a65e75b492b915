/*
 * Text helpers: emptiness checks that also treat the literal "null" as empty, with a
 * fallback-default wrapper built on them; one string colored piece by piece from text/color pairs;
 * HTML parsing done only when tag markup is found; and pixel measurements of text line count,
 * height and width using a TextView's paint or a fresh one.
 */
package com.calterio.base.utils;

import android.graphics.Paint;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.calterio.video.utils.DPIUtil;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MfwTextUtils {
    /**
     * Matches either a paired tag whose closing name repeats the opening one through backreference
     * 2, as in <b>hi</b>, or a self-closing tag such as <br/>; a lone <br> matches neither.
     */
    private static final String HTML_TAG_FORMAT_PATTERN = "(<(\\w+)[^>]*>.*?<\\/\\2>)|(<\\w+[^>]*\\/>)";

    /**
     * 判断text是否为空，包括空字符串和"null"。
     * 在{@link TextUtils#isEmpty(CharSequence)}的基础上增加了对"null"的判断。
     *
     * @param str 需要判断的字符串
     * @return 为空返回<code>true</code>，否则返回<code>false</code>
     * @see TextUtils#isEmpty(CharSequence)
     */
    public static boolean isEmpty(CharSequence str) {
        // TextUtils.isEmpty returns true for null first, so toString() is only reached on a
        // non-null value.
        return TextUtils.isEmpty(str) || "null".equals(str.toString());
    }

    public static boolean isZeroOrEmpty(CharSequence str) {
        return TextUtils.isEmpty(str) || "0".equals(str.toString());
    }

    /**
     * Every empty form (null, "" or "null") equals every other, so equals(null, "null") is true,
     * while a non-empty s1 needs an exact match.
     */
    public static boolean equals(String s1, String s2) {
        if (isNotEmpty(s1)) {
            return s1.equals(s2);
        } else {
            return isEmpty(s2);
        }
    }

    public static boolean notEquals(String s1, String s2) {
        return !equals(s1, s2);
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    /**
     * 获取拥有多种颜色的SpannableStringBuilder
     */
    public static final SpannableStringBuilder getColoredSpannableStringBuilder(List<ColoredText> list) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (null != list) {
            int len = 0;
            int textlen = 0;
            for (ColoredText c : list) {
                textlen = c.text.length();
                len += textlen;
                ssb.append(c.text);
                // len is the running total, so each piece is colored over [len - textlen, len);
                // pieces "ab" then "cde" get spans 0–2 and 2–5. Each text must be non-null.
                ssb.setSpan(new ForegroundColorSpan(c.color), len - textlen,
                        len, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return ssb;
    }

    /**
     * html样式的字符串，得到解析后的text
     */
    public static CharSequence fromHtml(String source) {
        // source must be non-null; when no tag is found the string is returned unchanged, so
        // entities such as &amp; stay unparsed.
        Pattern p = Pattern.compile(HTML_TAG_FORMAT_PATTERN);
        Matcher m = p.matcher(source);
        if (m.find()) {
            return Html.fromHtml(source);
        } else {
            return source;
        }
    }

    /**
     * 校验空字符串，为空时返回""
     */
    public static String checkIsEmpty(final String str) {

        return checkIsEmpty(str, "");
    }

    public static String checkIsEmpty(final String str, String deafult ) {
        return isEmpty(str) ? deafult : str;
    }

    /**
     * 获得textview的行数
     */
    public static int getTextViewLineCount(String label, TextView textView, int width) {
        TextPaint paint = textView.getPaint();
        // Lays the label out at the given pixel width with spacing multiplier 1, no extra spacing
        // and no font padding, then counts the wrapped lines.
        StaticLayout layout = new StaticLayout(label, paint, width,
                Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        return layout.getLineCount();
    }

    public static int getTextViewLineCount(String label, TextPaint paint, int width) {
        StaticLayout layout = new StaticLayout(label, paint, width,
                Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        return layout.getLineCount();
    }

    /**
     * 获得textview的高度
     */
    public static int getTextViewHeight(String label, TextView textView, int width) {
        TextPaint paint = textView.getPaint();
        StaticLayout layout = new StaticLayout(label, paint, width,
                Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        return layout.getHeight();
    }

    public static int getTextWidth(String msg, float size) {
        if (TextUtils.isEmpty(msg)) {
            return 0;
        }
        Paint FontPaint = new TextPaint();
        // size is taken in dp and run through DPIUtil.dip2px; only the text size is set, so the
        // width reflects the default typeface, truncated to int.
        FontPaint.setTextSize(DPIUtil.dip2px(size));
        return (int) FontPaint.measureText(msg);
    }


    public static int getTextWidth2(String msg, TextView tv) {
        if (TextUtils.isEmpty(msg)) {
            return 0;
        }
        // Uses the TextView's own paint, so its current typeface and text size apply.
        return (int) tv.getPaint().measureText(msg);
    }

    public static class ColoredText {
        // 文本
        public CharSequence text;
        // 文本颜色
        public int color;
    }


}
