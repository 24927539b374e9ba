package com.norsavio.online.ui.player.util;

import android.content.Context;

import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.drm.MediaDrmCallback;
import com.google.android.exoplayer.smoothstreaming.SmoothStreamingSampleSource;
import com.norsavio.online.ui.player.Player;

/**
 * Renderers for a SmoothStreaming stream (.ism/.isml). The DRM callback would serve protected
 * streams; the stand-in engine plays clear streams only, so it is not used.
 */
public class SmoothStreamingRendererBuilder implements Player.RendererBuilder {

    private final String userAgent;
    private final String url;

    public SmoothStreamingRendererBuilder(Context context, String userAgent, String url,
                                          MediaDrmCallback drmCallback) {
        this.userAgent = userAgent;
        this.url = url;
    }

    @Override
    public void buildRenderers(Player player) {
        TrackRenderer[] renderers = new TrackRenderer[Player.RENDERER_COUNT];
        renderers[Player.TYPE_AUDIO] = new MediaCodecTrackRenderer(new SmoothStreamingSampleSource(url, userAgent));
        player.onRenderers(renderers);
    }

}
