package com.calterio.video.event;

/**
 * The event codes the player library sends. Player events (-99xxx and 99020) go from the player to
 * the receivers and the listeners; receiver events (-66xxx) go from a receiver to the other
 * receivers, the assist's {@code OnAssistPlayEventHandler} and the listeners; error events go to
 * {@link OnErrorEventListener}s.
 */
public final class EventCode {

    private EventCode() {
    }

    /** A data source was set on the player. */
    public static final int PLAYER_DATA_SOURCE_SET = -99001;
    /** The decoder started playing ({@code onVideoPlay}). */
    public static final int PLAYER_PLAY = -99002;
    public static final int PLAYER_PAUSE = -99005;
    public static final int PLAYER_RESUME = -99006;
    public static final int PLAYER_STOP = -99007;
    /** Loading started: while preparing, or a stall during playback. */
    public static final int PLAYER_BUFFERING_START = -99010;
    /** Loading ended: prepared, or a stall is over. */
    public static final int PLAYER_BUFFERING_END = -99011;
    public static final int PLAYER_SEEK_TO = -99013;
    public static final int PLAYER_SEEK_COMPLETE = -99014;
    /** The video's size is known or changed: int_arg1 width, int_arg2 height. */
    public static final int PLAYER_VIDEO_SIZE_CHANGE = -99017;
    /** Played to the end. */
    public static final int PLAYER_PLAY_COMPLETE = -99016;
    /** The source is prepared. */
    public static final int PLAYER_PREPARED = -99018;
    /** Once a second while playing: int_arg1 position ms, int_arg2 duration ms, int_arg3 buffer %. */
    public static final int PLAYER_TIMER_UPDATE = -99019;
    /** Sent just before the player goes into or out of full screen on a receiver's request. */
    public static final int PLAYER_SCREEN_WILL_CHANGE = 99020;

    /** The decoder failed; serializable_data holds the ExoPlaybackException. */
    public static final int ERROR_PLAYER = -88000;
    /** The data provider could not turn the source into a playable one. */
    public static final int ERROR_DATA_PROVIDER = -88001;

    /** Receiver asks to resume a paused player. */
    public static final int REQUEST_RESUME = -66003;
    /** Receiver asks to pause. */
    public static final int REQUEST_PAUSE = -66005;
    /** Receiver asks to play the current source (from its start, or on from a pause). */
    public static final int REQUEST_PLAY = -66009;
    /** Receiver asks to play the current source again from int_data ms (replay, retry). */
    public static final int REQUEST_REPLAY = -66013;
    /** Receiver asks to go into (bool_data true) or out of full screen. */
    public static final int REQUEST_FULL_SCREEN = -66017;
    /** The controller's bars were shown (bool_data true) or hidden. */
    public static final int RECEIVER_CONTROLLER_SHOWN = -66018;
    /** Receiver asks to stop. */
    public static final int REQUEST_STOP = -66021;
    /** A gesture seek is under way to int_data ms. */
    public static final int REQUEST_SEEK_START = -66022;
    /** Seek to int_data ms. */
    public static final int REQUEST_SEEK = -66023;
    /** The network is no longer Wi-Fi. */
    public static final int RECEIVER_NETWORK_NOT_WIFI = -66025;
    /** Receiver asks to mute (bool_data true) or unmute. */
    public static final int REQUEST_MUTE = -66027;
}
