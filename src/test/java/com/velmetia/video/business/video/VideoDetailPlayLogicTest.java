/*
 * Drives the detail-page play logic on its own, against Robolectric's media-player and
 * connectivity shadows. Each test registers a ten-second clip under one URL, sets Wi-Fi and builds
 * the logic over a bare container. Playback then starts through playUrl, whose order matters: the
 * URL and the mobile permission are set before initDataSource, and the Recorder is added before
 * startPlay so it sees the first events. The tests then check the views the logic inflates into
 * the container, the Recorder's codes and callbacks, and the logic's state.
 */
package com.velmetia.video.business.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calterio.video.R;
import com.calterio.video.entity.DataSource;
import com.calterio.video.event.BaseVideoListener;
import com.velmetia.video.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The player of the video view (VideoDetailPlayLogic over the com.calterio.video library). */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailPlayLogicTest {

    /**
     * The other player test reuses this URL and registers the same clip under it.
     */
    static final String URL = "http://media.example/v1.mp4";

    private Activity activity;
    private FrameLayout container;
    private VideoDetailPlayLogic logic;
    /**
     * JUnit makes a new instance for each test, so the Recorder's lists start empty every time.
     */
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        // MediaInfo(10_000, 0) gives the shadow player a 10 000 ms duration and no preparation
        // delay, which is why idling eleven seconds later reaches the end.
        ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(URL),
                new ShadowMediaPlayer.MediaInfo(10_000, 0));
        setNetwork(ConnectivityManager.TYPE_WIFI);
        logic = new VideoDetailPlayLogic(activity);
    }

    /** Switches the active network and tells the app, as the system's broadcast does. */
    static void setNetwork(int type) {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the type varies between calls; the rest describes a connected, available network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        // Changing the shadow's network sends nothing, so the broadcast is sent by hand; idling
        // the main looper delivers it to the registered receivers before the method returns.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void playUrl(String url, boolean mobileAllowed) {
        logic.setVideoUrl(url);
        logic.setPlayMobile(mobileAllowed);
        // With a null data source, the URL set just before is what plays.
        logic.initDataSource(container, null);
        // The listener is added before startPlay so the first-four-codes assertion sees the start
        // of the sequence.
        logic.addBaseVideoListener(recorder);
        logic.startPlay();
    }

    @Test
    public void playsUrlWithLoadingThenShowsReplayAtTheEnd() {
        playUrl(URL, false);
        View loading = loadingView();
        // This check runs right after startPlay, before any idling, while the shadow player is
        // still preparing.
        assertEquals("loading shows while preparing", View.VISIBLE, loading.getVisibility());

        Wait.until(() -> logic.isPlaying());
        assertEquals(View.GONE, loading.getVisibility());
        // The first four listener codes are pinned in order, so any change in the library's start
        // sequence fails here.
        assertEquals(java.util.Arrays.asList(-99010, -99018, -99011, -99002), recorder.codes.subList(0, 4));
        assertEquals("暂停", ((TextView) container.findViewById(R.id.video_controller_play)).getText().toString());

        logic.pausePlay();
        assertTrue(recorder.codes.contains(-99005));
        assertFalse(logic.isPlaying());
        logic.resume();
        assertTrue(logic.isPlaying());

        // Eleven seconds of looper time passes the ten-second clip, so both the completion code
        // and onPlayEnd fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(recorder.codes.contains(-99016));
        assertTrue(recorder.playEnded);
        View replay = container.findViewById(R.id.video_replay);
        assertEquals(View.VISIBLE, ((View) replay.getParent()).getVisibility());

        // The replay button's parent is the end cover; clicking it restarts the same source
        // without another playUrl.
        replay.performClick();
        Wait.until(() -> logic.isPlaying());
        assertEquals(View.GONE, ((View) replay.getParent()).getVisibility());
    }

    @Test
    public void networkTurningMobileDuringPlayPausesUntilTheUserAgrees() {
        playUrl(URL, false);
        Wait.until(() -> logic.isPlaying());

        // Switching to mobile while mobile play is not allowed pauses playback, and getState()
        // then reads 4.
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        assertEquals(4, logic.getState());
        TextView action = container.findViewById(R.id.video_error_action);
        assertEquals(View.VISIBLE, ((View) action.getParent()).getVisibility());
        assertEquals("继续播放", action.getText().toString());

        // Agreeing resumes at once, and the later pause and startPlay show it also lets future
        // starts play on mobile.
        action.performClick();
        assertTrue(logic.isPlaying());
        assertEquals(View.GONE, ((View) action.getParent()).getVisibility());
        logic.pausePlay();
        logic.startPlay();
        assertTrue("mobile play now allowed", logic.isPlaying());
    }

    @Test
    public void controllerToggleLeavesFullScreen() {
        playUrl(URL, false);
        Wait.until(() -> logic.isPlaying());
        // Full screen re-parents the player into the activity's fs_video_container, so the toggle
        // is looked up there and not in container.
        logic.changeVerticalFullScreen(true);
        ViewGroup fs = activity.findViewById(R.id.fs_video_container);
        TextView screen = fs.findViewById(R.id.video_controller_screen);
        assertEquals("退出全屏", screen.getText().toString());

        // The controller's toggle tells the listeners (99020 first); none moved it, so the assist
        // moves the player back itself.
        screen.performClick();
        // fullScreenAsked stays null until fullScreenChanged is called, so FALSE proves the
        // listeners were told of the exit.
        assertEquals(Boolean.FALSE, recorder.fullScreenAsked);
        assertTrue(recorder.codes.indexOf(99020) >= 0);
        assertFalse(logic.isFullScreen());
        // The player is back in the original container, and the full-screen holder is left empty.
        assertNotNull(container.getChildAt(0));
        assertEquals(0, fs.getChildCount());
        assertTrue("playback goes on", logic.isPlaying());
    }

    private View loadingView() {
        List<View> found = new ArrayList<>();
        collect(container, found);
        for (View view : found) {
            // SeekBar is itself a ProgressBar, so it is excluded; otherwise the controller's
            // progress bar could be returned instead of the loading spinner.
            if (view instanceof ProgressBar && !(view instanceof SeekBar)) {
                return view;
            }
        }
        throw new AssertionError("no loading view");
    }

    /**
     * Depth-first, each parent before its children; every view in the tree, including the root
     * passed in, ends up in the list.
     */
    private static void collect(View view, List<View> into) {
        into.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    /**
     * Keeps every player event code in arrival order, plus whether the play ended and the last
     * full-screen value the listeners were given.
     */
    static final class Recorder extends BaseVideoListener {
        final List<Integer> codes = new ArrayList<>();
        boolean playEnded;
        Boolean fullScreenAsked;

        @Override
        public void onPlayerEvent(int eventCode, Bundle bundle) {
            codes.add(eventCode);
        }

        @Override
        public void onPlayEnd() {
            playEnded = true;
        }

        @Override
        public void fullScreenChanged(boolean isFullScreen) {
            fullScreenAsked = isFullScreen;
        }
    }
}
