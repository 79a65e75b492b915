package com.calterio.video.event;

import android.os.Bundle;

/**
 * Player events (codes in {@link EventCode}), with their data under the {@link EventKey} keys.
 */
public interface OnPlayerEventListener {

    void onPlayerEvent(int eventCode, Bundle bundle);
}
