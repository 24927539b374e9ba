/*
 * Shows the result screen after a lesson item's exercise series and lets the user continue, go
 * back one item or redo the series. Each time the activity starts it either fetches the score from
 * the server or reuses what is already stored on the item, then fills the donut, the tug-of-war
 * bar and the message from that stored score. The view has three exclusive states: progress bar
 * while loading, the result container on success, or the error container on failure. A fetch in
 * flight is kept in `loadCall` so that `onStop` can cancel it.
 */
package com.norsavio.online;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.norsavio.online.base.BaseLessonActivity;
import com.norsavio.online.fragments.LessonHeaderExerciseFragment;
import com.norsavio.online.models.Exercise;
import com.norsavio.online.models.LessonItemObject;
import com.norsavio.online.rest.LessonService;
import com.norsavio.online.services.RestartExerciseService;
import com.norsavio.online.ui.TugOfWarIndicator;
import com.norsavio.online.util.RestUtil;
import com.norsavio.online.util.SessionUtil;

import io.realm.Realm;

import java.net.HttpURLConnection;
import java.net.UnknownHostException;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class LessonExerciseDoneActivity extends BaseLessonActivity implements View.OnClickListener {
    private static final String TAG = "LessonExerciseDone";

    /**
     * Key under which `RestUtil` records when this screen last fetched a score for an item; it is
     * passed together with `REST_CACHE_TIME` to decide whether a new fetch is due.
     */
    private static final String REST_CACHE_ID = "lesson_exe_score";
    private static final int REST_CACHE_TIME = 3600;
    /**
     * Extra that, when true, makes `startLoadingData` fetch from the server even if the cached
     * score is still considered fresh.
     */
    public static final String CLEAN_CACHE_ARG = "clean_cache_arg";

    @BindView(R.id.container)
    View container;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    @BindView(com.norsavio.online.release.R.id.error_container)
    View errorContainer;

    @BindView(R.id.redoButton)
    Button redoButton;
    @BindView(R.id.watchAgainButton)
    Button watchAgainButton;
    @BindView(R.id.continueButton)
    Button continueButton;

    @BindView(R.id.result_donut)
    DonutProgress resultDonut;
    @BindView(R.id.result_message)
    TextView resultMessage;
    @BindView(R.id.tug_of_war_indicator)
    TugOfWarIndicator tugOfWarIndicator;

    LessonHeaderExerciseFragment headerFragment;

    /**
     * Read once from the launching intent in `onCreate`; it stays false when the extra is absent.
     */
    boolean cleanCache;

    /**
     * Holds the pending score request so it can be cancelled; stays null when the cached score is
     * used.
     */
    private Call<ResponseBody> loadCall = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_exercise_done);
        ButterKnife.bind(this);

        Bundle extras = getIntent().getExtras();
        if ((extras != null) && (extras.containsKey(CLEAN_CACHE_ARG))) {
            // The extra is read only when present, so a missing key leaves the field at its
            // default of false.
            this.cleanCache = extras.getBoolean(CLEAN_CACHE_ARG, false);
        }

        headerFragment = (LessonHeaderExerciseFragment) getSupportFragmentManager().findFragmentById(R.id.header);
        headerFragment.hideProgress();

        redoButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        watchAgainButton.setOnClickListener(this);

        applyToolbarHeight(findViewById(R.id.header), ViewGroup.LayoutParams.MATCH_PARENT);

        // `mItem` must already be set by the base class at this point, since the title is derived
        // from it.
        headerFragment.setText(getTitleByItem(this.mItem));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, not only on first creation, so coming back to this screen refreshes
        // the score or reapplies the cached one.
        if (RestUtil.isNetworkAvailable()) {
            startLoadingData();
        } else {
            failLoadingState(FAILED_TYPE.OFFLINE);
        }
    }

    @Override
    public void onStop() {
        // Cancelling before `super.onStop()` stops a late response from updating views of an
        // activity that is no longer visible.
        stopLoadingData();
        super.onStop();
    }

    protected void startLoadingData() {
        startLoadingState();
        // A fetch happens when the cache says one is due or when the caller asked for it;
        // otherwise the score already stored on the item is shown without a request.
        if ((RestUtil.shouldAccessRest(REST_CACHE_ID, REST_CACHE_TIME, this.mItem.getId())) || (cleanCache)) {
            Retrofit retrofit = getRetrofit();
            LessonService service = retrofit.create(LessonService.class);
            loadCall = service.exerciseListScore(SessionUtil.getAuthKey(), this.mItem.getId());
            loadCall.enqueue(new ExerciseScoreCall());
        } else {
            applyData();
            successLoadingState();
        }
    }

    protected void stopLoadingData() {
        if (loadCall != null) {
            loadCall.cancel();
        }
    }

    protected void applyData() {
        loadDatabaseLesson();

        // The float score is truncated, not rounded, so 79.9 becomes 79 and falls in the "ok" band
        // instead of "good".
        int percentage = (int) this.mItem.getObject().getScore();

        resultDonut.setProgress(percentage);
        tugOfWarIndicator.setProgress(percentage,
                this.mItem.getObject().getCorrects(),
                this.mItem.getObject().getWrongs());

        // Threshold
        if (percentage < 50) {
            watchAgainButton.setVisibility(View.VISIBLE);
            resultMessage.setText(getString(R.string.done_message_bad));
        } else if (percentage < 80) {
            watchAgainButton.setVisibility(View.GONE);
            resultMessage.setText(getString(R.string.done_message_ok, String.valueOf(percentage) + "%"));
        } else if (percentage >= 80 && percentage < 100) {
            watchAgainButton.setVisibility(View.GONE);
            resultMessage.setText(getString(R.string.done_message_good, String.valueOf(percentage) + "%"));
        } else if (percentage == 100) {
            watchAgainButton.setVisibility(View.GONE);
            resultMessage.setText(getString(R.string.done_message_nailedit));
        }
    }

    protected void startLoadingState() {
        progressBar.setVisibility(View.VISIBLE);
        container.setVisibility(View.GONE);
        errorContainer.setVisibility(View.GONE);
    }

    protected void successLoadingState() {
        // Hides the progress bar first; the error container is then hidden and the result
        // container shown.
        doneLoadingState();
        errorContainer.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);
    }

    protected void failLoadingState(FAILED_TYPE type) {
        doneLoadingState();
        container.setVisibility(View.GONE);
        // `setFailedType` adjusts the error view for offline versus generic error before it is
        // made visible.
        setFailedType(errorContainer, type);
        errorContainer.setVisibility(View.VISIBLE);
    }

    protected void doneLoadingState() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.continueButton) {
            // Continue opens the next item in the lesson sequence, watch again opens the previous
            // one, and redo reopens this same sequence after a confirmation.
            openActivityLessonItem(this.mLesson, this.mSequence + 1);
        } else if (v.getId() == R.id.redoButton) {
            confirmRedo();
        } else if (v.getId() == R.id.watchAgainButton) {
            openActivityLessonItem(this.mLesson, this.mSequence - 1);
        }
    }

    public void confirmRedo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.confirm_redo)
                .setPositiveButton(R.string.yes_label, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        redoSerie();
                    }
                })
                .setNegativeButton(R.string.no_label, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });
        builder.show();
    }

    /**
     * Resets the series in a single Realm transaction: the item is marked not completed and every
     * exercise's stored response is deleted, so the list screen starts with no answers. The
     * server-side reset is handed to `RestartExerciseService` with the item id, and the same
     * lesson item is opened again.
     */
    public void redoSerie() {
        Realm mRealm = getRealm();
        mRealm.beginTransaction();
        mItem.getState().setIs_completed(0);
        for (Exercise item : mItem.getObject().getExercise_list()) {
            if (item.getCurrent_response() != null) {
                item.getCurrent_response().deleteFromRealm();
            }
        }
        mRealm.commitTransaction();

        Intent intent = new Intent(this, RestartExerciseService.class);
        intent.putExtra("lesson_item_id_arg", this.idLessonItem);
        // From Android 8.0 (API 26) a service started while the app may be in the background has
        // to be started as a foreground service.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }

        openActivityLessonItem(this.mLesson, this.mSequence);
    }

    /**
     * Parses the score response, writes corrects, wrongs and score onto the lesson item, records
     * the fetch time for the cache and then shows the result. HTTP 401 or 403 logs the user off;
     * other error codes and any parse or I/O exception show the generic error state.
     */
    public class ExerciseScoreCall implements Callback<ResponseBody> {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            Realm mRealm = null;
            try {
                if (response.isSuccessful()) {
                    String jsonData = response.body().string();

                    JSONObject reader = new JSONObject(jsonData);

                    // A separate default Realm instance is opened for this write and closed right
                    // after commit.
                    mRealm = Realm.getDefaultInstance();
                    mRealm.beginTransaction();

                    LessonItemObject item = mItem.getObject();
                    // Each value is read from the `data` object of the response, and a missing key
                    // throws `JSONException`, which is caught below.
                    item.setCorrects(reader.getJSONObject("data").getInt("corrects"));
                    item.setWrongs(reader.getJSONObject("data").getInt("wrongs"));
                    item.setScore((float) reader.getJSONObject("data").getDouble("score"));

                    mRealm.commitTransaction();
                    mRealm.close();

                    RestUtil.setAccess(REST_CACHE_ID, idLessonItem);
                    // The container is made visible before `applyData` fills it from the values
                    // just stored.
                    successLoadingState();
                    applyData();
                } else if ((response.code() == HttpURLConnection.HTTP_FORBIDDEN) ||
                        (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED)) {
                    SessionUtil.logoff(LessonExerciseDoneActivity.this);
                } else {
                    failLoadingState(FAILED_TYPE.ERROR);
                }
            } catch (Exception e) {
                // Cancels a write left open and closes its Realm, which was not closed yet.
                if (mRealm != null && mRealm.isInTransaction()) {
                    mRealm.cancelTransaction();
                    mRealm.close();
                }
                e.printStackTrace();
                failLoadingState(FAILED_TYPE.ERROR);
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            FAILED_TYPE type = FAILED_TYPE.ERROR;

            // An unknown host is reported as offline only when the device also has no network;
            // every other failure is a generic error.
            if ((t instanceof UnknownHostException) && (!RestUtil.isNetworkAvailable())) {
                type = FAILED_TYPE.OFFLINE;
            }

            failLoadingState(type);
        }
    }
}
