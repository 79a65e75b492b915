/*
 * Exercises the Muskmelon HTTP client end to end against a MockWebServer that each test starts
 * fresh. setUp points the base URL at the server and adds the common headers. Each test then
 * queues canned replies, which are served one per request in queue order, fires requests, waits
 * with Wait.until for a Result to finish, and reads what the server received with takeRequest in
 * arrival order. tearDown clears the static OAuth token so that one test's token never reaches the
 * next.
 */
package com.calterio.muskmelon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.calterio.muskmelon.callback.SimpleCallBack;
import com.calterio.muskmelon.exception.ApiException;
import com.calterio.muskmelon.fenyubiz.base.VelmeTiaBaseHeaders;
import com.calterio.muskmelon.fenyubiz.login.model.LoginAccountModel;
import com.calterio.muskmelon.fenyubiz.login.request.LoginRequest;
import com.calterio.muskmelon.fenyubiz.login.security.Token;
import com.calterio.muskmelon.fenyubiz.net.interceptor.VelmeTiaHeaderInterceptor;
import com.calterio.muskmelon.fenyubiz.net.interceptor.VelmeTiaTokenInterceptor;
import com.calterio.muskmelon.fenyubiz.net.interfaces.ITokenErrorListener;
import com.calterio.muskmelon.options.HttpParams;
import com.calterio.muskmelon.request.UploadType;
import com.velmetia.video.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.disposables.Disposable;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The rules the HTTP library rests on, against a small in-test HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
public class MuskmelonTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        Muskmelon.init(RuntimeEnvironment.getApplication());
        Muskmelon.setBaseUrl(server.url("/").toString());
        Muskmelon.addCommonHeaders(new VelmeTiaBaseHeaders());
    }

    @After
    public void tearDown() throws Exception {
        Token.setOauthToken(null);
        server.shutdown();
    }

    /**
     * Sets the JSON content type on a reply. The parse-failure case queues a body without it.
     */
    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    /** What a callback received, and on which thread. */
    private static class Result<T> extends SimpleCallBack<T> {
        T data;
        ApiException error;
        boolean done;
        boolean onMainThread;

        @Override
        public void onError(ApiException e) {
            error = e;
            finish();
        }

        @Override
        public void onSuccess(T t) {
            data = t;
            finish();
        }

        private void finish() {
            // Checked inside the callback, so it records the thread the library delivered on, not
            // the test's thread.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }
    }

    @Test
    public void simpleBodyRequestPostsJsonAndDeliversTheEnvelopeDataOnTheMainThread() throws Exception {
        // An envelope of code, message and data. Only data reaches onSuccess, parsed as a
        // LoginAccountModel.
        server.enqueue(json("{\"code\":0,\"message\":\"ok\",\"data\":{\"uid\":\"10001\",\"token\":\"tok\","
                + "\"name\":\"n\",\"phone\":\"13800000000\",\"countryCode\":\"86\"}}"));
        // The empty braces create an anonymous subclass, which records the type argument in the
        // class's generic superclass where reflection can read it. A plain new Result<T>() keeps
        // no type argument at runtime.
        final Result<LoginAccountModel> result = new Result<LoginAccountModel>() {
        };

        // The mobile string goes out unchanged, with country code, colon and number in one field.
        new LoginRequest("86:13800000000", "123456").login(result);
        Wait.until(() -> result.done);

        RecordedRequest request = server.takeRequest();
        // Login posts to /account/item, sending the two arguments as the JSON fields mobile and
        // verify_code, in that order.
        assertEquals("POST", request.getMethod());
        assertEquals("/account/item", request.getPath());
        assertTrue(request.getHeader("Content-Type").startsWith("application/json"));
        assertEquals("{\"mobile\":\"86:13800000000\",\"verify_code\":\"123456\"}", request.getBody().readUtf8());
        assertNull(result.error);
        assertEquals("10001", result.data.getUid());
        assertEquals("tok", result.data.getToken());
        assertTrue(result.onMainThread);
    }

    @Test
    public void aFailingEnvelopeCodeReachesOnErrorWithTheServersCodeAndMessage() {
        // A non-zero code fails the call even with HTTP 200, and the server's message becomes the
        // exception message.
        server.enqueue(json("{\"code\":30001,\"message\":\"手机号异常\",\"data\":null}"));
        final Result<LoginAccountModel> result = new Result<LoginAccountModel>() {
        };

        new LoginRequest("86:1", "000000").login(result);
        Wait.until(() -> result.done);

        assertEquals(30001, result.error.getCode());
        assertEquals("手机号异常", result.error.getMessage());
        assertTrue(result.onMainThread);

        // The server's own code field rc alone fails the call as well.
        server.enqueue(json("{\"rc\":30001,\"rm\":\"手机号异常\",\"data\":null}"));
        final Result<LoginAccountModel> rcOnly = new Result<LoginAccountModel>() {
        };
        new LoginRequest("86:1", "000000").login(rcOnly);
        Wait.until(() -> rcOnly.done);
        // Only the code is asserted here, because with rc the message sits in rm.
        assertEquals(30001, rcOnly.error.getCode());
    }

    @Test
    public void objectGetsTheParsedDataAndAbsentDataStillCallsOnSuccess() {
        server.enqueue(json("{\"code\":0,\"message\":\"ok\",\"data\":true}"));
        server.enqueue(json("{\"code\":0,\"message\":\"ok\"}"));
        final Result<Object> first = new Result<Object>() {
        };
        final Result<Object> second = new Result<Object>() {
        };

        Muskmelon.post("/account/verifycode").upJson("{}").execute(first);
        Wait.until(() -> first.done);
        Muskmelon.post("/account/logout").execute(second);
        Wait.until(() -> second.done);

        // With Object as T, a data value of true arrives as Boolean.TRUE.
        assertEquals(Boolean.TRUE, first.data);
        assertNull(second.error);
        // A missing data field counts as success with null, not as a parse error.
        assertNull(second.data);
    }

    @Test
    public void aStringCallbackGetsTheRawBodyOfAnAbsoluteUrl() {
        // A failing code of 30001 still counts as success here: with String as T, the whole body
        // is passed through and the envelope is not checked.
        String body = "{\"code\":30001,\"message\":\"m\",\"data\":{\"a\":[1,2]}}";
        server.enqueue(json(body));
        final Result<String> result = new Result<String>() {
        };

        Muskmelon.get(server.url("/rn/list").toString()).execute(result);
        Wait.until(() -> result.done);

        assertNull(result.error);
        assertEquals(body, result.data);
    }

    @Test
    public void paramsGoInTheQueryTheFormOrTheParts() throws Exception {
        // One reply per request. Each request is awaited before the next is sent, so takeRequest
        // below returns them in the order get, form, multipart.
        for (int i = 0; i < 3; i++) {
            server.enqueue(json("{\"code\":0,\"message\":\"ok\"}"));
        }
        HttpParams parts = new HttpParams();
        parts.put("jsondata", "{\"post_style\":\"default\"}");
        parts.put("count", "2");
        final Result<Object> get = new Result<Object>() {
        };
        final Result<Object> form = new Result<Object>() {
        };
        final Result<Object> multipart = new Result<Object>() {
        };

        // The space in the value is percent-encoded as %20 in the query.
        Muskmelon.get("/teenager/info").params("token", "a b").execute(get);
        Wait.until(() -> get.done);
        Muskmelon.post("/form").params("k", "v").execute(form);
        Wait.until(() -> form.done);
        // PART sends the params as multipart, with one part per key.
        Muskmelon.post("/mobilelog/rest/EventLog/").uploadType(UploadType.PART).params(parts).execute(multipart);
        Wait.until(() -> multipart.done);

        RecordedRequest getRequest = server.takeRequest();
        assertEquals("/teenager/info?token=a%20b", getRequest.getPath());
        // Even a GET with no body carries a JSON Content-Type header.
        assertEquals("application/json", getRequest.getHeader("Content-Type"));
        RecordedRequest formRequest = server.takeRequest();
        assertEquals("application/x-www-form-urlencoded", formRequest.getHeader("Content-Type"));
        assertEquals("k=v", formRequest.getBody().readUtf8());
        RecordedRequest partRequest = server.takeRequest();
        assertTrue(partRequest.getHeader("Content-Type").startsWith("multipart/form-data; boundary="));
        String partBody = partRequest.getBody().readUtf8();
        // Content-Length 24 is the byte length of {"post_style":"default"}, and the count part
        // holds the single byte 2.
        assertTrue(partBody.contains("name=\"jsondata\"\r\nContent-Length: 24\r\n\r\n{\"post_style\":\"default\"}"));
        assertTrue(partBody.contains("name=\"count\"\r\nContent-Length: 1\r\n\r\n2"));
    }

    @Test
    public void networkHttpAndParseFailuresGiveLibraryCodes() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("<html>not json</html>"));
        final Result<Object> http = new Result<Object>() {
        };
        final Result<Object> parse = new Result<Object>() {
        };
        final Result<Object> network = new Result<Object>() {
        };

        Muskmelon.get("/a").execute(http);
        Wait.until(() -> http.done);
        Muskmelon.get("/b").execute(parse);
        Wait.until(() -> parse.done);
        // The server is shut down only after the first two replies have been served. The third
        // request then finds nothing listening and fails as a network error.
        server.shutdown();
        Muskmelon.get("/c").execute(network);
        Wait.until(() -> network.done);

        assertEquals(ApiException.ERROR.HTTP_ERROR, http.error.getCode());
        assertEquals(ApiException.ERROR.PARSE_ERROR, parse.error.getCode());
        assertEquals(ApiException.ERROR.NETWORK_ERROR, network.error.getCode());
        // Every kind of failure carries both a message and a display message.
        for (ApiException e : new ApiException[]{http.error, parse.error, network.error}) {
            assertNotNull(e.getMessage());
            assertNotNull(e.getDisplayMessage());
        }
    }

    @Test
    public void theTokenInterceptorTellsTheListenerOfLoginAndTokenCodesOnly() {
        final List<String> heard = new ArrayList<>();
        ITokenErrorListener listener = new ITokenErrorListener() {
            @Override
            public void onOauthSignatureError(int code, String msg) {
                heard.add("signature " + code);
            }

            @Override
            public void onTokenExpired(int code, String msg) {
                heard.add("expired " + code);
            }

            @Override
            public void onLoginRequire(int code, String msg) {
                heard.add("login " + code);
            }

            @Override
            public void onLoginAccountException(int code, String msg) {
                heard.add("account " + code);
            }
        };
        // Trace: 90001 calls onLoginRequire and the first 30003 calls onTokenExpired. 30001 and 0
        // call nothing, and the last 30003, sent only as rc, calls onTokenExpired again. That
        // gives the three entries asserted below.
        int[] codes = {90001, 30003, 30001, 0, 30003};
        List<Result<Object>> results = new ArrayList<>();
        for (int i = 0; i < codes.length; i++) {
            int code = codes[i];
            // The last one has the code in the server's own field rc alone.
            String field = i == codes.length - 1 ? "rc" : "code";
            server.enqueue(json("{\"" + field + "\":" + code + ",\"message\":\"m" + code + "\"}"));
            final Result<Object> result = new Result<Object>() {
            };
            results.add(result);
            // Each request gets a fresh interceptor, but all share one listener, so heard collects
            // every call in request order.
            Muskmelon.get("/account/userInfo").addInterceptor(new VelmeTiaTokenInterceptor(listener)).execute(result);
            Wait.until(() -> result.done);
        }

        assertEquals(3, heard.size());
        assertEquals("login 90001", heard.get(0));
        assertEquals("expired 30003", heard.get(1));
        assertEquals("expired 30003", heard.get(2));
        // the reply still reaches the caller
        assertEquals(90001, results.get(0).error.getCode());
        assertEquals("m90001", results.get(0).error.getMessage());
        assertNull(results.get(3).error);
    }

    @Test
    public void theAccessTokenFlagTravelsWithItsOwnRequest() throws Exception {
        server.enqueue(json("{\"code\":0}"));
        server.enqueue(json("{\"code\":0}"));
        // A static token that the header interceptor reads for each request; tearDown clears it.
        Token.setOauthToken("tok-1");
        VelmeTiaHeaderInterceptor headers = new VelmeTiaHeaderInterceptor();
        final Result<Object> withToken = new Result<Object>() {
        };
        final Result<Object> withoutToken = new Result<Object>() {
        };

        Muskmelon.get("/account/userInfo").addInterceptor(headers).execute(withToken);
        // accessToken(false) marks only this request. Both requests share one interceptor and are
        // in flight together, so the flag must stay with its own request.
        Muskmelon.get("/account/refreshToken").accessToken(false).addInterceptor(headers).execute(withoutToken);
        Wait.until(() -> withToken.done && withoutToken.done);

        // The two requests may arrive in either order, so the expected value is chosen by path.
        // userInfo must carry the raw token in Authorization, and refreshToken must have no
        // Authorization header.
        for (int i = 0; i < 2; i++) {
            RecordedRequest request = server.takeRequest();
            String expected = request.getPath().startsWith("/account/userInfo") ? "tok-1" : null;
            assertEquals(expected, request.getHeader("Authorization"));
        }
    }

    @Test
    public void noCallbackAfterDispose() throws Exception {
        // The first reply's headers are held back for 500 ms, which leaves time to cancel while
        // the call is still in flight.
        server.enqueue(json("{\"code\":0,\"data\":1}").setHeadersDelay(500, TimeUnit.MILLISECONDS));
        server.enqueue(json("{\"code\":0,\"data\":2}"));
        final AtomicInteger calls = new AtomicInteger();
        SimpleCallBack<Object> disposed = new SimpleCallBack<Object>() {
            @Override
            public void onError(ApiException e) {
                calls.incrementAndGet();
            }

            @Override
            public void onSuccess(Object o) {
                calls.incrementAndGet();
            }
        };
        final Result<Object> later = new Result<Object>() {
        };

        Disposable disposable = Muskmelon.get("/slow").execute(disposed);
        // Blocks until the request reaches the server, so the cancel below lands mid-call.
        server.takeRequest();
        Muskmelon.cancelSubscription(disposable);
        // 700 ms is longer than the 500 ms delay, so a reply would have arrived by now had the
        // call not been cancelled.
        Thread.sleep(700);
        Muskmelon.get("/fast").execute(later);
        Wait.until(() -> later.done);

        assertTrue(disposable.isDisposed());
        assertEquals(0, calls.get());
        assertFalse(later.error != null);
    }
}
