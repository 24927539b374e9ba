/*
 * Hosts video playback inside a FrameLayout: the view builds its own children (surface, shutter,
 * subtitles, spinner, error text) and a VideoController, then plays a URL through a Player whose
 * renderer builder is picked from the URL's file type. load() sets the URIs, stop() releases any
 * current player, and preparePlayer() builds, prepares and starts a new one, so those three calls
 * must run in that order. Player callbacks then drive the UI and are forwarded to an optional
 * PlayerEvents listener. While a player exists, a handler reports the position about every ten
 * seconds and fires the done-percentage event once per stream. A change in audio capabilities
 * rebuilds the player at the same position.
 */
package com.norsavio.online.ui.player;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.TimeRange;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.text.CaptionStyleCompat;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.SubtitleLayout;
import com.google.android.exoplayer.util.Util;
import com.norsavio.online.ui.player.util.DashRendererBuilder;
import com.norsavio.online.ui.player.util.ExtractorRendererBuilder;
import com.norsavio.online.ui.player.util.HlsRendererBuilder;
import com.norsavio.online.ui.player.util.SmoothStreamingRendererBuilder;
import com.norsavio.online.ui.player.util.SmoothStreamingTestMediaDrmCallback;
import com.norsavio.online.ui.player.util.WidevineTestMediaDrmCallback;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.SocketTimeoutException;
import java.util.List;

import javax.net.ssl.SSLException;

/**
 * The view acts as every listener it needs: preparePlayer registers it with each new Player for
 * state, info, internal errors and captions, and buildSurface adds it as the surface holder
 * callback.
 */
public class WUPVideoPlayer extends FrameLayout implements SurfaceHolder.Callback, Player.Listener,
        Player.CaptionListener, Player.InfoListener, Player.InternalErrorListener,
        AudioCapabilitiesReceiver.Listener {

    /**
     * Static, and holding the view only through a WeakReference, so a message waiting ten seconds
     * in the queue does not keep a detached view alive.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<WUPVideoPlayer> mView;

        MessageHandler(WUPVideoPlayer view) {
            mView = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {

            WUPVideoPlayer wupVideoPlayer = mView.get();
            // Once the view has been collected or stop() has nulled the player, the message is
            // dropped without being rescheduled, which ends the polling loop.
            if (wupVideoPlayer == null || wupVideoPlayer.player == null) {
                return;
            }

            switch (msg.what) {
                case TRACK_TIMELINE:
                    // The cast applies to the position before the division, so whole seconds are
                    // reported, for example 25,400 ms as 25.
                    wupVideoPlayer.onSecondsReached((int) wupVideoPlayer.player.getCurrentPosition() / 1000);
                    // Each tick queues the next one 10,000 ms later, so the loop runs until stop()
                    // removes pending TRACK_TIMELINE messages or the player becomes null.
                    sendMessageDelayed(obtainMessage(TRACK_TIMELINE), 10000L);
                    break;
            }
        }
    }

    private static final int TRACK_TIMELINE = 1;

    public static final String LOG_TAG = "WUPVideoPlayer";
    protected Context mContext;

    private int contentType;
    private Uri contentUri;
    private Uri subtitleUri;

    private TextView mUnvailableText;
    protected AspectRatioFrameLayout aspectRatioFrameLayout;
    private VideoController mediaController;
    protected SurfaceView surfaceView;
    protected Player player;
    protected ProgressBar progressBar;
    protected View shutterView;

    protected SubtitleLayout subtitleLayout;
    protected AudioCapabilitiesReceiver audioCapabilitiesReceiver;

    /**
     * Created when the view is constructed, so it runs on that thread's looper and the position
     * polling runs on the same thread.
     */
    protected final Handler mHandler = new MessageHandler(this);

    /**
     * True from the moment a Player is built until prepare() has run once, so a later
     * preparePlayer call on the same player only resets the surface and play state.
     */
    protected boolean playerNeedsPrepare;

    /**
     * While false, onMeasure forces the height to 0.56 of the width; while true, the parent's
     * measure is kept.
     */
    protected boolean isFullscreen = false;
    /**
     * Set by preparePlayer and cleared by stop(), so it reflects whether a player has been started
     * since the last release.
     */
    protected boolean mHasLoaded = false;

    protected PlayerEvents playerEventsListener;


    /**
     * Percentage of the duration at which onPlayerReachedDonePercentage fires; zero or negative
     * disables it, and mAdvised keeps it to once per load().
     */
    private int mAdviseWhenPercentage;
    private boolean mAdvised = false;

    /**
     * COOKIES FOR FETCH VIDEOS
     */
    private static final CookieManager defaultCookieManager;
    static {
        // A single process-wide cookie store that keeps only cookies set by the server that sent
        // them; buildComponent installs it as the default handler for the requests that fetch the
        // stream.
        defaultCookieManager = new CookieManager();
        defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }


    /**
     * Callbacks out of this view: reached time on each poll tick and on stop, fullscreen from the
     * controller, complete on STATE_ENDED, and errors for a null URL, playback errors and load
     * errors.
     */
    public interface PlayerEvents {
        void onPlayerReachedTime(int pSeconds);

        void onPlayerFullscreen(boolean fullscreen);

        void onPlayerComplete();

        void onPlayerError(ERROR_TYPE errType);

        void onPlayerReachedDonePercentage();

        /**
         * onLoadError chooses TIMEOUT for socket timeouts and SSL failures; every other error path
         * reports GENERIC.
         */
        public static enum ERROR_TYPE {
            TIMEOUT,
            GENERIC
        }

    }

    /**
     * Each constructor ends in buildComponent, so the child views and controller exist however the
     * view is created, whether from code or from a layout.
     */
    public WUPVideoPlayer(final Context context) {
        super(context);
        buildComponent(context);
    }

    public WUPVideoPlayer(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        buildComponent(context);
    }

    public WUPVideoPlayer(final Context context, final AttributeSet attributeSet, final int defaultStyle) {
        super(context, attributeSet, defaultStyle);
        buildComponent(context);
    }

    /**
     * Only stores the flag; the new sizing applies on the next measure pass, which this method
     * does not request.
     */
    public void setFullscreen(boolean pFullscreen) {
        this.isFullscreen = pFullscreen;
    }

    /**
     * Starts at position 0 with no subtitles and plays as soon as it is ready.
     */
    public void play(String url) {
        load(url, true, 0L);
    }

    public void load(String url, boolean pAutoStart, long startTime) {
        load(url, pAutoStart, null, startTime);
    }

    /**
     * A null URL reports GENERIC and returns before stop(), leaving any current player running.
     * The content type comes only from the URL's last path segment, because the extension passed
     * is empty.
     */
    public void load(String url, boolean pAutoStart, String urlSubtitle, Long startTime) {

        if (url != null) {
            contentUri = Uri.parse(url);
            contentType = inferContentType(contentUri, "");
        } else {
            dispatchError(PlayerEvents.ERROR_TYPE.GENERIC);
            return;
        }

        // A new stream has only its own subtitles and its own done percentage to reach.
        subtitleUri = (urlSubtitle != null) ? Uri.parse(urlSubtitle) : null;
        mAdvised = false;

        // preparePlayer builds a new Player only when none exists, so without this stop() the old
        // player and its old URI would keep running.
        stop();
        preparePlayer(pAutoStart, startTime);
    }


    /**
     * Does nothing when no player exists. Otherwise it halts polling, reports a final position,
     * unregisters the audio receiver and releases the player, leaving player null so the next
     * preparePlayer builds a fresh one.
     */
    public void stop() {
        if (player != null) {
            if (mHandler != null) {
                mHandler.removeMessages(TRACK_TIMELINE);
                // Sends one last position between the ten-second ticks; this can also fire the
                // done-percentage event if the threshold was passed since the last tick.
                onSecondsReached((int) (player.getCurrentPosition() / 1000L));
            }
            if (audioCapabilitiesReceiver != null) {
                audioCapabilitiesReceiver.unregister();
                // Cleared so the next preparePlayer registers a new receiver bound to the new
                // player.
                audioCapabilitiesReceiver = null;
            }
            player.release();
            mHasLoaded = false;
            // A null player is the stopped state that the handler, the surface callbacks and
            // onAudioCapabilitiesChanged check before touching it.
            player = null;
        }
    }


    public long getCurrentPosition() {
        // Milliseconds, or 0 while no player exists.
        return player != null ? player.getCurrentPosition() : 0L;
    }


    public boolean hasLoadedVideo() {
        return mHasLoaded;
    }

    /**
     * Player build
     */

    public void preparePlayer(boolean playWhenReady, Long startTime) {
        // A new Player is built from the contentType, contentUri and subtitleUri set by load(), so
        // load() must run first; getRendererBuilder throws for an unsupported type.
        if (player == null) {
            if (audioCapabilitiesReceiver == null) {
                audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(mContext, this);
                audioCapabilitiesReceiver.register();
            }

            player = new Player(getRendererBuilder());

            //Listeners
            player.addListener(this);
            player.setInfoListener(this);
            player.setInternalErrorListener(this);
            player.setCaptionListener(this);

            //Init stuf
            player.seekTo(startTime);
            // The seek to startTime (in ms) is set before prepare() below, so playback begins at
            // that position instead of at 0.
            playerNeedsPrepare = true;

            //Init Controller
            mediaController.setMediaPlayer(player.getPlayerControl());
            // The controller is pointed at the new player's control on every rebuild, since the
            // previous player was released.
            mediaController.setEnabled(true);
        }

        // Runs prepare() once per Player; later calls skip it.
        if (playerNeedsPrepare) {
            player.prepare();
            playerNeedsPrepare = false;
        }

        mHasLoaded = true;

        // Handed over on every call; if the surface does not exist yet, surfaceCreated attaches it
        // once it does.
        player.setSurface(surfaceView.getHolder().getSurface());
        player.setPlayWhenReady(playWhenReady);

        // The first tick runs right away, then every ten seconds from MessageHandler.
        this.mHandler.sendEmptyMessage(TRACK_TIMELINE);
    }


    /**
     * SmoothStreaming and DASH builders get DRM callbacks, HLS gets the subtitle URL or null, and
     * any other file type goes through the extractor builder with the raw URI. An unknown type
     * throws IllegalStateException out of preparePlayer and load.
     */
    private Player.RendererBuilder getRendererBuilder() {

        // The user agent string sent with media requests is built from the context and this fixed
        // application name.
        String userAgent = Util.getUserAgent(mContext, "ExoPlayerDemo");
        switch (contentType) {
            case Util.TYPE_SS:
                return new SmoothStreamingRendererBuilder(mContext, userAgent, contentUri.toString(),
                        new SmoothStreamingTestMediaDrmCallback());
            case Util.TYPE_DASH:
                return new DashRendererBuilder(mContext, userAgent, contentUri.toString(),
                        new WidevineTestMediaDrmCallback("teste", ""));
            case Util.TYPE_HLS:
                return new HlsRendererBuilder(mContext, userAgent, contentUri.toString(), (subtitleUri != null) ? subtitleUri.toString() : null);
            case Util.TYPE_OTHER:
                return new ExtractorRendererBuilder(mContext, userAgent, contentUri);
            default:
                throw new IllegalStateException("Unsupported type: " + contentType);
        }
    }

    /**
     * A non-empty extension wins and is given a leading dot; otherwise the URI's last path segment
     * is used, so ".../live/master.m3u8" gives "master.m3u8", which Util maps to TYPE_HLS.
     */
    private static int inferContentType(Uri uri, String fileExtension) {
        String lastPathSegment = !TextUtils.isEmpty(fileExtension) ? "." + fileExtension
                : uri.getLastPathSegment();
        return Util.inferContentType(lastPathSegment);
    }

    /*
     * BUILD FRAMEWORKS
     */
    protected void buildComponent(Context pContext) {

        // ViewGroups skip their own drawing by default; this turns drawing back on for this view.
        setWillNotDraw(false);

        // Compared by identity, so the shared manager is installed once per process and later
        // instances leave the default alone.
        if (CookieHandler.getDefault() != defaultCookieManager) {
            CookieHandler.setDefault(defaultCookieManager);
        }

        mContext = pContext;

        setKeepScreenOn(true);

        //Build views
        setBackgroundColor(Color.BLACK);

        // Order matters: the surface and shutter must exist before buildContainer adds them, and
        // the spinner and error text are added after the container so the FrameLayout draws them
        // above the video.
        buildSurface();
        buildShutter();
        buildContainer();
        buildProgress();
        buildUnvailable();

        // Anchored to this view; only its fullscreen toggle is forwarded, while resume and pause
        // are ignored.
        mediaController = new VideoController(mContext);
        mediaController.setAnchorView(this);

        mediaController.setOnControllerListener(new VideoController.ControllerEvents() {
            @Override
            public void onResume() {

            }

            @Override
            public void onPause() {

            }

            @Override
            public void onFullscreen(boolean fullscreen) {
                if (playerEventsListener != null) {
                    playerEventsListener.onPlayerFullscreen(fullscreen);
                }
            }
        });

        // Returns true to consume every touch; the controller appears only while the spinner is
        // hidden, that is, outside preparing and buffering.
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (progressBar.getVisibility() == View.GONE) {
                    mediaController.show();
                }

                return true;
            }
        });

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first measure supplies the width; outside fullscreen the view is measured again with
        // an exact height, for example 1080 wide gives (int) 604.8 = 604 high.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (!isFullscreen) {
            int width = getMeasuredWidth();
            int height = (int) (width * 0.56f);
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }

    }

    protected void buildSurface() {

        // Full width and centered, inside the aspect-ratio container that sizes it to the video.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        surfaceView = new SurfaceView(mContext);
        surfaceView.setLayoutParams(params);
        surfaceView.getHolder().addCallback(this);
    }

    protected void buildUnvailable() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        // Hidden until onError shows it; STATE_READY hides it again.
        mUnvailableText = new TextView(mContext);
        mUnvailableText.setLayoutParams(params);
        mUnvailableText.setText("Não foi possível carregar o vídeo.");
        mUnvailableText.setVisibility(View.GONE);
        mUnvailableText.setTextColor(Color.WHITE);

        addView(mUnvailableText);
    }

    protected void buildShutter() {
        // A black cover added above the surface in the container, hiding it until
        // onVideoSizeChanged reports the first video size.
        shutterView = new View(mContext);
        shutterView.setLayoutParams(new LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        shutterView.setBackgroundColor(Color.BLACK);
    }

    protected void buildContainer() {

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        // The container sizes its children to the ratio set in onVideoSizeChanged; the subtitle
        // layout is added last so cues are drawn over the video and the shutter.
        aspectRatioFrameLayout = new AspectRatioFrameLayout(mContext);
        aspectRatioFrameLayout.setLayoutParams(params);
        aspectRatioFrameLayout.addView(surfaceView);
        aspectRatioFrameLayout.addView(shutterView);

        //Subtitulos
        subtitleLayout = new SubtitleLayout(mContext);
        subtitleLayout.setLayoutParams(params);
        subtitleLayout.setStyle(CaptionStyleCompat.DEFAULT);
        aspectRatioFrameLayout.addView(subtitleLayout);

        addView(aspectRatioFrameLayout);
    }



    protected void buildProgress() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        // Indeterminate and hidden; STATE_PREPARING and STATE_BUFFERING show it, IDLE and READY
        // hide it.
        progressBar = new ProgressBar(mContext);
        progressBar.setIndeterminate(true);
        progressBar.setKeepScreenOn(true);
        progressBar.setLayoutParams(params);
        progressBar.setVisibility(View.GONE);

        addView(progressBar);
    }

    public void setOnPlayerEventsListener(PlayerEvents playerEventsListener) {
        this.playerEventsListener = playerEventsListener;
    }

    /**
     * A percentage of the duration, for example 90; zero disables the done event.
     */
    public void setAdviseWhenPercentage(int mAdviseWhenPercentage) {
        this.mAdviseWhenPercentage = mAdviseWhenPercentage;
    }


    /**
     * Called by the polling handler and by stop(). Without a listener nothing runs, not even the
     * done check. The threshold is percentage × duration / 100: 90% of 600,000 ms gives 540,000,
     * so a position of 541,000 fires the event and sets mAdvised. Non-positive durations skip the
     * check.
     */
    public void onSecondsReached(int seconds) {

        if (playerEventsListener != null) {

            playerEventsListener.onPlayerReachedTime(seconds);

            if (mAdviseWhenPercentage > 0 && !mAdvised) {

                if (player.getDuration() > 0) {
                    long percentagePosition = mAdviseWhenPercentage * player.getDuration() / 100;
                    if (player.getCurrentPosition() >= percentagePosition) {
                        mAdvised = true;
                        playerEventsListener.onPlayerReachedDonePercentage();
                    }
                }
            }
        }
    }


    private void dispatchError(PlayerEvents.ERROR_TYPE errorType) {
        if (playerEventsListener != null) {
            playerEventsListener.onPlayerError(errorType);
        }
    }


    // Player Listener
    @Override
    public void onCues(List<Cue> cues) {
        // Cues from the text renderer go straight to the subtitle layout.
        subtitleLayout.setCues(cues);
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {

        // Maps each playback state to the spinner and controller, and reports completion to the
        // listener.
        switch (playbackState) {
            case ExoPlayer.STATE_IDLE:
                progressBar.setVisibility(View.GONE);
                mediaController.showMainPauseButton();
                break;

            case ExoPlayer.STATE_BUFFERING:
                progressBar.setVisibility(VISIBLE);
                mediaController.hideMainPauseButton();
                break;

            case ExoPlayer.STATE_ENDED:
                if (playerEventsListener != null) {
                    playerEventsListener.onPlayerComplete();
                }
                mediaController.showMainPauseButton();
                // After completion the controller shows its play button and reset() is called on
                // the player, which stays in place rather than being released.
                player.reset();
                break;

            case ExoPlayer.STATE_PREPARING:
                progressBar.setVisibility(View.VISIBLE);
                mediaController.hideMainPauseButton();
                break;

            case ExoPlayer.STATE_READY:
                // Guarded because the callback may arrive while player is null.
                if (player != null) {
                    mUnvailableText.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);

                    //Change language
                    player.setSelectedTrack(Player.TYPE_TEXT, 0);

                    mediaController.enable();
                    mediaController.showMainPauseButton();
                    mediaController.show();
                }
                break;
        }

    }

    @Override
    public void onError(Exception e) {

        Log.e(LOG_TAG, "ERROR", e);

        mediaController.disable();
        mUnvailableText.setVisibility(View.VISIBLE);

        dispatchError(PlayerEvents.ERROR_TYPE.GENERIC);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // The first size report means a frame is coming, so the black shutter is removed.
        shutterView.setVisibility(View.GONE);
        // Display ratio is width × pixel ratio ÷ height: 1920×1080 at 1.0 gives 1.78, and
        // anamorphic 1440×1080 at 1.333 also gives 1.78. A zero height falls back to 1.
        float aspectRatio = height == 0 ? 1 : (width * pixelWidthHeightRatio) / height;
        aspectRatioFrameLayout.setAspectRatio(aspectRatio);
    }

    @Override
    // SurfaceHolder.Callback
    public void surfaceCreated(SurfaceHolder holder) {
        // Covers a surface created after preparePlayer already ran.
        if (player != null) {
            player.setSurface(holder.getSurface());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Do nothing.
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            // Clears the player's surface before returning, because the holder's surface must not
            // be used once this callback has returned.
            player.blockingClearSurface();
        }
    }

    // AudioCapabilitiesReceiver.Listener
    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {

        // With no player there is nothing to rebuild.
        if (player == null) {
            return;
        }

        // The backgrounded and play states and the position are read before stop(), because stop()
        // nulls the player. The rebuild goes on from where playback was.
        boolean backgrounded = player.getBackgrounded();
        boolean playWhenReady = player.getPlayWhenReady();
        long position = player.getCurrentPosition();

        // The rebuild reuses the saved play state and position, then restores the backgrounded
        // flag on the new player, which preparePlayer does not set.
        stop();
        preparePlayer(playWhenReady, position);
        player.setBackgrounded(backgrounded);
    }

    // Player.InfoListener implementation

    @Override
    public void onLoadStarted(int sourceId, long length, int type, int trigger, Format format, long mediaStartTimeMs,
                              long mediaEndTimeMs) {
        // Do nothing.
    }

    @Override
    public void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, Format format,
                                long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs) {
        // Do nothing.
    }

    @Override
    public void onLoadError(int sourceId, IOException e) {
        // Only logs and notifies the listener; unlike onError, it neither shows the error text nor
        // disables the controller.
        Log.e(LOG_TAG, "loadError", e);
        PlayerEvents.ERROR_TYPE errType = PlayerEvents.ERROR_TYPE.GENERIC;

        // Socket timeouts and SSL failures both count as TIMEOUT; any other IOException is
        // reported as GENERIC.
        if (e instanceof SocketTimeoutException || e instanceof SSLException) {
            errType = PlayerEvents.ERROR_TYPE.TIMEOUT;
        }

        dispatchError(errType);
    }

    @Override
    public void onVideoFormatEnabled(Format format, int trigger, long mediaTimeMs) {
        // Do nothing.
    }

    @Override
    public void onAudioFormatEnabled(Format format, int trigger, long mediaTimeMs) {
        // Do nothing.
    }

    @Override
    public void onDroppedFrames(int count, long elapsed) {
        // Do nothing.
    }

    @Override
    public void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate) {
        // Do nothing.
    }

    @Override
    public void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs) {
        // Do nothing.
    }

    @Override
    public void onAvailableRangeChanged(int sourceId, TimeRange availableRange) {
        // Do nothing.
    }

    @Override
    public void onRendererInitializationError(Exception e) {
        // Renderer initialization failures are logged twice but not reported to the listener.
        Log.e(LOG_TAG, "rendererInitError", e);
        e.printStackTrace();
    }

    @Override
    public void onDrmSessionManagerError(Exception e) {
        Log.e(LOG_TAG, "drmSessionManagerError", e);
    }

    @Override
    public void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e) {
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
    public void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
        // Logged at error level with the buffer size in bytes, the buffer size in ms and the ms
        // since the last feed.
        Log.e(LOG_TAG, "audioTrackUnderrun [" + bufferSize + ", " + bufferSizeMs + ", " + elapsedSinceLastFeedMs + "]");
    }

    @Override
    public void onCryptoError(MediaCodec.CryptoException e) {
        // Logs only the tag and message, without the exception.
        Log.e(LOG_TAG, "cryptoError");
    }

}
