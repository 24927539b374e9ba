/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer, not served by any registry).
 * What the audio output can play. The stand-in has one fixed output, so there is nothing to tell
 * apart: the type is only handed to the players' listener.
 */
package com.google.android.exoplayer.audio;

public final class AudioCapabilities {

    private AudioCapabilities() {
    }

}
