/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer, not served by any registry).
 * The colours SubtitleLayout draws captions with. DEFAULT is white text on black.
 */
package com.google.android.exoplayer.text;

import android.graphics.Color;

public final class CaptionStyleCompat {

    public static final CaptionStyleCompat DEFAULT = new CaptionStyleCompat(Color.WHITE, Color.BLACK);

    public final int foregroundColor;
    public final int backgroundColor;

    private CaptionStyleCompat(int foregroundColor, int backgroundColor) {
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
    }

}
