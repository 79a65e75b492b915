package com.calterio.video.assist;

/**
 * The player controls an {@link OnAssistPlayEventHandler} works with.
 */
public interface AssistPlay {

    /**
     * updateRender true makes a new video view.
     */
    void play(boolean updateRender);

    void pause();

    void resume();

    void stop();

    /** Plays the current source again from msc ms. */
    void rePlay(int msc);

    /**
     * msc is a position in milliseconds.
     */
    void seekTo(int msc);

    void setVolume(float volume);

    int getState();
}
