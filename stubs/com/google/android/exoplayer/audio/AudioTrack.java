/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer, not served by any registry).
 * ExoPlayer's audio output. The stand-in outputs no sound, so only the exception types the
 * player's internal-error listener names are here; nothing throws them.
 */
package com.google.android.exoplayer.audio;

public final class AudioTrack {

    public static final class InitializationException extends Exception {
    }

    public static final class WriteException extends Exception {
    }

}
