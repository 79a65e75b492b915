package com.calterio.video.receiver;

import android.os.Bundle;

/**
 * Events a receiver sends (codes in {@link com.calterio.video.event.EventCode}); the bundle may be
 * null.
 */
public interface OnReceiverEventListener {

    void onReceiverEvent(int eventCode, Bundle bundle);
}
