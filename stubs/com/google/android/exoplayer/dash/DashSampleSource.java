/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer, not served by any registry).
 * A DASH stream. prepare() fetches the MPD manifest and reads the media's duration from its
 * mediaPresentationDuration (an ISO 8601 duration such as PT1M30.5S); a manifest without one
 * (a live presentation) has an unknown duration.
 */
package com.google.android.exoplayer.dash;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.util.Util;

import java.io.IOException;
import java.time.Duration;
import java.time.format.DateTimeParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DashSampleSource implements SampleSource {

    private static final Pattern DURATION = Pattern.compile("\\bmediaPresentationDuration\\s*=\\s*\"([^\"]+)\"");

    private final String url;
    private final String userAgent;

    public DashSampleSource(String url, String userAgent) {
        this.url = url;
        this.userAgent = userAgent;
    }

    @Override
    public long prepare() throws IOException {
        String manifest = Util.readText(url, userAgent);
        if (!manifest.contains("<MPD")) {
            throw new IOException("Not a DASH manifest: " + url);
        }
        Matcher matcher = DURATION.matcher(manifest);
        if (!matcher.find()) {
            return ExoPlayer.UNKNOWN_TIME;
        }
        try {
            return Duration.parse(matcher.group(1).trim()).toMillis();
        } catch (DateTimeParseException e) {
            throw new IOException("Bad mediaPresentationDuration in " + url, e);
        }
    }

}
