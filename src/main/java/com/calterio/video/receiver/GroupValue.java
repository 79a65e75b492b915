package com.calterio.video.receiver;

import java.util.HashMap;
import java.util.Map;

/**
 * Values shared by a receiver group, the receivers in it and the play logic that owns it. Keys in
 * use: "mobile_play_enabled", "auto_play", "sound_muted", "error_show" and the assist's
 * "full_screen".
 */
public class GroupValue {

    private final Map<String, Object> mValues = new HashMap<>();

    public void putBoolean(String key, boolean value) {
        mValues.put(key, value);
    }

    /** False when the key was never put. */
    public boolean getBoolean(String key) {
        Object value = mValues.get(key);
        return value instanceof Boolean && (Boolean) value;
    }
}
