/*
 * Polls a MediaPlayerControl to show playback state, and drives the player back from the button
 * and the seek bar. setAnchorView places the bar, setMediaPlayer supplies the player, and show()
 * starts progressUpdater, which re-posts itself only while audio plays and the bar is on screen.
 * togglePause and seek drags act on the player first and then refresh, so the icon and time text
 * follow the player instead of being flipped directly. Until a player is set, every control does
 * nothing.
 */
package com.norsavio.online.ui.player;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Media-controller bar for WUPAudioPlayer: a play/pause button, the position (and duration when
 * known) and a seek bar. It is added to the bottom of its anchor view and stays hidden until
 * show(); once shown it stays.
 */
public class AudioController extends LinearLayout {

    /**
     * Tells the owner about pauses and resumes made with this bar's button; seeking reports
     * nothing through it.
     */
    public interface ControllerEvents {
        void onPause();

        void onResume();
    }

    private static final long PROGRESS_UPDATE_MS = 1000L;
    /**
     * Seek-bar resolution as a fraction of the duration: progress 250 on a 60000 ms track means
     * 15000 ms.
     */
    private static final int SEEK_BAR_MAX = 1000;

    protected MediaController.MediaPlayerControl player;
    protected ControllerEvents controllerListener;

    protected ImageButton pauseButton;
    protected TextView timeText;
    protected SeekBar seekBar;

    /**
     * Refreshes the bar, and again every second while something plays and the bar can be seen.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // The loop ends once playback stops or the bar is hidden or detached. Only show()
            // starts it again, and togglePause calls show().
            if (player != null && player.isPlaying() && isShown()) {
                postDelayed(this, PROGRESS_UPDATE_MS);
            }
        }
    };

    public AudioController(Context context) {
        super(context);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xCC000000);
        setVisibility(View.GONE);

        pauseButton = new ImageButton(context);
        pauseButton.setBackgroundColor(Color.TRANSPARENT);
        pauseButton.setImageResource(android.R.drawable.ic_media_play);
        pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePause();
            }
        });
        addView(pauseButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        timeText = new TextView(context);
        timeText.setTextColor(Color.WHITE);
        addView(timeText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // A fixed width, because the audio player is only as wide as its content.
        seekBar = new SeekBar(context);
        seekBar.setMax(SEEK_BAR_MAX);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Seeking needs a known duration; the bar maps 0..SEEK_BAR_MAX onto it.
                if (fromUser && player != null && player.getDuration() > 0) {
                    // Casting to long before multiplying avoids int overflow: 3600000 ms times
                    // 1000 is 3.6e9.
                    player.seekTo((int) ((long) player.getDuration() * progress / SEEK_BAR_MAX));
                    updateProgress();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Do nothing.
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Do nothing.
            }
        });
        addView(seekBar, new LayoutParams(dp(200), LayoutParams.WRAP_CONTENT));
    }

    /**
     * The anchor must be a ViewGroup or the cast throws. A second call also throws, because the
     * bar already has a parent.
     */
    public void setAnchorView(View view) {
        ((ViewGroup) view).addView(this, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setOnControllerListener(ControllerEvents controllerListener) {
        this.controllerListener = controllerListener;
    }

    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        this.player = player;
        // Refreshes at once so the icon and time match the new player before show(), but does not
        // start the polling loop.
        updateProgress();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        pauseButton.setEnabled(enabled);
        seekBar.setEnabled(enabled);
    }

    public void show() {
        setVisibility(View.VISIBLE);
        // Removing the pending callback first keeps a single loop, so repeated show() calls don't
        // stack extra updates.
        removeCallbacks(progressUpdater);
        progressUpdater.run();
    }

    protected void togglePause() {
        if (player == null) {
            return;
        }

        if (player.isPlaying()) {
            player.pause();
            if (controllerListener != null) {
                controllerListener.onPause();
            }
        } else {
            player.start();
            if (controllerListener != null) {
                controllerListener.onResume();
            }
        }

        // After a start this restarts the loop; after a pause it runs one update that flips the
        // icon, and the loop then ends.
        show();
    }

    protected void updateProgress() {
        if (player == null) {
            return;
        }

        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        if (duration > 0) {
            seekBar.setProgress((int) ((long) position * SEEK_BAR_MAX / duration));
            timeText.setText(stringForTime(position) + " / " + stringForTime(duration));
        } else {
            // With a duration of 0 or less, the bar stays at 0 and only the elapsed time is shown.
            seekBar.setProgress(0);
            timeText.setText(stringForTime(position));
        }

        pauseButton.setImageResource(player.isPlaying() ? android.R.drawable.ic_media_pause
                : android.R.drawable.ic_media_play);
    }

    // For example, 65432 ms gives "1:05" and 3723000 ms gives "1:02:03".
    protected static String stringForTime(int timeMs) {
        // Integer division drops the milliseconds, so 999 ms shows as 0:00.
        int totalSeconds = timeMs / 1000;
        int hours = totalSeconds / 3600;
        int minutes = totalSeconds / 60 % 60;
        int seconds = totalSeconds % 60;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    protected int dp(int value) {
        // Truncates rather than rounds; 200 at density 1.5 gives 300 px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

}
