/*
 * One listener type joining player, error, receiver and touch-gesture callbacks with playback
 * notifications: start, end, pause, resume, speed, mute, full screen, progress ticks and video
 * size.
 */
package com.calterio.video.event;

import com.calterio.video.receiver.OnReceiverEventListener;
import com.calterio.video.touch.OnTouchGestureListener;

public interface VideoListener extends OnPlayerEventListener, OnErrorEventListener, OnReceiverEventListener, OnTouchGestureListener {

    void onPlayStart();

    void onPlayEnd();

    void onPause();

    void onResume();

    void speedChange(float speed);

    void volumeChanged(boolean mute);

    void fullScreenChanged(boolean isFullScreen);

    void timerUpdate(int currentPosition, int duration, int bufferPercentage);

    void onVideoSizeChanged(int width, int height);
}
