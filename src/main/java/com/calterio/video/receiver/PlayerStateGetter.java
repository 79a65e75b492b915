package com.calterio.video.receiver;

/**
 * The player's state as the receivers read it. States: -2 released, -1 error, 0 idle,
 * 1 initialized (source set), 2 prepared, 3 started, 4 paused, 5 stopped, 6 played to the end.
 */
public interface PlayerStateGetter {

    int getState();

    /** True while the player is loading (between the buffering start and end events). */
    boolean isBuffering();

    int getCurrentPosition();

    int getDuration();
}
