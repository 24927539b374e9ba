/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer, not served by any registry).
 * The range of media time available to seek in. It only appears in the player's
 * onAvailableRangeChanged signature: the stand-in's sources report no ranges.
 */
package com.google.android.exoplayer;

public interface TimeRange {
}
