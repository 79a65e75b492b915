package com.calterio.muskmelon.cookie;

import android.content.Context;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * The cookie jar: cookies from replies are kept in a persistent store and sent back with the
 * requests they match.
 */
public class BaseCookieManager implements CookieJar {

    /**
     * The store loads the saved cookies when it is built, so they are there from the first
     * request.
     */
    private final PersistentCookieStore cookieStore;

    public BaseCookieManager(Context context) {
        cookieStore = new PersistentCookieStore(context);
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // Each cookie replaces any stored one with the same domain, path and name. An expired
        // cookie deletes it instead.
        for (Cookie cookie : cookies) {
            cookieStore.add(url, cookie);
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        // Matching and the dropping of expired cookies happen in the store.
        return cookieStore.get(url);
    }

    public PersistentCookieStore getCookieStore() {
        return cookieStore;
    }
}
