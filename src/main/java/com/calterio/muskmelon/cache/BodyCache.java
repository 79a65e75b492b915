/*
 * Keeps one text body per key as a UTF-8 file under a "muskmelon" folder in the app's cache
 * directory. The file is named by the MD5 hex of the key. load returns null when there is no
 * context, no key, no file or a read error. save does nothing without a context, key or body.
 */
package com.calterio.muskmelon.cache;

import android.content.Context;

import com.calterio.muskmelon.Muskmelon;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.ByteString;
import okio.Okio;

/**
 * The last good reply body per cache key, as a file in the app's cache folder. Nothing is stored
 * before {@link Muskmelon#init} gives the library a context.
 */
public final class BodyCache {

    private BodyCache() {
    }

    public static String load(String key) {
        File file = file(key);
        if (file == null || !file.isFile()) {
            return null;
        }
        try (BufferedSource source = Okio.buffer(Okio.source(file))) {
            return source.readUtf8();
        } catch (IOException e) {
            return null;
        }
    }

    public static void save(String key, String body) {
        File file = file(key);
        if (file == null || body == null) {
            return;
        }
        // Creates the folder on the first save; if that fails, opening the sink throws an
        // IOException, which the catch below handles.
        file.getParentFile().mkdirs();
        try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
            sink.writeUtf8(body);
        } catch (IOException e) {
            // A failed write removes the partial file so a later load does not return half a body.
            file.delete();
        }
    }

    private static File file(String key) {
        Context context = Muskmelon.getContext();
        if (context == null || key == null) {
            return null;
        }
        // Hashing gives a fixed 32-character hex name whatever characters the key holds.
        return new File(new File(context.getCacheDir(), "muskmelon"), ByteString.encodeUtf8(key).md5().hex());
    }
}
