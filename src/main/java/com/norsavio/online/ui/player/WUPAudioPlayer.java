/*
 * Plays one audio stream inside a layout view through the Player wrapper, and reports progress,
 * completion and errors to a single PlayerEvents listener. load() parses the URI, infers the
 * stream kind from it, and tears down any current session with stop(). preparePlayer() then builds
 * a Player from the matching renderer builder, registers this view for its callbacks, binds the
 * AudioController to it and starts a repeating timeline message. When the audio output changes,
 * the player is rebuilt in place. The player field is null whenever no playback session exists,
 * and the surface, capability and timer paths check it first.
 */
package com.norsavio.online.ui.player;

import android.content.Context;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.util.Util;
import com.norsavio.online.ui.player.util.DashRendererBuilder;
import com.norsavio.online.ui.player.util.ExtractorRendererBuilder;
import com.norsavio.online.ui.player.util.HlsRendererBuilder;
import com.norsavio.online.ui.player.util.SmoothStreamingRendererBuilder;
import com.norsavio.online.ui.player.util.SmoothStreamingTestMediaDrmCallback;
import com.norsavio.online.ui.player.util.WidevineTestMediaDrmCallback;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLException;

@SuppressWarnings("rawtypes")
public class WUPAudioPlayer extends FrameLayout implements SurfaceHolder.Callback, Player.Listener, Player.InternalErrorListener,
        AudioCapabilitiesReceiver.Listener {

    public static final String LOG_TAG = "WUPAudioPlayer";
    /**
     * The handler holds the view only through a weak reference, so queued timeline messages do not
     * keep a detached view reachable.
     */
    protected final Handler mHandler = new MessageHandler(this);
    /**
     * Message code for the repeating position report; stop() cancels pending reports by this code.
     */
    private static final int TRACK_TIMELINE = 1;
    /**
     * Created once in buildComponent and bound again to each new player's control in
     * preparePlayer.
     */
    private AudioController mediaController;
    protected Player player;
    protected PlayerEvents playerEventsListener;
    protected Context mContext;
    private Uri contentUri;
    /**
     * Holds one of the Util.TYPE_* values, derived in load(); getRendererBuilder switches on it.
     */
    private int contentType;
    /**
     * Set only while a session runs: it is created and registered in preparePlayer and
     * unregistered in stop(), so at most one receiver is live.
     */
    protected AudioCapabilitiesReceiver audioCapabilitiesReceiver;

    /**
     * Set when a fresh Player is built and cleared right after prepare(), so each player is
     * prepared once.
     */
    protected boolean playerNeedsPrepare;

    /**
     * Each constructor ends in buildComponent, so the controller and context exist before any
     * load.
     */
    public WUPAudioPlayer(Context context) {
        super(context);
        buildComponent(context);
    }

    public WUPAudioPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildComponent(context);
    }

    public WUPAudioPlayer(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        buildComponent(context);
    }

    /**
     * Loads the URI and starts playback as soon as it is ready.
     */
    public void play(String uri){
        load(uri, true);
    }

    /**
     * A null uri reports GENERIC and returns before stop(), leaving any current playback running.
     * For a path ending in stream.m3u8, contentType becomes HLS and an HlsRendererBuilder is used.
     */
    public void load(String uri, boolean autoPlay) {
        if(uri != null) {
            contentUri = Uri.parse(uri);
            // The empty extension makes inferContentType fall back to the URI's last path segment.
            contentType = inferContentType(contentUri, "");
        } else {
            dispatchError(PlayerEvents.ERROR_TYPE.GENERIC);
            return;
        }

        this.stop();
        preparePlayer(autoPlay);
    }

    /**
     * Does nothing without a player. Otherwise it cancels pending timer messages and reports the
     * final position first; for example, 65,400 ms is reported as 65 seconds.
     */
    public void stop() {
        if (player != null) {

            if (mHandler != null) {
                mHandler.removeMessages(TRACK_TIMELINE);
                onSecondsReached((int) (player.getCurrentPosition() / 1000));
            }

            // Unregistering stops capability callbacks from reaching a released player.
            if (audioCapabilitiesReceiver != null) {
                audioCapabilitiesReceiver.unregister();
                audioCapabilitiesReceiver = null;
            }
            player.release();
            player = null;
        }
    }

    /**
     * A new player is built only when the field is null, which is the case after the stop() in
     * load and in onAudioCapabilitiesChanged. Each call applies autoPlay and queues one immediate
     * timeline message.
     */
    private void preparePlayer(boolean autoPlay) {
        if (player == null) {
            if (audioCapabilitiesReceiver == null) {
                audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(mContext, this);
                audioCapabilitiesReceiver.register();
            }

            player = new Player(getRendererBuilder());
            player.addListener(this);
            player.setInternalErrorListener(this);
            // A new player starts at position zero; the capabilities path seeks again afterwards.
            player.seekTo(0);
            playerNeedsPrepare = true;
            // The controller is rebound each time because the previous player's control belonged
            // to a released instance.
            mediaController.setMediaPlayer(player.getPlayerControl());
            mediaController.setEnabled(true);
        }
        if (playerNeedsPrepare) {
            player.prepare();
            playerNeedsPrepare = false;
        }

        player.setPlayWhenReady(autoPlay);

        mHandler.sendEmptyMessage(TRACK_TIMELINE);
    }

    /**
     * Picks a builder from contentType; only the SS and DASH builders receive DRM callbacks. Any
     * other value throws IllegalStateException, and load does not catch it.
     */
    private Player.RendererBuilder getRendererBuilder() {
        String userAgent = Util.getUserAgent(mContext, "ExoPlayerDemo");
        switch (contentType) {
            case Util.TYPE_SS:
                return new SmoothStreamingRendererBuilder(mContext, userAgent, contentUri.toString(),
                        new SmoothStreamingTestMediaDrmCallback());
            case Util.TYPE_DASH:
                return new DashRendererBuilder(mContext, userAgent, contentUri.toString(),
                        new WidevineTestMediaDrmCallback("teste", ""));
            case Util.TYPE_HLS:
                return new HlsRendererBuilder(mContext, userAgent, contentUri.toString());
            case Util.TYPE_OTHER:
                return new ExtractorRendererBuilder(mContext, userAgent, contentUri);
            default:
                throw new IllegalStateException("Unsupported type: " + contentType);
        }
    }

    /**
     * A non-empty fileExtension replaces the path as ".ext", so "mpd" becomes ".mpd" before
     * Util.inferContentType sees it.
     */
    private static int inferContentType(Uri uri, String fileExtension) {
        String lastPathSegment = !TextUtils.isEmpty(fileExtension) ? "." + fileExtension
                : uri.getLastPathSegment();
        return Util.inferContentType(lastPathSegment);
    }

    /**
     * Stores the context that later receiver and builder creation use, and anchors the controller
     * to this view.
     */
    protected void buildComponent(Context context){
        mContext = context;
        mediaController = new AudioController(mContext);
        mediaController.setAnchorView(this);
        mediaController.setOnControllerListener(new AudioController.ControllerEvents() {
            @Override
            public void onPause() {

            }

            @Override
            public void onResume() {

            }
        });
    }

    public void setOnPlayerEventsListener(PlayerEvents onPlayerEventsListener) {
        this.playerEventsListener = onPlayerEventsListener;
    }

    //Public Events
    public interface PlayerEvents {
        /**
         * TIMEOUT is chosen in onLoadError for socket timeouts and SSL failures; all other
         * reported errors are GENERIC.
         */
        enum ERROR_TYPE {
            TIMEOUT, GENERIC
        }

        void onPlayerReachedTime(int seconds);
        void onPlayerComplete();
        void onPlayerError(ERROR_TYPE type);
    }

    /**
     * Called by stop() and by the timeline handler; the value is dropped when no listener is set.
     */
    public void onSecondsReached(int seconds){
        if(playerEventsListener != null){
            playerEventsListener.onPlayerReachedTime(seconds);
        }
    }

    private void dispatchError(PlayerEvents.ERROR_TYPE type){
        if(playerEventsListener != null){
            playerEventsListener.onPlayerError(type);
        }
    }


    // Listener methods --

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        Log.i(LOG_TAG, "State: "+playbackState);
        switch(playbackState){
            // The listener hears completion before reset() is called. The player stays in the
            // field, so stop() can still release it later.
            case ExoPlayer.STATE_ENDED:
                if(playerEventsListener != null){
                    playerEventsListener.onPlayerComplete();
                }
                player.reset();
                break;
            case ExoPlayer.STATE_READY:
                // The controller is shown once the player reports it is ready.
                mediaController.show();
                break;
        }
    }

    @Override
    public void onError(Exception e) {
        Log.e(LOG_TAG, "ERROR", e);
        // Player-level errors reach the listener as GENERIC, with the cause only in the log.
        dispatchError(PlayerEvents.ERROR_TYPE.GENERIC);
    }

    // SurfaceHolder.Callback
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Surface events are forwarded only to a live player; with none, they are ignored.
        if (player != null) {
            player.setSurface(surfaceHolder.getSurface());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (player != null) {
            // The surface is detached from a live player while the holder is being destroyed.
            player.blockingClearSurface();
        }
    }

    /*
     *  Sounds and video sizing
     */
    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }

    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        // No session is running, so there is nothing to rebuild.
        if (player == null) {
            return;
        }
        boolean backgrounded = player.getBackgrounded();
        boolean playWhenReady = player.getPlayWhenReady();
        long position = player.getCurrentPosition();
        // The audio output changed, so the player is rebuilt. The play-when-ready and backgrounded
        // flags and the position are read before stop() because stop() releases the old player and
        // sets the field to null.
        stop();
        preparePlayer(playWhenReady);
        // These are applied after preparePlayer() because they must go to the new player instance.
        // preparePlayer() seeks to 0, so the position read above is sought again.
        player.seekTo(position);
        player.setBackgrounded(backgrounded);
    }

    // Internal errors

    @Override
    public void onLoadError(int sourceId, IOException e) {
        // Load failures reach the listener; the internal errors handled below are only logged.
        Log.e(LOG_TAG, "loadError", e);

        PlayerEvents.ERROR_TYPE type = PlayerEvents.ERROR_TYPE.GENERIC;

        // Socket timeouts and SSL exceptions are both reported as TIMEOUT.
        if(e instanceof SocketTimeoutException || e instanceof SSLException){
            type = PlayerEvents.ERROR_TYPE.TIMEOUT;
        }

        dispatchError(type);
    }

    @Override
    public void onRendererInitializationError(Exception e) {
        Log.e(LOG_TAG, "rendererInitError", e);
        e.printStackTrace();
    }

    @Override
    public void onDrmSessionManagerError(Exception e) {
        Log.e(LOG_TAG, "drmSessionManagerError", e);
    }

    @Override
    public void onDecoderInitializationError(
            MediaCodecTrackRenderer.DecoderInitializationException e) {
        Log.e(LOG_TAG, "decoderInitializationError", e);
    }

    @Override
    public void onAudioTrackInitializationError(AudioTrack.InitializationException e) {
        Log.e(LOG_TAG, "audioTrackInitializationError", e);
    }

    @Override
    public void onAudioTrackWriteError(AudioTrack.WriteException e) {
        Log.e(LOG_TAG, "audioTrackWriteError", e);
    }

    @Override
    public void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs,
                                     long elapsedSinceLastFeedMs) {
        Log.e(LOG_TAG, "audioTrackUnderrun [" + bufferSize + ", " + bufferSizeMs + ", "
                + elapsedSinceLastFeedMs + "]");
    }

    @Override
    public void onCryptoError(MediaCodec.CryptoException e) {
        Log.e(LOG_TAG, "cryptoError");
    }

    // Reports the playback position every ten seconds while a player exists
    private static class MessageHandler extends Handler {
        private final WeakReference<WUPAudioPlayer> mView;
        MessageHandler(WUPAudioPlayer view) {
            mView = new WeakReference<WUPAudioPlayer>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            // The reference clears once the view is collected. A missing view or player ends the
            // chain here, because nothing is posted again.
            WUPAudioPlayer view = mView.get();
            if (view == null || view.player == null) {
                return;
            }
            switch (msg.what)
            {
                case TRACK_TIMELINE: {
                    // The cast happens before the division, so the millisecond position is
                    // truncated to whole seconds; for example, 12,999 ms reports 12.
                    view.onSecondsReached((int) view.player.getCurrentPosition() / 1000);
                    // The report is posted again 10,000 ms later, so it repeats until stop()
                    // removes it or the player is gone.
                    sendMessageDelayed(obtainMessage(TRACK_TIMELINE), 10000);
                }
            }
        }

    };
}
