/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer, not served by any registry).
 * The format of a chunk of media. It only appears in the player's info-listener signatures: the
 * stand-in's sources load no chunks and report no formats.
 */
package com.google.android.exoplayer.chunk;

public class Format {
}
