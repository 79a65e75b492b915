/*
 * Checks that playing a video id the app's API has no URL for ends on the error cover rather than
 * in playback. Each test builds a bare activity holding one container and sets Wi-Fi through the
 * shared network helper, so the mobile-data rule cannot hold playback back. It then hands the play
 * logic a data source that carries only an id.
 */
package com.velmetia.video.business.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.calterio.video.R;
import com.calterio.video.entity.DataSource;
import com.velmetia.video.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Play by video id: the logic's data provider asks the API stand-in for the URL (a known id plays:
 * VideoPlayerManagerTest).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayByVideoIdTest {

    private Activity activity;
    private FrameLayout container;
    private VideoDetailPlayLogic logic;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        VideoDetailPlayLogicTest.setNetwork(android.net.ConnectivityManager.TYPE_WIFI);
        logic = new VideoDetailPlayLogic(activity);
    }

    /**
     * Only the id is set on the source, so the URL has to come from the logic's own lookup;
     * initDataSource must run before startPlay.
     */
    private void playId(long id) {
        DataSource source = new DataSource();
        source.setId(id);
        logic.initDataSource(container, source);
        logic.startPlay();
    }

    @Test
    public void unknownIdShowsTheErrorCover() {
        playId(7);
        View message = container.findViewById(R.id.video_error_message);
        // The message's parent is the cover that changes visibility, and the lookup runs
        // asynchronously, so the test polls instead of asserting at once.
        Wait.until(() -> ((View) message.getParent()).getVisibility() == View.VISIBLE);
        // Draining the main looper lets posted callbacks finish before the state is read, so a
        // late start would still show in the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, logic.getState());
        assertTrue(!logic.isPlaying());
    }
}
