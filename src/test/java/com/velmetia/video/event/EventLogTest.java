/*
 * Robolectric tests that start MainActivity, post analytics events as JS would through the
 * "FYVRCTAPPEvent" module, move the main looper's clock so the sender runs, and read what reached
 * the event log through TestApp.api(). Each event is a map whose common fields sit under "basic"
 * and whose caller-supplied fields sit under "attr"; the basic and attr helpers unpack these. The
 * three tests cover the fields under a decimal-comma locale, caching to disk while the server is
 * stopped and resending on the next start, and a flush on pause/stop followed by a new launch id
 * after resume. One test changes the default locale, so each instance saves it and restoreLocale
 * puts it back.
 */
package com.velmetia.video.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.JSHost;
import com.velmetia.video.MainActivity;
import com.velmetia.video.MainApplication;
import com.velmetia.video.TestApp;
import com.velmetia.video.Wait;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * J9, analytics events: an event posted from JS goes out with the sender's batch to the event log
 * (the API stand-in), a failed batch waits on disk for the next start, and leaving the app flushes.
 */
@RunWith(RobolectricTestRunner.class)
public class EventLogTest {

    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private static ActivityController<MainActivity> startApp() {
        // setup() runs create, start, postCreate, resume and visible in that order; the controller
        // is returned so a test can later pause, stop and restart the same activity.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static void postEvent(String name, String key, Object value) {
        Map<String, Object> info = new HashMap<>();
        info.put(key, value);
        // The event name and a one-entry map are passed as a JS caller would pass them; for
        // example "pn" → "首页" should come back under the event's "attr" map.
        JSHost.of(MainApplication.getReactContext()).call("FYVRCTAPPEvent", "postEvent", name, info);
    }

    /** Moves the clock on, which runs the sender thread's due tasks. */
    private static void advance(long millis) {
        // The tests pass 1000 ms to reach the sender's regular round and only 300 ms where a flush
        // on leaving is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static List<Map<String, Object>> events() {
        // The list is read afresh on each call and grows as batches arrive, so callers poll its
        // size with Wait.until instead of reading it once.
        return TestApp.api().eventLog();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> basic(Map<String, Object> event) {
        // The unchecked cast assumes each logged event has a nested "basic" map; if it is missing
        // this returns null and the caller's next get throws NullPointerException.
        return (Map<String, Object>) event.get("basic");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> attr(Map<String, Object> event) {
        return (Map<String, Object>) event.get("attr");
    }

    @Test
    public void eventFromJsReachesTheEventLogWithItsFields() {
        // A locale with a decimal comma: the event time is still "sec.mmm".
        Locale.setDefault(Locale.GERMANY);
        startApp();
        // A non-ASCII value checks that the text reaches the log unchanged.
        postEvent("page", "pn", "首页");
        advance(1000);
        // The condition is exactly one event, so any extra event from startup would keep it false.
        Wait.until(() -> events().size() == 1);

        Map<String, Object> event = events().get(0);
        Map<String, Object> basic = basic(event);
        assertEquals("page", basic.get("event_code"));
        // The pattern is ten digits, a dot and three digits, that is, seconds and milliseconds
        // such as "1234567890.123"; a locale-aware format under Locale.GERMANY would give
        // "1234567890,123" and fail. The value is passed as the message so a failure shows it.
        assertTrue(String.valueOf(basic.get("event_time")), String.valueOf(basic.get("event_time")).matches("\\d{10}\\.\\d{3}"));
        assertNotNull(basic.get("event_guid"));
        assertEquals("com.velmetia.video", basic.get("mfwappcode"));
        assertEquals("首页", attr(event).get("pn"));
        // "0" marks an event uploaded straight from memory; the cached resend in the next test
        // carries "1".
        assertEquals("0", event.get("is_cache"));
        @SuppressWarnings("unchecked")
        Map<String, String> cookies = (Map<String, String>) event.get("cookies");
        assertNotNull(basic.get("launch_guid"));
        // launch_guid and open_udid each appear twice, in "basic" and as the cookies
        // __mfwapp_launch_guid and __openudid; these two checks require the two copies to agree.
        assertEquals(basic.get("launch_guid"), cookies.get("__mfwapp_launch_guid"));
        assertEquals(basic.get("open_udid"), cookies.get("__openudid"));
        // The first upload to the event-log path has count "1", which matches the single event
        // posted.
        assertEquals("1", TestApp.api().requests("/mobilelog/rest/EventLog/").get(0).param("count"));
    }

    @Test
    public void failedUploadIsCachedAndResentOnTheNextStart() throws Exception {
        startApp();
        // Stopping the server makes the upload fail, and that failure is what should move the
        // event into the disk cache.
        TestApp.api().stop();
        postEvent("play", "video_id", "v1");
        advance(1000);
        // In the app's own files folder, which other apps cannot read.
        File cache = new File(RuntimeEnvironment.getApplication().getFilesDir(), ".mfwclick_data_cache");
        // cacheBytes sums the lengths of the folder's files, so the wait ends once any cached data
        // has been written.
        Wait.until(() -> cacheBytes(cache) > 0);
        // A damaged entry in the file does not cost the others.
        Files.write(cache.listFiles()[0].toPath(), "[\"{broken\"]\n".getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.APPEND);

        // The next start: a new process's app and launcher, with a new stand-in.
        RuntimeEnvironment.getApplication().onCreate();
        // The second start should find the cached file and upload it again.
        startApp();
        // Only one event arrives at this point, the cached play event, so the appended broken line
        // adds no event of its own.
        Wait.until(() -> events().size() == 1);
        Map<String, Object> event = events().get(0);
        // "1" marks an event resent from the disk cache rather than sent from memory.
        assertEquals("1", event.get("is_cache"));
        assertEquals("play", basic(event).get("event_code"));
        assertEquals("v1", attr(event).get("video_id"));
        // The total falling to zero shows that the resent entries were removed from the folder,
        // together with the damaged line.
        Wait.until(() -> cacheBytes(cache) == 0);
    }

    private static long cacheBytes(File dir) {
        long bytes = 0;
        File[] files = dir.listFiles();
        // listFiles gives null when the folder does not exist yet, so this returns 0 instead of
        // throwing; only the folder's direct entries are counted.
        if (files != null) {
            for (File file : files) {
                bytes += file.length();
            }
        }
        return bytes;
    }

    @Test
    public void leavingTheAppFlushesAndComingBackStartsANewLaunch() {
        ActivityController<MainActivity> app = startApp();
        postEvent("click", "button", "share");
        // Pausing and then stopping sends the app to the background, which should trigger the
        // flush without waiting for the regular round.
        app.pause().stop();
        // The flush on leaving comes well before the sender's next one-second round.
        advance(300);
        Wait.until(() -> events().size() == 1);
        // Kept so it can be compared with the launch id of the event sent after the app comes
        // back.
        Object firstLaunch = basic(events().get(0)).get("launch_guid");

        app.start().resume();
        postEvent("click", "button", "like");
        // This event goes out on the regular round, because no flush happens while the app stays
        // in front.
        advance(1000);
        Wait.until(() -> events().size() == 2);
        // The log keeps arrival order, so index 1 is the event posted after the return.
        assertEquals("like", attr(events().get(1)).get("button"));
        assertNotEquals(firstLaunch, basic(events().get(1)).get("launch_guid"));
    }
}
