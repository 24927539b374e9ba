package com.norsavio.online.ui.player.util;

import android.content.Context;

import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.text.TextTrackRenderer;
import com.norsavio.online.ui.player.Player;

/**
 * Renderers for an HLS playlist (.m3u8), with a WebVTT subtitle track when a subtitle URL is
 * given.
 */
public class HlsRendererBuilder implements Player.RendererBuilder {

    private final String userAgent;
    private final String url;
    private final String subtitleUrl;

    public HlsRendererBuilder(Context context, String userAgent, String url) {
        this(context, userAgent, url, null);
    }

    /**
     * @param subtitleUrl the WebVTT file of the video's captions, or null for none.
     */
    public HlsRendererBuilder(Context context, String userAgent, String url, String subtitleUrl) {
        this.userAgent = userAgent;
        this.url = url;
        this.subtitleUrl = subtitleUrl;
    }

    @Override
    public void buildRenderers(Player player) {
        TrackRenderer[] renderers = new TrackRenderer[Player.RENDERER_COUNT];
        renderers[Player.TYPE_AUDIO] = new MediaCodecTrackRenderer(new HlsSampleSource(url, userAgent));
        if (subtitleUrl != null) {
            // The player receives the captions and passes them to its CaptionListener.
            renderers[Player.TYPE_TEXT] = new TextTrackRenderer(subtitleUrl, userAgent, player);
        }
        player.onRenderers(renderers);
    }

}
