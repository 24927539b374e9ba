package com.norsavio.online.ui.player;

import android.media.MediaCodec;
import android.view.Surface;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.TimeRange;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.TextRenderer;
import com.google.android.exoplayer.util.PlayerControl;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wraps an ExoPlayer for the player views: a RendererBuilder gives it the renderers for one
 * stream type, and the engine's state changes, errors and captions are passed on to the views'
 * listeners.
 */
public class Player implements ExoPlayer.Listener, TextRenderer {

    /**
     * Builds the renderers for one stream and hands them to {@link #onRenderers(TrackRenderer[])}.
     */
    public interface RendererBuilder {
        void buildRenderers(Player player);
    }

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    public interface CaptionListener {
        void onCues(List<Cue> cues);
    }

    public interface InfoListener {
        void onVideoFormatEnabled(Format format, int trigger, long mediaTimeMs);

        void onAudioFormatEnabled(Format format, int trigger, long mediaTimeMs);

        void onDroppedFrames(int count, long elapsed);

        void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate);

        void onLoadStarted(int sourceId, long length, int type, int trigger, Format format, long mediaStartTimeMs,
                           long mediaEndTimeMs);

        void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, Format format,
                             long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs);

        void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs);

        void onAvailableRangeChanged(int sourceId, TimeRange availableRange);
    }

    public interface InternalErrorListener {
        void onRendererInitializationError(Exception e);

        void onAudioTrackInitializationError(AudioTrack.InitializationException e);

        void onAudioTrackWriteError(AudioTrack.WriteException e);

        void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs);

        void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e);

        void onCryptoError(MediaCodec.CryptoException e);

        void onLoadError(int sourceId, IOException e);

        void onDrmSessionManagerError(Exception e);
    }

    // Renderer indexes, also the types setSelectedTrack takes. Index 0 would be video: the
    // stand-in engine renders no picture, so the builders leave it empty and the audio renderer
    // carries the media's clock.
    public static final int RENDERER_COUNT = 3;
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_TEXT = 2;

    private final RendererBuilder rendererBuilder;
    private final ExoPlayer player;
    private final PlayerControl playerControl;
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    private CaptionListener captionListener;
    private InfoListener infoListener;
    private InternalErrorListener internalErrorListener;

    private Surface surface;
    private boolean backgrounded;
    private boolean textTrackSelected = true;

    public Player(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        player = new ExoPlayer();
        player.addListener(this);
        playerControl = new PlayerControl(player);
    }

    public PlayerControl getPlayerControl() {
        return playerControl;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void setInternalErrorListener(InternalErrorListener listener) {
        internalErrorListener = listener;
    }

    /**
     * Kept for the views; the stand-in engine reports no formats, loads or bandwidth samples.
     */
    public void setInfoListener(InfoListener listener) {
        infoListener = listener;
    }

    public void setCaptionListener(CaptionListener listener) {
        captionListener = listener;
    }

    /**
     * The surface is kept for the video renderer; the stand-in engine draws nothing on it.
     */
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void blockingClearSurface() {
        surface = null;
    }

    /**
     * Only the text track can be chosen: a negative index turns captions off, any other index
     * shows the one subtitle track the builders load. Video and audio have a single track each.
     */
    public void setSelectedTrack(int type, int index) {
        if (type == TYPE_TEXT) {
            textTrackSelected = index >= 0;
            if (!textTrackSelected && captionListener != null) {
                captionListener.onCues(Collections.<Cue>emptyList());
            }
        }
    }

    public boolean getBackgrounded() {
        return backgrounded;
    }

    public void setBackgrounded(boolean backgrounded) {
        this.backgrounded = backgrounded;
    }

    public void prepare() {
        rendererBuilder.buildRenderers(this);
    }

    /**
     * Called by the RendererBuilder with an array of RENDERER_COUNT renderers, by type; empty
     * types are null.
     */
    public void onRenderers(TrackRenderer[] renderers) {
        player.prepare(renderers);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    public boolean getPlayWhenReady() {
        return player.getPlayWhenReady();
    }

    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getDuration() {
        return player.getDuration();
    }

    /**
     * Rewinds a finished player to the start, paused, so it can be played again.
     */
    public void reset() {
        player.seekTo(0);
        player.setPlayWhenReady(false);
    }

    public void release() {
        surface = null;
        player.release();
    }

    // ExoPlayer.Listener

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        for (Listener listener : listeners) {
            listener.onStateChanged(playWhenReady, playbackState);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        if (internalErrorListener != null && error.getCause() instanceof IOException) {
            internalErrorListener.onLoadError(error.rendererIndex, (IOException) error.getCause());
        }
        for (Listener listener : listeners) {
            listener.onError(error);
        }
    }

    // TextRenderer

    @Override
    public void onCues(List<Cue> cues) {
        if (captionListener != null && textTrackSelected) {
            captionListener.onCues(cues);
        }
    }

}
