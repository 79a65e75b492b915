/*
 * Holds a refreshed token; with no setter, only reflection-based parsing fills it.
 */
package com.calterio.muskmelon.fenyubiz.login.model;

/**
 * Des: token刷新结果
 */
public class TokenRefreshResult {

    private String token;

    public String getToken() {
        return token;
    }

}
