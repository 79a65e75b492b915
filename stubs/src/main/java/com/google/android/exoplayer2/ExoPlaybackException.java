// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.ExoPlaybackException (ExoPlayer 2 is not
// served by any reachable registry); written for this project. The player library
// (com.calterio.video, which decodes with the framework's MediaPlayer) puts one in its error events
// and BaseVideoEventListener reads its type and cause.
package com.google.android.exoplayer2;

import java.io.IOException;

/** A playback failure: what kind (type) and the exception behind it (getCause()). */
public final class ExoPlaybackException extends Exception {

    /** The failure came from loading the media (network, file, format). */
    public static final int TYPE_SOURCE = 0;

    public final int type;

    private ExoPlaybackException(int type, Throwable cause) {
        super(cause);
        this.type = type;
    }

    /**
     * Unlike ExoPlayer, this stub has no getSourceException().
     */
    public static ExoPlaybackException createForSource(IOException cause) {
        return new ExoPlaybackException(TYPE_SOURCE, cause);
    }
}
