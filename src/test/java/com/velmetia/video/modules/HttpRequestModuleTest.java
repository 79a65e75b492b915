/*
 * Robolectric tests that start MainActivity and call the "FYVRCTHttpRequest" module's request
 * method with option maps, then wait for the reply's arguments. A success, including a server
 * error envelope, gives the parsed body as the first argument. A failed request gives null first,
 * an error map second and false third. The tests check what the server received through
 * TestApp.api().requests(path).
 */
package com.velmetia.video.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.JSHost;
import com.velmetia.video.MainActivity;
import com.velmetia.video.MainApplication;
import com.velmetia.video.TestApp;
import com.velmetia.video.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import apiserver.ApiRequest;

/** J4: JS sends requests through FYVRCTHttpRequest; they reach the API and JS gets the parsed body. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestModuleTest {

    /**
     * Arguments alternate key and value, for example map("method", "GET") gives {method=GET}; an
     * odd count throws ArrayIndexOutOfBoundsException, and a key that is not a String throws
     * ClassCastException.
     */
    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static List<Object> request(JSHost js, Map<String, Object> options) {
        JSHost.Reply reply = js.call("FYVRCTHttpRequest", "request", options);
        // The call blocks until the module has answered; getArgs returns what it passed back to
        // JS.
        Wait.until(reply::isDone);
        return reply.getArgs();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void getAndPostReachTheApiAndErrorsComeSecond() {
        Robolectric.buildActivity(MainActivity.class).setup();
        JSHost js = JSHost.of(MainApplication.getReactContext());

        // JS names the production host; the request goes to the API the app is set to.
        Map<String, Object> body = (Map<String, Object>) request(js, map("method", "GET",
                "url", "https://api.online.example/config/get_global_config")).get(0);
        // JSON numbers come back as Number values, so the check compares doubleValue() with a
        // delta of 0.
        assertEquals(0.0, ((Number) body.get("code")).doubleValue(), 0);
        assertEquals(1.0, ((Number) ((Map<String, Object>) body.get("data")).get("privacy_version")).doubleValue(), 0);

        // The lower-case "post" still has to reach the POST-only route.
        body = (Map<String, Object>) request(js, map("method", "post", "url", TestApp.api().url() + "/account/verifycode",
                "params", map("mobile", "86:13800000000"))).get(0);
        assertEquals(true, body.get("data"));
        // A code recorded for that mobile shows that the params reached the server.
        assertNotNull(TestApp.api().lastSmsCode("86:13800000000"));

        // The server's own answer, even an error envelope, is JS's to read; a failed request is not.
        body = (Map<String, Object>) request(js, map("method", "POST", "url", TestApp.api().url() + "/account/item",
                "params", map("mobile", "86:13800000000", "verify_code", "000000"))).get(0);
        // The error envelope arrives as the first argument, just like a success, with the server's
        // own message.
        assertEquals("验证码错误", body.get("message"));
        // The reply's JSON null stays null for JS.
        assertTrue(body.containsKey("data"));
        assertNull(body.get("data"));
        // No method is given here, and the path is unknown to the server.
        List<Object> args = request(js, map("url", TestApp.api().url() + "/no/such/api"));
        assertNull(args.get(0));
        Map<String, Object> error = (Map<String, Object>) args.get(1);
        // The error map carries a numeric code, 1003 for this request, along with a message and an
        // "android" entry.
        assertEquals(1003.0, ((Number) error.get("code")).doubleValue(), 0);
        assertNotNull(error.get("message"));
        assertNotNull(error.get("android"));
        assertEquals(false, args.get(2));
        // Each call sends only its own params.
        assertNull(TestApp.api().requests("/no/such/api").get(0).param("mobile"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void headersOfAnyJsTypeAreSentAndNoUrlIsAnError() {
        Robolectric.buildActivity(MainActivity.class).setup();
        JSHost js = JSHost.of(MainApplication.getReactContext());

        request(js, map("url", TestApp.api().url() + "/config/get_global_config",
                "header", map("X-Count", 5.0, "X-Debug", true)));
        // get(1) takes the second request logged for this path, so the check relies on one earlier
        // call to it.
        ApiRequest sent = TestApp.api().requests("/config/get_global_config").get(1);
        // The JS number 5.0 has to arrive as "5" and the boolean as "true", so non-string header
        // values are converted to text before sending.
        assertEquals("5", sent.header("X-Count"));
        assertEquals("true", sent.header("X-Debug"));

        // Without a url the module answers with the failure shape: null body and an error map with
        // a message.
        List<Object> args = request(js, map("method", "GET"));
        assertNull(args.get(0));
        assertNotNull(((Map<String, Object>) args.get(1)).get("message"));
    }
}
