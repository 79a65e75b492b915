package com.calterio.video.event;

import android.os.Bundle;

/**
 * Playback errors; the bundle carries the cause under "serializable_data".
 */
public interface OnErrorEventListener {

    void onErrorEvent(int eventCode, Bundle bundle);
}
