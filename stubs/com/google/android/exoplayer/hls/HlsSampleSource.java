/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer, not served by any registry).
 * An HLS stream. prepare() fetches the playlist (for a master playlist, the first variant's media
 * playlist) and takes the media's duration as the sum of its #EXTINF segment durations.
 */
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.util.Util;

import java.io.IOException;
import java.net.URL;

public final class HlsSampleSource implements SampleSource {

    private final String url;
    private final String userAgent;

    public HlsSampleSource(String url, String userAgent) {
        this.url = url;
        this.userAgent = userAgent;
    }

    @Override
    public long prepare() throws IOException {
        String[] lines = readPlaylist(url);
        String variantUri = null;
        for (int i = 0; i < lines.length - 1 && variantUri == null; i++) {
            if (lines[i].startsWith("#EXT-X-STREAM-INF")) {
                for (int j = i + 1; j < lines.length && variantUri == null; j++) {
                    if (!lines[j].isEmpty() && !lines[j].startsWith("#")) {
                        variantUri = lines[j];
                    }
                }
            }
        }
        if (variantUri != null) {
            lines = readPlaylist(new URL(new URL(url), variantUri).toString());
        }

        double seconds = 0;
        for (String line : lines) {
            if (line.startsWith("#EXTINF:")) {
                String duration = line.substring("#EXTINF:".length());
                int comma = duration.indexOf(',');
                try {
                    seconds += Double.parseDouble((comma >= 0 ? duration.substring(0, comma) : duration).trim());
                } catch (NumberFormatException e) {
                    throw new IOException("Bad segment duration: " + line, e);
                }
            }
        }
        return Math.round(seconds * 1000);
    }

    private String[] readPlaylist(String playlistUrl) throws IOException {
        String[] lines = Util.readText(playlistUrl, userAgent).trim().split("\\s*[\r\n]+\\s*");
        if (!lines[0].replace("\uFEFF", "").equals("#EXTM3U")) {
            throw new IOException("Not an HLS playlist: " + playlistUrl);
        }
        return lines;
    }

}
