/*
 * Plays a lesson item's video, shows its topic labels in a grid, and keeps a continue button
 * disabled until the item counts as done. onResume loads the video once, starting from the
 * position saved for its video id through PlayerVideo. onPause and onStop read the position back,
 * save it and stop the player. Player callbacks drive the rest: the done threshold starts
 * FinishItemService and enables continue, and fullscreen toggles request an orientation whose
 * configuration change then hides or restores the surrounding views. Continue opens the next item
 * in the sequence, and only when the network is available.
 */
package com.norsavio.online;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norsavio.online.adapters.VideoYouWillLearnAdapter;
import com.norsavio.online.base.BaseLessonActivity;
import com.norsavio.online.fragments.EvaluateVideoDialogFragment;
import com.norsavio.online.fragments.LessonHeaderVideoFragment;
import com.norsavio.online.models.PlayerVideo;
import com.norsavio.online.services.FinishItemService;
import com.norsavio.online.ui.player.WUPVideoPlayer;
import com.norsavio.online.util.RestUtil;

import java.util.Arrays;
import java.util.List;

public class LessonVideoActivity extends BaseLessonActivity implements View.OnClickListener, WUPVideoPlayer.PlayerEvents {
    private static final String TAG = "LessonVideoActivity";
    /**
     * Percentage handed to the player in onCreate; onPlayerReachedDonePercentage is the callback
     * tied to this threshold.
     */
    private static final int DONE_WHEN_REACH_PERC = 80;

    private long  currentPosition = 0;
    /**
     * Stays empty until onResume loads a video, and onPause/onStop skip saving while it is empty,
     * so a position is only ever stored under a real video id.
     */
    private String videoId        = "";

    @BindView(com.norsavio.online.release.R.id.player) WUPVideoPlayer playerView;
    @BindView(R.id.continueButton) Button         continueButton;
    @BindView(R.id.content)        View           content;
    @BindView(R.id.header)         View           header;
    @BindView(R.id.gridView)       GridView       gridView;

    LessonHeaderVideoFragment headerFrag;

    VideoYouWillLearnAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_video);
        ButterKnife.bind(this);

        headerFrag = (LessonHeaderVideoFragment) getSupportFragmentManager().findFragmentById(R.id.header);

        applyToolbarHeight(findViewById(R.id.header), -1);

        // Arrays.asList wraps the label array in a fixed-size list; the raw List type is passed to
        // the adapter unchanged.
        List topics = Arrays.asList(mItem.getObject().topicsLabels()) ;
        mAdapter = new VideoYouWillLearnAdapter(this, topics);

        gridView.setAdapter(mAdapter);
        gridView.invalidate();

        playerView.setOnPlayerEventsListener(this);
        playerView.setAdviseWhenPercentage(DONE_WHEN_REACH_PERC);

        continueButton.setOnClickListener(this);
        // Starts enabled only for an item already complete; otherwise it waits for
        // onPlayerReachedDonePercentage to enable it.
        continueButton.setEnabled(mItem.isComplete());
    }

    @Override
    public void onResume() {
        super.onResume();

            // The fragment is looked up again on every resume, so the title goes to the instance
            // currently attached rather than the one found in onCreate.
            headerFrag = (LessonHeaderVideoFragment) getSupportFragmentManager().findFragmentById(R.id.header);
            headerFrag.setText(getTitleByItem(mItem));


        // Loads only when the player holds no video yet, so later resumes keep the current video
        // and position instead of reloading it.
        if (!playerView.hasLoadedVideo()) {
            String videoUrl = mItem.getObject().getVideo_url();
            String subUrl = mItem.getObject().getTexttrack_url();

            videoId = mItem.getObject().getVimeo_id();
            // Reads the position last stored for this video id, so playback resumes where onPause
            // or onStop left it.
            currentPosition = PlayerVideo.getPositionById(realm, videoId);

            playerView.load(videoUrl, false, subUrl, currentPosition);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (playerView != null) {
            playerView.stop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (playerView != null) {
            // The position is read before stop() so that the value saved is where playback
            // actually was.
            currentPosition = playerView.getCurrentPosition();

            if (videoId != null && !videoId.equals("")) {
                PlayerVideo.updatePositionById(realm, videoId, currentPosition);
            }

            playerView.stop();
        }
    }

    @Override
    protected void onStop() {
        // Repeats the save and stop from onPause before calling super.onStop().
        if (playerView != null) {
            currentPosition = playerView.getCurrentPosition();

            if (videoId != null && !videoId.equals("")) {
                PlayerVideo.updatePositionById(realm, videoId, currentPosition);
            }

            playerView.stop();
        }

        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button closes this screen instead of using the default up navigation.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // The cast requires the player's parent to be a LinearLayout; the same params object is
        // changed and set back in both branches.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) playerView.getLayoutParams();

        // Landscape: the window goes fullscreen, content, continue button and header are hidden,
        // and the player fills the parent with no margins.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            playerView.setFullscreen(true);

            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);

            content.setVisibility(View.GONE);
            continueButton.setVisibility(View.GONE);
            header.setVisibility(View.GONE);

            params.setMargins(0,0,0,0);
            params.height = LinearLayout.LayoutParams.MATCH_PARENT;

            playerView.setLayoutParams(params);
        }else {
            playerView.setFullscreen(false);

            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);

            content.setVisibility(View.VISIBLE);
            continueButton.setVisibility(View.VISIBLE);
            header.setVisibility(View.VISIBLE);

            params.setMargins((int) getResources().getDimension(R.dimen.activity_horizontal_margin), 0, (int) getResources().getDimension(R.dimen.activity_horizontal_margin), 0);
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;

            playerView.setLayoutParams(params);
        }
    }

    @Override
    public void onPlayerReachedTime(int time) {
    }

    @Override
    public void onPlayerError(WUPVideoPlayer.PlayerEvents.ERROR_TYPE type) {
        // Releasing the orientation lock set by onPlayerFullscreen lets the device orientation
        // decide again after an error.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    public void onPlayerComplete() {
        // Completion also releases the orientation lock.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // The finished video asks for its rating.
        EvaluateVideoDialogFragment.newInstance(mItem.getId()).show(getSupportFragmentManager(), TAG);
    }

    @Override
    public void onPlayerReachedDonePercentage() {
        // The finish service is started only while the item is not yet complete; the button is
        // enabled either way.
        if (!mItem.isComplete()) {
            Intent intent = new Intent(this, FinishItemService.class);
            intent.putExtra("lesson_item_id", mItem.getId());

            // From API 26 a service started from here must go through startForegroundService, and
            // the platform then requires it to call startForeground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        }

        continueButton.setEnabled(true);
    }

    @Override
    public void onPlayerFullscreen(boolean isFullscreen) {
        // Requesting landscape triggers the landscape branch of onConfigurationChanged; leaving
        // fullscreen requests portrait.
        if (isFullscreen){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.continueButton) {
            // Moving on needs the network; offline, a long toast explains why nothing happened.
            if (RestUtil.isNetworkAvailable()) {
                continueToNext();
            } else {
                Toast.makeText(this, getString(R.string.lesson_continue_offline_error), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void continueToNext() {
        // Opens the item after the current one in mLesson, e.g. sequence 3 opens 4.
        openActivityLessonItem(mLesson, mSequence + 1);
    }
}
