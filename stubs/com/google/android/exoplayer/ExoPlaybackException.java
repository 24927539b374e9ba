/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer, not served by any registry).
 * The error the engine reports when a renderer fails to load its media; it tells which renderer
 * (its index in ExoPlayer.prepare) failed, and carries the IOException as its cause.
 */
package com.google.android.exoplayer;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {

    public final int rendererIndex;

    public ExoPlaybackException(int rendererIndex, IOException cause) {
        super(cause);
        this.rendererIndex = rendererIndex;
    }

}
