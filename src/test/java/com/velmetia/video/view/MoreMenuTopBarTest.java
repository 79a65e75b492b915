/*
 * Puts a MoreMenuTopBar with a Chinese centre title into a bare Activity at full width, lets it
 * settle, and checks that the title view was laid out with a non-zero width.
 */
package com.velmetia.video.view;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.velmetia.video.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreMenuTopBarTest {

    @Test
    public void aTitleCentredOnTheBarKeepsItsWidth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MoreMenuTopBar bar = new MoreMenuTopBar(activity);
        bar.setCenterText("选择国家或地区");
        // The bar fills the width and is 144 pixels high.
        activity.setContentView(bar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 144));

        Wait.settle();

        assertTrue(bar.getCenterTextView().getWidth() > 0);
    }
}
