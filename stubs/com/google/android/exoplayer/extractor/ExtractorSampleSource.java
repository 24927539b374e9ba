/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer, not served by any registry).
 * A progressive file (mp3, mp4, ...). Nothing is decoded: prepare() reads the start of the file.
 * For an MPEG audio Layer III file (after any ID3v2 tag) the duration is estimated from the first
 * frame's bitrate and the Content-Length, as for a constant-bitrate mp3; for any other file, or
 * without a length, the duration is ExoPlayer.UNKNOWN_TIME and playback never ends by itself.
 */
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;

public final class ExtractorSampleSource implements SampleSource {

    // Layer III bitrates in kbit/s by the header's bitrate index, for MPEG-1 and MPEG-2/2.5.
    private static final int[] MPEG1_BITRATES = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MPEG2_BITRATES = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};

    private final Uri uri;
    private final String userAgent;

    public ExtractorSampleSource(Uri uri, String userAgent) {
        this.uri = uri;
        this.userAgent = userAgent;
    }

    @Override
    public long prepare() throws IOException {
        URLConnection connection = Util.openConnection(uri.toString(), userAgent);
        try (InputStream in = connection.getInputStream()) {
            long length = connection.getContentLengthLong();
            long offset = 0;
            byte[] header = new byte[10];
            if (!readFully(in, header, 10)) {
                return ExoPlayer.UNKNOWN_TIME;
            }
            if (header[0] == 'I' && header[1] == 'D' && header[2] == '3') {
                // ID3v2: a 10-byte header, a synchsafe size, and an optional 10-byte footer.
                long tagSize = ((header[6] & 0x7F) << 21) | ((header[7] & 0x7F) << 14)
                        | ((header[8] & 0x7F) << 7) | (header[9] & 0x7F);
                offset = 10 + tagSize + ((header[5] & 0x10) != 0 ? 10 : 0);
                if (!skipFully(in, offset - 10) || !readFully(in, header, 4)) {
                    return ExoPlayer.UNKNOWN_TIME;
                }
            }
            int bitrate = layer3Bitrate(header);
            if (bitrate == 0 || length <= offset) {
                return ExoPlayer.UNKNOWN_TIME;
            }
            // Bits divided by kbit/s gives milliseconds.
            return (length - offset) * 8 / bitrate;
        } finally {
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }

    // The bitrate of an MPEG audio Layer III frame header in kbit/s, or 0 if it isn't one.
    private static int layer3Bitrate(byte[] header) {
        if ((header[0] & 0xFF) != 0xFF || (header[1] & 0xE0) != 0xE0) {
            return 0;
        }
        int version = (header[1] >> 3) & 3; // 3: MPEG-1, 2: MPEG-2, 0: MPEG-2.5, 1: reserved
        int layer = (header[1] >> 1) & 3; // 1: Layer III
        int index = (header[2] >> 4) & 0xF;
        if (version == 1 || layer != 1 || index == 0 || index == 15) {
            return 0;
        }
        return (version == 3 ? MPEG1_BITRATES : MPEG2_BITRATES)[index];
    }

    private static boolean readFully(InputStream in, byte[] buffer, int length) throws IOException {
        int done = 0;
        while (done < length) {
            int read = in.read(buffer, done, length - done);
            if (read == -1) {
                return false;
            }
            done += read;
        }
        return true;
    }

    private static boolean skipFully(InputStream in, long count) throws IOException {
        while (count > 0) {
            long skipped = in.skip(count);
            if (skipped <= 0) {
                if (in.read() == -1) {
                    return false;
                }
                skipped = 1;
            }
            count -= skipped;
        }
        return true;
    }

}
