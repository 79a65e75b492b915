/*
 * Handler that holds its target only weakly. Once the target has been collected, it drops every
 * pending message and callback instead of dispatching. On each live dispatch the normal Handler
 * path runs first, then the optional Callback2, and handleMessage2 runs only when Callback2 is
 * absent or returns false.
 */
package com.velmetia.video.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakRefHandler<T> extends Handler {

    public interface Callback2<R> {
        boolean handleMessage(R t, Message msg);
    }

    private WeakReference<T> ref;
    private Callback2 callback2;

    public WeakRefHandler(final T t) {
        super();
        init(t);
    }

    private final void init(T t) {
        ref = new WeakReference(t);
    }

    public WeakRefHandler(final T t, Handler.Callback callback) {
        super(callback);
        init(t);
    }

    public WeakRefHandler(final T t, Callback2 callback2) {
        super();
        init(t);
        this.callback2 = callback2;
    }

    public WeakRefHandler(final T t, Looper looper) {
        super(looper);
        init(t);
    }

    public WeakRefHandler(final T t, Looper looper, Handler.Callback callback) {
        super(looper, callback);
        init(t);
    }

    public WeakRefHandler(final T t, Looper looper, Callback2 callback2) {
        super(looper);
        init(t);
        this.callback2 = callback2;
    }

    /**
     * True means the target is gone.
     */
    private final boolean checkRef() {
        return getRef().get() != null ? false : true;
    }

    public WeakReference<T> getRef() {
        return ref;
    }

    @Override
    public final void dispatchMessage(Message msg) {
        // Clearing the whole queue on the first message after collection keeps every later message
        // away from a dead target.
        if (checkRef()) {
            removeCallbacksAndMessages(null);
        } else {
            super.dispatchMessage(msg);
            if (callback2 != null && callback2.handleMessage(ref.get(), msg)) return;
            handleMessage2(ref.get(), msg);
        }
    }

    public void handleMessage2(T t, Message msg) {

    }
}
