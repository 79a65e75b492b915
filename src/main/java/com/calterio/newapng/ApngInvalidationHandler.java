package com.calterio.newapng;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Main-looper handler that invalidates an {@link ApngDrawable} when a message arrives.
 * <p>
 * This handler has weak reference to {@link ApngDrawable}, so the drawable
 * can be garbage collected while a message is waiting.
 */
public class ApngInvalidationHandler extends Handler {
    private final WeakReference<ApngDrawable> mDrawableRef;

    public ApngInvalidationHandler(ApngDrawable apngDrawable) {
        // Bound to the main looper so invalidateSelf runs on the UI thread whichever thread sends
        // the message.
        super(Looper.getMainLooper());
        mDrawableRef = new WeakReference<>(apngDrawable);
    }

    @Override
    public void handleMessage(Message msg) {
        // If the drawable has been collected, the message is dropped.
        final ApngDrawable apngDrawable = mDrawableRef.get();
        if (apngDrawable != null) {
            apngDrawable.invalidateSelf();
        }
    }
}
