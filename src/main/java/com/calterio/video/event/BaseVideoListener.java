/*
 * Gives empty bodies to VideoListener's playback, gesture, player, error and receiver callbacks,
 * so a subclass overrides only the ones it cares about and ignores the rest. Being abstract, it
 * cannot be instantiated directly, and any callback not implemented here is left to the subclass.
 */
package com.calterio.video.event;

import android.os.Bundle;
import android.view.MotionEvent;

public abstract class BaseVideoListener implements VideoListener {

    @Override
    public void onPlayEnd() {

    }

    @Override
    public void onScroll(MotionEvent e1, MotionEvent e2, float deltaX, float deltaY) {

    }

    @Override
    public void onDown(MotionEvent motionEvent) {

    }

    @Override
    public void onDoubleTap(MotionEvent motionEvent) {

    }

    @Override
    public void onEndGesture() {

    }

    @Override
    public void onSingleTapConfirmed(MotionEvent motionEvent) {

    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {

    }

    @Override
    public void onErrorEvent(int eventCode, Bundle bundle) {

    }

    @Override
    public void onReceiverEvent(int eventCode, Bundle bundle) {

    }

    @Override
    public void onSingleTapUp(MotionEvent e) {

    }

    @Override
    public void onPlayStart() {

    }

    @Override
    public void speedChange(float speed) {

    }

    @Override
    public void volumeChanged(boolean mute) {

    }

    @Override
    public void fullScreenChanged(boolean isFullScreen) {

    }

    @Override
    public void timerUpdate(int currentPosition, int duration, int bufferPercentage) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }
}
