/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer, not served by any registry).
 * One track of the media, driven by the engine: prepared once on the loading thread, then told
 * the position on the main looper whenever it is updated.
 */
package com.google.android.exoplayer;

import java.io.IOException;

public abstract class TrackRenderer {

    /**
     * Loads what the track needs; runs on the engine's loading thread. Returns the duration of
     * the track in milliseconds, or ExoPlayer.UNKNOWN_TIME.
     */
    protected abstract long prepare() throws IOException;

    /** Brings the track's output to the position; called on the main looper once prepared. */
    protected void render(long positionMs) {
        // Tracks with nothing to output at a given time leave this as it is.
    }

    /**
     * The next position after positionMs at which the track's output changes, so the engine
     * updates it then; ExoPlayer.UNKNOWN_TIME when there is none.
     */
    protected long getNextEventTime(long positionMs) {
        return ExoPlayer.UNKNOWN_TIME;
    }

}
