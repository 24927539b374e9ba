/*
 * Builds the renderers for a media file URI. It fills only the audio slot of a RENDERER_COUNT
 * array, with a MediaCodecTrackRenderer reading the URI through an ExtractorSampleSource with the
 * given user agent, and passes the array to player.onRenderers.
 */
package com.norsavio.online.ui.player.util;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.norsavio.online.ui.player.Player;

/**
 * Renderers for a plain media file (mp3, mp4, ...), such as an exercise's audio.
 */
public class ExtractorRendererBuilder implements Player.RendererBuilder {

    private final String userAgent;
    private final Uri uri;

    public ExtractorRendererBuilder(Context context, String userAgent, Uri uri) {
        this.userAgent = userAgent;
        this.uri = uri;
    }

    @Override
    public void buildRenderers(Player player) {
        // One slot per renderer type. Every slot except TYPE_AUDIO stays null.
        TrackRenderer[] renderers = new TrackRenderer[Player.RENDERER_COUNT];
        renderers[Player.TYPE_AUDIO] = new MediaCodecTrackRenderer(new ExtractorSampleSource(uri, userAgent));
        player.onRenderers(renderers);
    }

}
