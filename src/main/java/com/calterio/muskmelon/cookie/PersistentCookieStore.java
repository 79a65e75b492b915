package com.calterio.muskmelon.cookie;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Cookies in memory and in SharedPreferences (one entry per cookie, in Set-Cookie form), so they
 * outlive the process.
 */
public class PersistentCookieStore {

    private static final String PREFS_NAME = "muskmelon_cookie_prefs";

    private final SharedPreferences prefs;
    /**
     * The key has the form "domain|path|name" and is also the prefs key. Iteration follows
     * insertion order.
     */
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            Cookie cookie = null;
            // The domain is the text before the first '|'. The URL built from it gives
            // Cookie.parse the host that a cookie without a Domain attribute belongs to.
            String domain = entry.getKey().substring(0, Math.max(0, entry.getKey().indexOf('|')));
            HttpUrl url = HttpUrl.parse("http://" + domain + "/");
            if (url != null && entry.getValue() instanceof String) {
                // Cookie.parse returns null for text it cannot read. Such entries are skipped
                // below.
                cookie = Cookie.parse(url, (String) entry.getValue());
            }
            if (cookie != null) {
                cookies.put(entry.getKey(), cookie);
            }
        }
    }

    /**
     * Stores the cookie, replacing one of the same name, domain and path; an expired cookie
     * removes it.
     *
     * @param url the URL the cookie came with
     */
    public synchronized void add(HttpUrl url, Cookie cookie) {
        // Domain, path and name identify a cookie, so a later cookie with the same three replaces
        // the earlier one.
        String key = cookie.domain() + "|" + cookie.path() + "|" + cookie.name();
        // OkHttp gives a cookie without Expires or Max-Age the latest possible expiry. Session
        // cookies are therefore stored and outlive the process as well.
        if (cookie.expiresAt() < System.currentTimeMillis()) {
            cookies.remove(key);
            prefs.edit().remove(key).apply();
        } else {
            cookies.put(key, cookie);
            prefs.edit().putString(key, cookie.toString()).apply();
        }
    }

    /**
     * The cookies to send to the URL; expired ones are dropped.
     */
    public synchronized List<Cookie> get(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        long now = System.currentTimeMillis();
        // One editor collects all the removals and is applied once after the loop.
        SharedPreferences.Editor editor = prefs.edit();
        Iterator<Map.Entry<String, Cookie>> iterator = cookies.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Cookie> entry = iterator.next();
            if (entry.getValue().expiresAt() < now) {
                // Removal goes through the iterator so the loop does not hit a
                // ConcurrentModificationException.
                iterator.remove();
                editor.remove(entry.getKey());
            } else if (entry.getValue().matches(url)) {
                result.add(entry.getValue());
            }
        }
        editor.apply();
        return result;
    }
}
