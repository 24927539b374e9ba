/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer, not served by any registry).
 * Where a track's media comes from. The stand-in only needs to know the media's duration, which
 * each kind of source reads from its playlist, manifest or file header without decoding.
 */
package com.google.android.exoplayer;

import java.io.IOException;

public interface SampleSource {

    /**
     * Loads the source's description of the media (blocking; called on the engine's loading
     * thread) and returns its duration in milliseconds, or ExoPlayer.UNKNOWN_TIME.
     */
    long prepare() throws IOException;

}
