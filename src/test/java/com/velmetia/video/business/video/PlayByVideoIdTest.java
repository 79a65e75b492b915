package com.velmetia.video.business.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.calterio.video.R;
import com.calterio.video.entity.DataSource;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.velmetia.video.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import apiserver.VideoApi;

/** Play by video id: the logic's data provider asks the API (the stand-in's VideoApi) for the URL. */
@RunWith(RobolectricTestRunner.class)
public class PlayByVideoIdTest {

    private HttpServer server;
    private final VideoApi videoApi = new VideoApi();
    private Activity activity;
    private FrameLayout container;
    private VideoDetailPlayLogic logic;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The API envelope around VideoApi's data, as the stand-in server sends it.
        server.createContext(VideoApi.PATH, exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String id = query != null && query.startsWith("video_id=") ? query.substring(9) : null;
            Map<String, Object> envelope = new LinkedHashMap<>();
            envelope.put("code", 0);
            envelope.put("message", "ok");
            envelope.put("data", videoApi.info(id));
            byte[] body = new Gson().toJson(envelope).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        app.getSharedPreferences("velmetia_switch_domain_name", Context.MODE_PRIVATE).edit()
                .putString("velmetia_switch_domain_key", "http://127.0.0.1:" + server.getAddress().getPort())
                .commit();

        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(VideoDetailPlayLogicTest.URL),
                new ShadowMediaPlayer.MediaInfo(10_000, 0));
        VideoDetailPlayLogicTest.setNetwork(android.net.ConnectivityManager.TYPE_WIFI);
        logic = new VideoDetailPlayLogic(activity);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void playId(long id) {
        DataSource source = new DataSource();
        source.setId(id);
        logic.initDataSource(container, source);
        logic.startPlay();
    }

    @Test
    public void playsTheUrlTheApiGivesForTheId() {
        videoApi.put("42", VideoDetailPlayLogicTest.URL, 1280, 720, 10f);
        playId(42);
        Wait.until(() -> logic.isPlaying());
    }

    @Test
    public void unknownIdShowsTheErrorCover() {
        playId(7);
        View message = container.findViewById(R.id.video_error_message);
        Wait.until(() -> ((View) message.getParent()).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, logic.getState());
        assertTrue(!logic.isPlaying());
    }
}
