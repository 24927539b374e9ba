/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer, not served by any registry).
 * A subtitle track read from a WebVTT file: prepare() fetches and parses it (cue timings and
 * text; cue settings are ignored and markup tags are stripped), render() hands the cues active
 * at the position to its TextRenderer whenever they change.
 */
package com.google.android.exoplayer.text;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TextTrackRenderer extends TrackRenderer {

    private static final Pattern TIMING =
            Pattern.compile("^((?:\\d+:)?\\d{2}:\\d{2}\\.\\d{3})\\s+-->\\s+((?:\\d+:)?\\d{2}:\\d{2}\\.\\d{3})");

    private final String url;
    private final String userAgent;
    private final TextRenderer output;

    private final List<long[]> timings = new ArrayList<>();
    private final List<Cue> cues = new ArrayList<>();
    private List<Cue> activeCues = Collections.emptyList();

    public TextTrackRenderer(String url, String userAgent, TextRenderer output) {
        this.url = url;
        this.userAgent = userAgent;
        this.output = output;
    }

    @Override
    protected long prepare() throws IOException {
        String[] lines = Util.readText(url, userAgent).replace("\r\n", "\n").replace('\r', '\n').split("\n");
        if (lines.length == 0 || !lines[0].replace("\uFEFF", "").startsWith("WEBVTT")) {
            throw new IOException("Not a WebVTT file: " + url);
        }
        for (int i = 1; i < lines.length; i++) {
            Matcher matcher = TIMING.matcher(lines[i].trim());
            if (!matcher.find()) {
                continue;
            }
            StringBuilder text = new StringBuilder();
            while (i + 1 < lines.length && !lines[i + 1].trim().isEmpty()) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(lines[++i].trim());
            }
            String plain = text.toString().replaceAll("<[^>]*>", "")
                    .replace("&lt;", "<").replace("&gt;", ">").replace("&nbsp;", " ").replace("&amp;", "&");
            timings.add(new long[]{parseTime(matcher.group(1)), parseTime(matcher.group(2))});
            cues.add(new Cue(plain));
        }
        // A subtitle track doesn't decide how long the media is.
        return ExoPlayer.UNKNOWN_TIME;
    }

    // [hh:]mm:ss.ttt to milliseconds.
    private static long parseTime(String time) {
        String[] parts = time.split("[:.]");
        long ms = 0;
        for (int i = 0; i < parts.length - 1; i++) {
            ms = ms * 60 + Long.parseLong(parts[i]);
        }
        return ms * 1000 + Long.parseLong(parts[parts.length - 1]);
    }

    @Override
    protected void render(long positionMs) {
        List<Cue> active = new ArrayList<>();
        for (int i = 0; i < cues.size(); i++) {
            if (timings.get(i)[0] <= positionMs && positionMs < timings.get(i)[1]) {
                active.add(cues.get(i));
            }
        }
        if (!active.equals(activeCues)) {
            activeCues = active;
            output.onCues(active);
        }
    }

    @Override
    protected long getNextEventTime(long positionMs) {
        long next = ExoPlayer.UNKNOWN_TIME;
        for (long[] timing : timings) {
            for (long time : timing) {
                if (time > positionMs && (next == ExoPlayer.UNKNOWN_TIME || time < next)) {
                    next = time;
                }
            }
        }
        return next;
    }

}
