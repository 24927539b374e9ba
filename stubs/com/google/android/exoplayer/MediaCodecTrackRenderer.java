/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer, not served by any registry).
 * The media track renderer. The stand-in decodes nothing: the renderer prepares its SampleSource
 * to learn the media's duration, and the engine's clock plays it. DecoderInitializationException
 * exists for the player listeners' signatures; no decoder is ever initialized here.
 */
package com.google.android.exoplayer;

import java.io.IOException;

public class MediaCodecTrackRenderer extends TrackRenderer {

    public static class DecoderInitializationException extends Exception {
    }

    private final SampleSource source;

    public MediaCodecTrackRenderer(SampleSource source) {
        this.source = source;
    }

    @Override
    protected long prepare() throws IOException {
        return source.prepare();
    }

}
