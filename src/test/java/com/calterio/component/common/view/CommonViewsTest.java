/*
 * Renders a shared view into a bitmap and drives a list's scroll listener by hand, then checks the
 * outcome through pixels and the global image pipeline. NATIVE graphics mode makes Robolectric
 * draw real pixels.
 */
package com.calterio.component.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The shared views' rules: which corner a radius rounds, when fast scrolling pauses images. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommonViewsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void eachRadiusRoundsItsOwnCorner() {
        RCFrameLayout layout = new RCFrameLayout(context);
        layout.setBackgroundColor(Color.BLUE);
        // Clockwise from top-left: only bottom-left is round.
        layout.setRadius(0, 0, 0, 40);
        layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);

        layout.draw(new Canvas(bitmap));

        // Pixel (1, 98) lies in the cut-away part of the 40 px bottom-left corner, so it stays
        // transparent. Pixel (98, 98) is in the square bottom-right corner and keeps the
        // background colour.
        assertEquals(0, Color.alpha(bitmap.getPixel(1, 98)));
        assertEquals(Color.BLUE, bitmap.getPixel(98, 98));
    }

    @Test
    public void scrollingUpAtASteadyPaceKeepsImagesLoading() throws InterruptedException {
        MfwRecyclerView list = new MfwRecyclerView(context);
        RecyclerView.OnScrollListener listener = list.getImagePipelineChangeListener();

        // Four upward scrolls of 30 px each, 20 ms apart. The listener must not treat this steady
        // pace as fast enough to pause image loading.
        for (int i = 0; i < 4; i++) {
            listener.onScrolled(list, 0, -30);
            Thread.sleep(20);
        }

        assertFalse(Fresco.getImagePipeline().isPaused());
    }
}
