/*
 * Checks JS-driven logout and the app's response to a token the server no longer accepts, using
 * the test server's request log and the list of events sent to JS. Tests that need a session first
 * log in through the screens with LoginScreens.logIn, and the logout helper blocks until JS has
 * its answer.
 */
package com.velmetia.video.business.login;

import static com.velmetia.video.business.login.LoginScreens.call;
import static com.velmetia.video.business.login.LoginScreens.js;
import static com.velmetia.video.TestApp.latestToast;
import static com.velmetia.video.business.login.LoginScreens.logIn;
import static com.velmetia.video.TestApp.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.calterio.muskmelon.fenyubiz.login.security.Token;
import com.facebook.react.bridge.JSHost;
import com.velmetia.video.MainActivity;
import com.velmetia.video.TestApp;
import com.velmetia.video.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import apiserver.ApiRequest;

/** J11: logout on the server from RN, and a token the server no longer knows logs the app out. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    private static JSHost.Reply logout() {
        JSHost.Reply reply = js().call("VelmeTiaLoginHelper", "logout");
        Wait.until(reply::isDone);
        return reply;
    }

    @Test
    public void rnLogoutRevokesTheTokenOnTheServerAndTellsJs() {
        MainActivity main = startApp();
        logIn(main);
        // Read before logging out, because logout replaces the stored token, as the final
        // assertion confirms.
        String token = Token.getOauthToken();

        JSHost.Reply reply = logout();

        assertTrue(reply.isResolved());
        assertEquals("success", reply.getValue());
        ApiRequest request = TestApp.api().requests("/account/logout").get(0);
        // The revoke request must carry the token of the session being ended, not the token that
        // replaces it.
        assertEquals(token, request.token());
        assertEquals(1, js().events("VelmeTiaLogin_UserDidLogout").size());
        assertEquals(false, call("hasLoggedIn"));
        assertNotEquals(token, Token.getOauthToken());
    }

    @Test
    public void logoutAnswersJsWithoutALoginAndWhenTheServerCannotBeReached() {
        MainActivity main = startApp();
        JSHost.Reply reply = logout();
        assertEquals("success", reply.getValue());
        // Without a session, logout resolves with success and sends nothing to the server.
        assertTrue(TestApp.api().requests("/account/logout").isEmpty());

        logIn(main);
        TestApp.api().stop();
        reply = logout();
        // With the server unreachable, the call is rejected and the local session survives, with
        // no logout event sent to JS.
        assertTrue(reply.isRejected());
        assertEquals(true, call("hasLoggedIn"));
        assertTrue(js().events("VelmeTiaLogin_UserDidLogout").isEmpty());
    }

    @Test
    public void aTokenTheServerRevokedLogsTheAppOutWithTheExpiryToast() throws Exception {
        MainActivity main = startApp();
        logIn(main);
        // The token is swapped for a new one elsewhere, so the server no longer knows the app's.
        HttpURLConnection refresh = (HttpURLConnection) new URL(TestApp.api().url()
                + "/account/refreshToken?token=" + Token.getOauthToken()).openConnection();
        try (InputStream in = refresh.getInputStream()) {
            assertEquals(200, refresh.getResponseCode());
        }

        Map<String, Object> options = new HashMap<>();
        options.put("method", "POST");
        options.put("url", TestApp.api().url() + "/account/userInfo");
        // A request made from JS through the HTTP bridge; the server's answer to the stale token
        // is what triggers the logout.
        JSHost.Reply reply = js().call("FYVRCTHttpRequest", "request", options);
        Wait.until(() -> reply.isDone() && "登录过期，请重新登录！".equals(latestToast()));

        // Numbers coming from the bridge may be Integer or Double, so the code is compared through
        // doubleValue with zero tolerance.
        assertEquals(90001.0, ((Number) reply.getMap().get("code")).doubleValue(), 0);
        assertEquals(false, call("hasLoggedIn"));
        assertEquals(1, js().events("VelmeTiaLogin_UserDidLogout").size());
    }
}
