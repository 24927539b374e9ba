/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer, not served by any registry).
 * A progressive file (such as the exercises' audio). Nothing is decoded: prepare() checks that the
 * file can be fetched, and its duration stays ExoPlayer.UNKNOWN_TIME, so playback never ends by
 * itself.
 */
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.util.Util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLConnection;

public final class ExtractorSampleSource implements SampleSource {

    private final Uri uri;
    private final String userAgent;

    public ExtractorSampleSource(Uri uri, String userAgent) {
        this.uri = uri;
        this.userAgent = userAgent;
    }

    @Override
    public long prepare() throws IOException {
        URLConnection connection = Util.openConnection(uri.toString(), userAgent);
        if (connection instanceof HttpURLConnection) {
            ((HttpURLConnection) connection).disconnect();
        }
        return ExoPlayer.UNKNOWN_TIME;
    }

}
