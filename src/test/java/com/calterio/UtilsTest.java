/*
 * Checks three small helpers, running under Robolectric so that android.graphics and android.text
 * classes work on the JVM.
 */
package com.calterio;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;

import com.calterio.base.utils.SearchHighLight;
import com.calterio.video.utils.RectUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The small utilities' rules: MD5 hex, keyword highlight offsets, the square in a rect. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void md5KeepsTheLeadingZerosOfTheDigest() {
        // MD5("168") begins with a zero byte.
        assertEquals("006f52e9102a8d3be2fe5614f42ba989", com.calterio.base.utils.StringUtils.md5("168"));
        // Both StringUtils classes must give the same zero-padded hex of 32 characters.
        assertEquals("006f52e9102a8d3be2fe5614f42ba989", com.calterio.video.utils.StringUtils.md5("168"));
    }

    @Test
    public void highlightOffsetsStayOnTheOriginalTextWhenLowercasingGrowsIt() {
        // "İ" lowercases to two chars with String.toLowerCase.
        Spannable text = SearchHighLight.highLight("İstanbul AB", "ab", 0xffff0000);

        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        // In the original text "AB" starts at 9, since "İstanbul" is 8 characters plus a space. In
        // the lowercased text it starts at 10, so the span at 9 to 11 shows that the offsets are
        // mapped back to the original.
        assertEquals(9, text.getSpanStart(spans[0]));
        assertEquals(11, text.getSpanEnd(spans[0]));
    }

    @Test
    public void theSquareOfATallRectFitsItsWidth() {
        // The square's side is the shorter edge, 60. A wide rect is centred horizontally, with
        // left at (100 - 60) / 2 = 20, while a tall one keeps its top at 0.
        assertEquals(new Rect(0, 0, 60, 60), RectUtils.getOvalRect(new Rect(0, 0, 60, 100)));
        assertEquals(new Rect(20, 0, 80, 60), RectUtils.getOvalRect(new Rect(0, 0, 100, 60)));
    }
}
