/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer, not served by any registry).
 * A DASH stream: prepare() fetches its manifest; the duration stays unknown.
 */
package com.google.android.exoplayer.dash;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.util.Util;

import java.io.IOException;

public final class DashSampleSource implements SampleSource {

    private final String url;
    private final String userAgent;

    public DashSampleSource(String url, String userAgent) {
        this.url = url;
        this.userAgent = userAgent;
    }

    @Override
    public long prepare() throws IOException {
        Util.readText(url, userAgent);
        return ExoPlayer.UNKNOWN_TIME;
    }

}
