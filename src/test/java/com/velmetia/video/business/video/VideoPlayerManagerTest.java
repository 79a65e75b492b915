/*
 * Exercises the player view the way JavaScript drives it inside the real MainActivity. JSHost
 * creates the native view by its manager name, sets its props, sends commands and records the
 * events the view emits. Each test first registers the ten-second clip and Wi-Fi, starts the
 * activity and adds the view to its content root. The events helper checks that each recorded
 * event is registered for JS and aimed at this view before a test counts or reads it. tearDown
 * resets the teenager-mode singleton so its state cannot leak into the next test.
 */
package com.velmetia.video.business.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calterio.video.R;
import com.facebook.react.bridge.JSHost;
import com.velmetia.video.MainActivity;
import com.velmetia.video.MainApplication;
import com.velmetia.video.TestApp;
import com.velmetia.video.Wait;
import com.velmetia.video.business.teenager.TeenagerModeManager;
import com.velmetia.video.business.teenager.activity.TeenagerPasswordActivity;
import com.velmetia.video.jump.RouterExtraKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

/** J7: the video player view as JS drives it, in the app as it starts. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerManagerTest {

    private static final String URL = VideoDetailPlayLogicTest.URL;
    /**
     * Only the error test gives this URL a load exception.
     */
    private static final String BAD_URL = "http://media.example/gone.mp4";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ViewGroup content;
    private JSHost js;
    private View view;

    @Before
    public void setUp() {
        // The same ten-second clip with no preparation delay as in the detail-logic test, so
        // eleven seconds of idling reaches its end.
        ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(URL),
                new ShadowMediaPlayer.MediaInfo(10_000, 0));
        VideoDetailPlayLogicTest.setNetwork(ConnectivityManager.TYPE_WIFI);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        content = activity.findViewById(android.R.id.content);
        // The host is bound to the React context of the app just started, so the activity has to
        // be built first.
        js = JSHost.of(MainApplication.getReactContext());
        // The view is created by the manager name JS uses for it.
        view = js.createView("FYVRCTVideoPlayerManager");
        content.addView(view);
    }

    @After
    public void tearDown() {
        // The teenager state lives in a singleton that outlasts this test's app.
        if (TeenagerModeManager.getInstance().isEnable()) {
            TeenagerModeManager.getInstance().closeMode();
        }
        TeenagerModeManager.getInstance().setShowVerify(false);
    }

    /**
     * Returns the events with that name; any event not registered for JS, or aimed at another view
     * id, fails the test instead of being counted.
     */
    private List<JSHost.Event> events(String name) {
        List<JSHost.Event> events = js.events(name);
        for (JSHost.Event event : events) {
            assertTrue(event + " reaches JS", event.isRegistered());
            assertEquals(view.getId(), event.getTargetId());
        }
        return events;
    }

    /**
     * Polls until at least one such event has arrived, then runs the same checks on all of them.
     */
    private void waitFor(String event) {
        Wait.until(() -> !js.events(event).isEmpty());
        events(event);
    }

    /**
     * shouldAutoPlay is set before the URL, so the new source plays without a play command.
     */
    private void autoPlay(String url) {
        js.setProp(view, "shouldAutoPlay", true);
        js.setProp(view, "url", url);
    }

    @Test
    public void playsTheUrlJsSetsAndPausesOnCommand() {
        autoPlay(URL);
        waitFor("onVideoPlay");
        // There is exactly one of each, so the source was prepared only once.
        assertEquals(1, events("onVideoStartToLoad").size());
        assertEquals(1, events("onVideoDidLoad").size());

        // The paused event is counted straight after the command, with no wait.
        js.command(view, "pause");
        assertEquals(1, events("onVideoPaused").size());
    }

    @Test
    public void fullScreenCommandsMoveThePlayerIntoTheActivityAndBack() {
        autoPlay(URL);
        waitFor("onVideoPlay");
        // The view's first child is the player; holding it lets assertSame follow the same object
        // across both moves.
        View player = ((ViewGroup) view).getChildAt(0);
        View decor = activity.getWindow().getDecorView();

        js.command(view, "fullScreen", true);
        ViewGroup fs = content.findViewById(R.id.fs_video_container);
        assertSame(player, fs.getChildAt(0));
        assertEquals(0, ((ViewGroup) view).getChildCount());
        // Full screen also sets the fullscreen flag on the window's decor view.
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        // will-change carries the state before the switch (false), and did-change carries the
        // state after it (true).
        assertEquals(Boolean.FALSE, events("onWillChangeScreenDisplay").get(0).getPayloadMap().get("isFullScreen"));
        assertEquals(Boolean.TRUE, events("onDidChangedScreenDisplay").get(0).getPayloadMap().get("isFullScreen"));

        // The animated flag JS passes is not the target.
        js.command(view, "originScreen", true);
        assertSame(player, ((ViewGroup) view).getChildAt(0));
        assertEquals(0, fs.getChildCount());
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
        // There are two will-change events, one for each switch.
        assertEquals(2, events("onWillChangeScreenDisplay").size());
        List<JSHost.Event> did = events("onDidChangedScreenDisplay");
        assertEquals(Boolean.FALSE, did.get(1).getPayloadMap().get("isFullScreen"));
    }

    @Test
    public void playingToTheEndInFullScreenReportsTheEndAndLeavesFullScreen() {
        autoPlay(URL);
        waitFor("onVideoPlay");
        // As with originScreen, the argument is the animated flag, so this call still enters full
        // screen.
        js.command(view, "fullScreen", false);

        // Eleven seconds of looper time runs past the ten-second clip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(1, events("onVideoPlayToEnd").size());
        assertNotNull(((ViewGroup) view).getChildAt(0));
        List<JSHost.Event> did = events("onDidChangedScreenDisplay");
        // The last did-change reads false: reaching the end took the player out of full screen and
        // back into the view.
        assertEquals(Boolean.FALSE, did.get(did.size() - 1).getPayloadMap().get("isFullScreen"));
    }

    @Test
    public void errorSourceReportsTheErrorAndShowsTheErrorCoverUntilANewUrl() {
        // The shadow player throws this IOException when the source is set, and the view reports
        // it as onVideoError.
        ShadowMediaPlayer.addException(org.robolectric.shadows.util.DataSource.toDataSource(BAD_URL),
                new IOException("404"));
        autoPlay(BAD_URL);
        waitFor("onVideoError");
        View cover = (View) view.findViewById(R.id.video_error_message).getParent();
        assertEquals(View.VISIBLE, cover.getVisibility());

        // A play command while the error cover shows starts nothing; Wait.settle lets queued work
        // run before the absence of onVideoPlay is checked.
        js.command(view, "play");
        Wait.settle();
        assertTrue("no play while the error shows", js.events("onVideoPlay").isEmpty());

        // Only a new URL clears the cover, and it plays because autoplay is still on.
        js.setProp(view, "url", URL);
        waitFor("onVideoPlay");
        assertEquals(View.GONE, cover.getVisibility());
    }

    @Test
    public void aNewSourceThatFailsStopsTheOneBeforeIt() {
        autoPlay(URL);
        waitFor("onVideoPlay");
        // No URL was put in the API for this id, so the new source fails while the first one is
        // playing.
        js.command(view, "playWithVideoID", "31337");
        waitFor("onVideoError");
        // A second of looper time gives any late callback of the first source time to run; the
        // view must still report that it is not playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Boolean.FALSE, ((VideoPlayerView) view).getIsPlaying());
    }

    @Test
    public void fullScreenAskedBeforeASourceChangesNothingAndALaterOneHasItsCovers() {
        // Full screen set as a prop before any source changes nothing: no flag is set on the decor
        // view and no display event is sent.
        js.setProp(view, "isFullScreen", true);
        View decor = activity.getWindow().getDecorView();
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
        assertTrue(js.events("onDidChangedScreenDisplay").isEmpty());

        autoPlay(URL);
        waitFor("onVideoPlay");
        js.command(view, "fullScreen", true);
        ViewGroup fs = content.findViewById(R.id.fs_video_container);
        // The toggle's label shows that the controller built for the later source is in its
        // full-screen state.
        TextView toggle = fs.findViewById(R.id.video_controller_screen);
        assertEquals("退出全屏", toggle.getText().toString());
        // The early prop sent no event, so the first did-change belongs to this command.
        assertEquals(Boolean.TRUE, events("onDidChangedScreenDisplay").get(0).getPayloadMap().get("isFullScreen"));
    }

    @Test
    public void mobileNetworkPlaysOnlyOnceJsAllowsIt() {
        // On mobile, with shouldPlayUnderWWAN not yet set, autoplay waits and nothing starts
        // loading.
        VideoDetailPlayLogicTest.setNetwork(ConnectivityManager.TYPE_MOBILE);
        autoPlay(URL);
        Wait.settle();
        assertTrue(js.events("onVideoStartToLoad").isEmpty());

        // Allowed after the URL (RN keeps no prop order): the waiting source plays.
        js.setProp(view, "shouldPlayUnderWWAN", true);
        waitFor("onVideoPlay");
    }

    @Test
    public void playWithVideoIdPlaysTheApiUrl() {
        // Puts the clip's URL under id 42, so the command's lookup finds a playable source.
        TestApp.api().videos().put("42", URL, 1280, 720, 10f);
        js.command(view, "playWithVideoID", "42");
        waitFor("onVideoPlay");
    }

    @Test
    public void teenagerModeOverItsLimitLocksThePlayer() {
        // Teenager mode on, and today's watching already past the limit.
        TeenagerModeManager teenager = TeenagerModeManager.getInstance();
        // Mode on, then one video session lasting longer than getLimitTime() minutes of looper
        // time, recorded by a single timer tick, takes usage past the limit.
        teenager.openMode();
        teenager.onVideoStart();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(teenager.getLimitTime() + 1));
        teenager.onVideoTimer();
        teenager.onVideoStop();
        assertFalse(teenager.isUsingAvailable());

        autoPlay(URL);
        Wait.until(() -> !js.events("VelmeTiaTeenagerModeVerifyPageWillAppear").isEmpty());
        // The player both sends the JS event and starts the password activity.
        Intent lock = shadowOf(activity).getNextStartedActivity();
        assertEquals(TeenagerPasswordActivity.class.getName(), lock.getComponent().getClassName());
        // The lock intent carries status 5.
        assertEquals(5, lock.getIntExtra(RouterExtraKey.TeenagerKey.INTENT_STATUS, 0));

        // The lock screen covers the app: the system pauses it, and the player with it.
        controller.pause();
        Wait.settle();
        assertEquals(1, events("onVideoPaused").size());
        // Neither the pause nor the settle queued a second lock activity.
        assertEquals("one lock screen", null, shadowOf(activity).getNextStartedActivity());
    }
}
