/*
 * Process-wide static store for the OAuth token, a guest token and the token secret, kept in plain
 * statics with no synchronization. VelmeTiaHeaderInterceptor reads the OAuth token for the
 * Authorization header, and VelmeTiaSignInterceptor reads the secret for signing.
 */
package com.calterio.muskmelon.fenyubiz.login.security;

/**
 * Des: token
 */
public class Token {

    private static String oauthToken;

    private static String guestToken;

    private static String oauthTokenSecret = "YOUR_OAUTH_TOKEN_SECRET";

    public static String getGuestToken() {
        return guestToken;
    }

    public static void setGuestToken(String guestToken) {
        Token.guestToken = guestToken;
    }

    public static String getTokenSecret() {
        return oauthTokenSecret;
    }

    public static void setTokenSecret(String tokenSecret) {
        Token.oauthTokenSecret = tokenSecret;
    }

    public static String getOauthToken() {
        return oauthToken;
    }

    public static void setOauthToken(String token) {
        Token.oauthToken = token;
    }
}
