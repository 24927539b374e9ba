/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer, not served by any registry).
 * The playback engine: prepares its track renderers on a loading thread (they fetch what they need
 * from the media to know its duration), then runs a clock on the main looper. No video or audio is
 * decoded or output; the position advances with android.os.SystemClock.uptimeMillis() while the
 * player is READY and playWhenReady is set, and the player ends when the position reaches the
 * duration. State changes and errors are posted to the listeners on the main looper.
 */
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ExoPlayer {

    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;

    /** A duration (or event time) that is not known. */
    public static final long UNKNOWN_TIME = -1;

    public interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(ExoPlaybackException error);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };

    private TrackRenderer[] renderers = new TrackRenderer[0];
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs = UNKNOWN_TIME;
    // The position at clockStartMs; while the clock runs the position grows with the uptime.
    private long positionMs;
    private long clockStartMs;
    private volatile boolean released;

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * Prepares the renderers (null entries are skipped) on a loading thread. The duration is the
     * longest one the renderers know. The first load error stops the preparation: the player goes
     * back to IDLE and reports the error with the index of the renderer that failed.
     */
    public void prepare(final TrackRenderer... renderers) {
        this.renderers = renderers;
        setState(STATE_PREPARING);
        new Thread("ExoPlayer:Loader") {
            @Override
            public void run() {
                long duration = UNKNOWN_TIME;
                for (int i = 0; i < renderers.length; i++) {
                    if (renderers[i] == null) {
                        continue;
                    }
                    try {
                        duration = Math.max(duration, renderers[i].prepare());
                    } catch (IOException e) {
                        final ExoPlaybackException error = new ExoPlaybackException(i, e);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onPrepareError(error);
                            }
                        });
                        return;
                    }
                }
                final long preparedDuration = duration;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPrepared(preparedDuration);
                    }
                });
            }
        }.start();
    }

    private void onPrepared(long duration) {
        if (released) {
            return;
        }
        durationMs = duration;
        if (durationMs != UNKNOWN_TIME && positionMs > durationMs) {
            positionMs = durationMs;
        }
        setState(STATE_READY);
        update();
    }

    private void onPrepareError(final ExoPlaybackException error) {
        if (released) {
            return;
        }
        setState(STATE_IDLE);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    listener.onPlayerError(error);
                }
            }
        });
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            holdPosition();
            this.playWhenReady = playWhenReady;
            notifyState();
            update();
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /**
     * Moves the position, within 0 and the duration when it is known. A seek back from the end
     * makes the player READY again.
     */
    public void seekTo(long positionMs) {
        positionMs = Math.max(0, positionMs);
        if (durationMs != UNKNOWN_TIME) {
            positionMs = Math.min(positionMs, durationMs);
        }
        this.positionMs = positionMs;
        clockStartMs = SystemClock.uptimeMillis();
        if (state == STATE_ENDED && (durationMs == UNKNOWN_TIME || positionMs < durationMs)) {
            setState(STATE_READY);
        }
        update();
    }

    public long getCurrentPosition() {
        if (state != STATE_READY || !playWhenReady) {
            return positionMs;
        }
        long position = positionMs + SystemClock.uptimeMillis() - clockStartMs;
        return durationMs == UNKNOWN_TIME ? position : Math.min(position, durationMs);
    }

    /** The duration in milliseconds, or UNKNOWN_TIME before preparation or when the media has none. */
    public long getDuration() {
        return durationMs;
    }

    public int getPlaybackState() {
        return state;
    }

    /** Stops the clock and drops every pending message; the player can't be used afterwards. */
    public void release() {
        released = true;
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
    }

    private void holdPosition() {
        positionMs = getCurrentPosition();
        clockStartMs = SystemClock.uptimeMillis();
    }

    private void setState(int state) {
        if (this.state != state) {
            holdPosition();
            this.state = state;
            notifyState();
        }
    }

    private void notifyState() {
        final boolean playWhenReady = this.playWhenReady;
        final int state = this.state;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    listener.onPlayerStateChanged(playWhenReady, state);
                }
            }
        });
    }

    /**
     * Renders the current position and, while playing, schedules the next update at the next
     * renderer event or at the end of the media, where the player ends.
     */
    private void update() {
        handler.removeCallbacks(updateRunnable);
        if (state != STATE_READY) {
            return;
        }
        long position = getCurrentPosition();
        for (TrackRenderer renderer : renderers) {
            if (renderer != null) {
                renderer.render(position);
            }
        }
        if (!playWhenReady) {
            return;
        }
        if (durationMs != UNKNOWN_TIME && position >= durationMs) {
            setState(STATE_ENDED);
            return;
        }
        long next = durationMs;
        for (TrackRenderer renderer : renderers) {
            long eventTime = renderer != null ? renderer.getNextEventTime(position) : UNKNOWN_TIME;
            if (eventTime != UNKNOWN_TIME && (next == UNKNOWN_TIME || eventTime < next)) {
                next = eventTime;
            }
        }
        if (next != UNKNOWN_TIME) {
            handler.postDelayed(updateRunnable, next - position);
        }
    }

}
