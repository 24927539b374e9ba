/*
 * Draws video controls over the player as an overlay that starts hidden: a centred play/pause
 * button, and an AudioController bar with a fullscreen button added to its row. A click on the
 * centre button goes to the bar. The bar's pause and resume callbacks are passed on to the owner's
 * ControllerEvents, and then show() is called. show() makes the overlay visible and restarts one
 * pending hide, and that hide takes effect only if the player is playing when it runs.
 * setMediaPlayer should be called before show(), because both the icon and the auto-hide read that
 * player.
 */
package com.norsavio.online.ui.player;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;

/**
 * Media controls laid over WUPVideoPlayer: a large play/pause button in the middle and, at the
 * bottom, an AudioController bar with a fullscreen toggle. show() makes them visible; while the
 * video plays they hide again three seconds after the last show().
 */
public class VideoController extends FrameLayout {

    /**
     * Callbacks to the owner. onPause and onResume are passed on from the bar. onFullscreen
     * receives the state after the toggle.
     */
    public interface ControllerEvents {
        void onResume();

        void onPause();

        void onFullscreen(boolean fullscreen);
    }

    /**
     * The delay is counted from the latest show(), because each show() cancels the earlier pending
     * hide.
     */
    private static final long HIDE_TIMEOUT_MS = 3000L;

    /**
     * Stays null until setMediaPlayer is called. While it is null, the hider never hides the
     * overlay and the centre button shows the play icon.
     */
    protected MediaController.MediaPlayerControl player;
    protected ControllerEvents controllerListener;

    protected AudioController bar;
    protected ImageButton mainPauseButton;
    protected Button fullscreenButton;

    /**
     * Starts false and flips on each click of the fullscreen button, so the first click reports
     * true.
     */
    protected boolean fullscreen = false;

    /**
     * Reads the playing state when it runs, not when it was posted. A video paused during the
     * delay therefore keeps its controls up.
     */
    private final Runnable hider = new Runnable() {
        @Override
        public void run() {
            // A paused video keeps its controls.
            if (player != null && player.isPlaying()) {
                setVisibility(View.GONE);
            }
        }
    };

    public VideoController(Context context) {
        super(context);

        // Hidden until the first show().
        setVisibility(View.GONE);

        bar = new AudioController(context);
        // Across the whole video: the seek bar takes the width left by the buttons and time.
        bar.seekBar.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        // Each callback tells the owner first and then calls show(), so the controls stay up for
        // another timeout after the user acts.
        bar.setOnControllerListener(new AudioController.ControllerEvents() {
            @Override
            public void onPause() {
                if (controllerListener != null) {
                    controllerListener.onPause();
                }
                show();
            }

            @Override
            public void onResume() {
                if (controllerListener != null) {
                    controllerListener.onResume();
                }
                show();
            }
        });
        bar.setAnchorView(this);

        fullscreenButton = new Button(context);
        fullscreenButton.setText("Tela cheia");
        fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips before the label and the listener read it, so both see the new
                // state. Starting from false, the label changes to the exit text and
                // onFullscreen(true) is called.
                fullscreen = !fullscreen;
                fullscreenButton.setText(fullscreen ? "Sair da tela cheia" : "Tela cheia");
                if (controllerListener != null) {
                    controllerListener.onFullscreen(fullscreen);
                }
                show();
            }
        });
        // Added after the bar's existing children, so it is the last item in the row.
        bar.addView(fullscreenButton, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        mainPauseButton = new ImageButton(context);
        // An ARGB colour with alpha 0x99, a partly transparent black behind the icon.
        mainPauseButton.setBackgroundColor(0x99000000);
        mainPauseButton.setImageResource(android.R.drawable.ic_media_play);
        mainPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The play/pause action goes through the bar. This button's icon is refreshed only
                // by the next show(), showMainPauseButton() or updateMainPauseButton().
                bar.togglePause();
            }
        });
        // A 64 dp square centred in the overlay. The bar converts dp to pixels.
        addView(mainPauseButton, new LayoutParams(bar.dp(64), bar.dp(64), Gravity.CENTER));
    }

    /**
     * The anchor is cast to ViewGroup, so an anchor that is not a ViewGroup throws
     * ClassCastException. The overlay fills the anchor.
     */
    public void setAnchorView(View view) {
        ((ViewGroup) view).addView(this, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void setOnControllerListener(ControllerEvents controllerListener) {
        this.controllerListener = controllerListener;
    }

    /**
     * The bar is given the same player, so the bar and this overlay read one playback state.
     */
    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        this.player = player;
        bar.setMediaPlayer(player);
    }

    /**
     * Enables or disables playing and seeking; the fullscreen toggle always works.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        bar.setEnabled(enabled);
        // The centre button follows the enabled state. The fullscreen button is not changed here.
        mainPauseButton.setEnabled(enabled);
    }

    public void enable() {
        setEnabled(true);
    }

    public void disable() {
        setEnabled(false);
    }

    public void show() {
        // The steps run in this order: make the overlay visible, show the bar, then set the icon
        // from the current playing state.
        setVisibility(View.VISIBLE);
        bar.show();
        updateMainPauseButton();

        // Removing the pending hide keeps only one hide queued. For example, show() at 0 s and
        // again at 2 s hides the overlay at 5 s, not at 3 s.
        removeCallbacks(hider);
        postDelayed(hider, HIDE_TIMEOUT_MS);
    }

    public void showMainPauseButton() {
        // The icon is refreshed before the button is shown, so it never appears with an outdated
        // icon.
        updateMainPauseButton();
        mainPauseButton.setVisibility(View.VISIBLE);
    }

    /**
     * Hidden while the video loads, when the player's progress spinner takes the middle.
     */
    public void hideMainPauseButton() {
        mainPauseButton.setVisibility(View.GONE);
    }

    protected void updateMainPauseButton() {
        // The icon matches the playing state at the moment of the call: pause while playing,
        // otherwise play.
        mainPauseButton.setImageResource(player != null && player.isPlaying()
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

}
