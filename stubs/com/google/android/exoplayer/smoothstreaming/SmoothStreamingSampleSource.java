/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer, not served by any registry).
 * A SmoothStreaming stream. prepare() fetches the manifest (at <url>/Manifest unless the URL
 * already names it) and reads the media's duration from the SmoothStreamingMedia element's
 * Duration, in units of its TimeScale (10,000,000 a second by default); a Duration of 0 (live)
 * is an unknown duration.
 */
package com.google.android.exoplayer.smoothstreaming;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.util.Util;

import java.io.IOException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SmoothStreamingSampleSource implements SampleSource {

    private static final Pattern MEDIA_ELEMENT = Pattern.compile("<SmoothStreamingMedia\\b([^>]*)>");
    private static final Pattern DURATION = Pattern.compile("\\bDuration\\s*=\\s*\"(\\d+)\"");
    private static final Pattern TIME_SCALE = Pattern.compile("\\bTimeScale\\s*=\\s*\"(\\d+)\"");
    private static final long DEFAULT_TIME_SCALE = 10000000L;

    private final String manifestUrl;
    private final String userAgent;

    public SmoothStreamingSampleSource(String url, String userAgent) {
        this.manifestUrl = url.toLowerCase(Locale.US).endsWith("/manifest") ? url : url + "/Manifest";
        this.userAgent = userAgent;
    }

    @Override
    public long prepare() throws IOException {
        Matcher element = MEDIA_ELEMENT.matcher(Util.readText(manifestUrl, userAgent));
        if (!element.find()) {
            throw new IOException("Not a SmoothStreaming manifest: " + manifestUrl);
        }
        Matcher duration = DURATION.matcher(element.group(1));
        Matcher timeScale = TIME_SCALE.matcher(element.group(1));
        long units = duration.find() ? Long.parseLong(duration.group(1)) : 0;
        long scale = timeScale.find() ? Long.parseLong(timeScale.group(1)) : DEFAULT_TIME_SCALE;
        if (units == 0 || scale == 0) {
            return ExoPlayer.UNKNOWN_TIME;
        }
        return units * 1000 / scale;
    }

}
