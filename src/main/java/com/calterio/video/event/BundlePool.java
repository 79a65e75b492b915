package com.calterio.video.event;

import android.os.Bundle;

/**
 * Hands out an empty Bundle for an event's data. Listeners may keep the bundle they get, so each
 * call gives a new one rather than a reused instance.
 */
public class BundlePool {

    public static Bundle obtain() {
        return new Bundle();
    }
}
