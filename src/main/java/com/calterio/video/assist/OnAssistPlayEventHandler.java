/*
 * Turns receiver request codes into AssistPlay calls; any code not matched here is ignored.
 */
package com.calterio.video.assist;

import android.os.Bundle;

import com.calterio.video.event.EventCode;
import com.calterio.video.event.EventKey;

/**
 * Carries out what the receivers ask of the player (their receiver events). Extend it to handle
 * more codes, calling super for these.
 */
public class OnAssistPlayEventHandler {

    public void onAssistHandle(AssistPlay assistPlay, int eventCode, Bundle bundle) {
        switch (eventCode) {
            case EventCode.REQUEST_PLAY:
                // play(false) keeps the current video view rather than making a new one.
                assistPlay.play(false);
                break;
            case EventCode.REQUEST_PAUSE:
                assistPlay.pause();
                break;
            case EventCode.REQUEST_RESUME:
                assistPlay.resume();
                break;
            case EventCode.REQUEST_REPLAY:
                // Without a bundle the replay starts from 0 ms.
                assistPlay.rePlay(bundle == null ? 0 : bundle.getInt(EventKey.INT_DATA));
                break;
            case EventCode.REQUEST_SEEK:
                // A seek with no bundle has no target position, so it does nothing.
                if (bundle != null) {
                    assistPlay.seekTo(bundle.getInt(EventKey.INT_DATA));
                }
                break;
            case EventCode.REQUEST_MUTE:
                // Mute true sets volume 0f; false or a missing bundle sets full volume 1f.
                assistPlay.setVolume(bundle != null && bundle.getBoolean(EventKey.BOOL_DATA) ? 0f : 1f);
                break;
            default:
                break;
        }
    }
}
