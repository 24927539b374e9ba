/*
 * Shows one lesson, chosen by the activity id and level id in the launching intent, as a grid of
 * its items, and opens an item when it is tapped or when the start button is pressed. onStart
 * calls startLoadingData, which queries the local Realm for matching lessons. If none are stored
 * or the REST cache window has lapsed, it fetches the lesson with Retrofit. LessonCall writes the
 * JSON into Realm, and the change listener on the query results then calls applyData to fill the
 * header, title and grid. onStop cancels the request and detaches the listener, so each start
 * loads again, and the loading-state methods switch between the progress bar, the content
 * container and the error container.
 */
package com.norsavio.online;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norsavio.online.adapters.LessonItemAdapter;
import com.norsavio.online.base.BaseLessonActivity;
import com.norsavio.online.fragments.LessonHeaderFragment;
import com.norsavio.online.models.Lesson;
import com.norsavio.online.models.LessonItem;
import com.norsavio.online.rest.LessonService;
import com.norsavio.online.util.RestUtil;
import com.norsavio.online.util.SessionUtil;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.net.HttpURLConnection;
import java.net.UnknownHostException;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LessonActivity extends BaseLessonActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, RealmChangeListener<RealmResults<Lesson>> {
    private static final String TAG = "LessonActivity";

    /**
     * Cache key and window handed to RestUtil.shouldAccessRest and setAccess, which decide whether
     * the stored lesson can be used without a request.
     */
    private static final String REST_CACHE_ID = "lesson_find";
    private static final int REST_CACHE_TIME = 600;

    /**
     * Intent extra keys read in onCreate; LessonDoneActivity fills the same keys when it moves on
     * to the next lesson.
     */
    public static final String ID_ACTIVITY_ARG = "ID_ACTIVITY";
    public static final String ID_LEVEL_ARG = "ID_LEVEL";

    @BindView(R.id.buttonStart)
    Button buttonStart;
    private LessonItemAdapter mAdapter;
    @BindView(R.id.gridView)
    GridView gridView;
    private LessonHeaderFragment headerFragment;
    /**
     * Live Realm query whose change listener redraws the screen after a network response is
     * written into Realm.
     */
    private RealmResults<Lesson> mLessons;
    @BindView(R.id.titleClass)
    TextView titleView;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.container)
    View container;
    @BindView(com.norsavio.online.release.R.id.error_container)
    View errorContainer;

    private String mActivityId;
    private String mLevelId;
    /**
     * Pending request, kept so stopLoadingData can cancel it; null until the first request is
     * sent.
     */
    private Call<ResponseBody> loadCall = null;
    Button reloadButton;
    ImageButton closeButton;

    /**
     * Grid position of the first incomplete item, which is the item the start button opens.
     */
    private int currentItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson);

        ButterKnife.bind(this);

        headerFragment = (LessonHeaderFragment) getSupportFragmentManager().findFragmentById(R.id.header);
        applyToolbarHeight(findViewById(R.id.header), -1);
        buttonStart.setOnClickListener(this);

        mAdapter = new LessonItemAdapter(this);

        gridView.setAdapter(mAdapter);

        // The intent must carry both ids, since they fix the Realm query and the request in
        // startLoadingData.
        Bundle args = getIntent().getExtras();
        mActivityId = args.getString(ID_ACTIVITY_ARG);
        mLevelId = args.getString(ID_LEVEL_ARG);

        reloadButton = errorContainer.findViewById(com.norsavio.online.release.R.id.reloadErrorButton);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping first removes the old listener and cancels any pending call, so one
                // load never runs on top of another.
                LessonActivity.this.stopLoadingData();
                LessonActivity.this.startLoadingData();
            }
        });

        closeButton = errorContainer.findViewById(R.id.closeErrorButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LessonActivity.this, HomeActivity.class);
                // Clearing the task returns to the home screen with no lesson screens left on the
                // back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                LessonActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // When offline, the offline error is shown without looking at Realm, even if a stored
        // lesson exists.
        if (RestUtil.isNetworkAvailable()) {
            this.startLoadingData();
        } else {
            failLoadingState(FAILED_TYPE.OFFLINE);
        }
    }

    @Override
    public void onStop() {
        this.stopLoadingData();

        super.onStop();
    }

    /**
     * Each call replaces mLessons and loadCall; a reload first stops the earlier listener and
     * call.
     */
    protected void startLoadingData() {
        this.startLoadingState();

        mLessons = getRealm().where(Lesson.class).equalTo("level.id", mLevelId).equalTo("activity.id", mActivityId).findAll();
        mLessons.addChangeListener(this);

        // A stored lesson is reused only when at least one matches and the cache window has not
        // lapsed. For example, with one stored lesson and shouldAccessRest false, the lesson is
        // applied straight from Realm and no request is made.
        boolean shouldAccessRest = RestUtil.shouldAccessRest(REST_CACHE_ID, REST_CACHE_TIME, mLevelId, mActivityId);

        if (mLessons.size() == 0 || shouldAccessRest) {
            LessonService loadService = getRetrofit().create(LessonService.class);

            loadCall = loadService.find(SessionUtil.getAuthKey(), mLevelId, mActivityId);
            // The callback only writes to Realm and sets the visibility state; the grid is filled
            // through onChange.
            loadCall.enqueue(new LessonCall());
        } else {
            applyData();
            this.successLoadingState();
        }
    }

    @Override
    public void onChange(RealmResults<Lesson> element) {
        // The screen is refreshed only while isShowing reports true.
        if (isShowing()) {
            this.applyData();
        }
    }

    protected void stopLoadingData() {
        if (loadCall != null) {
            loadCall.cancel();
        }

        // Removing the listener stops later Realm writes from redrawing a stopped screen.
        if (mLessons != null) {
            mLessons.removeChangeListener(this);
        }
    }

    protected void applyData() {
        // When no matching lesson exists, even after a successful fetch, the generic error is
        // shown.
        if (mLessons == null || mLessons.size() <= 0) {
            failLoadingState(FAILED_TYPE.ERROR);

            return;
        }

        // Only the first match is shown; mLesson is read again by both click handlers.
        mLesson = mLessons.first();

        headerFragment.setText(getString(R.string.title_activity_lesson));
        titleView.setText(mLesson.getActivity().getId());

        mLesson.getItens();
        mAdapter.setData(mLesson.getItens());
        mAdapter.notifyDataSetChanged();
        gridView.invalidate();

        this.currentItem = 0;

        // Seleciona o primeiro exercício não concluído
        for (LessonItem lessonItem : mLesson.getItens()) {
            if (!lessonItem.isComplete()) {
                break;
            }

            this.currentItem++;
        }

        gridView.setItemChecked(currentItem, true);
        gridView.setOnItemClickListener(this);

        buttonStart.setEnabled(mLesson.getItens().size() != 0);
    }

    protected void startLoadingState() {
        progressBar.setVisibility(View.VISIBLE);
        container.setVisibility(View.GONE);
        errorContainer.setVisibility(View.GONE);
    }

    protected void successLoadingState() {
        this.doneLoadingState();

        errorContainer.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);
    }

    protected void failLoadingState(FAILED_TYPE failedType) {
        this.doneLoadingState();

        container.setVisibility(View.GONE);
        // The base class sets up the error container for the given failure type before it is
        // shown.
        super.setFailedType(errorContainer, failedType);
        errorContainer.setVisibility(View.VISIBLE);
    }

    protected void doneLoadingState() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.buttonStart) {
            // Items open only when a network is available; offline, a long toast is shown instead.
            if (RestUtil.isNetworkAvailable()) {
                this.openActivityLessonItem(mLesson, this.currentItem);
            } else {
                Toast.makeText(this, getString(R.string.lesson_practice_offline_error), Toast.LENGTH_LONG).show();
            }
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (RestUtil.isNetworkAvailable()) {
            LessonItem lessonItem = (LessonItem) mAdapter.getItem(position);
            // A completed exercise-list item opens its finished view with the lesson id and the
            // tapped position; any other item opens the same way the start button does.
            if (lessonItem.isComplete() && lessonItem.isExerciseList()) {
                Bundle extras = new Bundle();
                extras.putString("ID_LESSON", mLesson.getId());
                extras.putInt("ITEM_SEQUENCE", position);

                Intent itemActivity = new Intent(this, LessonExerciseDoneActivity.class);
                itemActivity.putExtras(extras);
                startActivity(itemActivity);
            } else {
                this.openActivityLessonItem(mLesson, position);
            }
        } else {
            Toast.makeText(this, getString(R.string.lesson_practice_offline_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handles the lesson request: a success stores the lesson, a 401 or 403 reply logs the session
     * off, and any other reply or exception shows the generic error.
     */
    public class LessonCall implements Callback<ResponseBody> {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            Realm realm = null;
            try {
                if (response.isSuccessful()) {
                    String jsonStr = response.body().string();

                    Log.e(TAG, jsonStr);

                    JSONObject json = new JSONObject(jsonStr);
                    JSONObject data = json.getJSONObject("data");

                    // A separate default Realm instance is opened just for this write and closed
                    // after the commit.
                    realm = Realm.getDefaultInstance();
                    realm.beginTransaction();
                    // Inserts or updates the lesson from the data object; this write triggers the
                    // mLessons listener, which calls applyData.
                    realm.createOrUpdateObjectFromJson(Lesson.class, data);
                    realm.commitTransaction();
                    realm.close();

                    // Marks this level and activity pair for the cache check, so a later start
                    // within the window can skip the request.
                    RestUtil.setAccess(REST_CACHE_ID, mLevelId, mActivityId);

                    successLoadingState();
                } else {
                    if (response.code() == HttpURLConnection.HTTP_FORBIDDEN || response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        SessionUtil.logoff(LessonActivity.this);
                    } else {
                        failLoadingState(FAILED_TYPE.ERROR);
                    }
                }
            } catch (Exception e) {
                // Cancels a write left open and closes its Realm, which was not closed yet.
                if (realm != null && realm.isInTransaction()) {
                    realm.cancelTransaction();
                    realm.close();
                }
                e.printStackTrace();
                failLoadingState(FAILED_TYPE.ERROR);
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            // An unknown host counts as offline only when the device also reports no network.
            // Every other failure, including a call cancelled by stopLoadingData, shows the
            // generic error.
            FAILED_TYPE failedType = FAILED_TYPE.ERROR;

            if (t instanceof UnknownHostException) {
                if (!RestUtil.isNetworkAvailable()) {
                    failedType = FAILED_TYPE.OFFLINE;
                }
            }

            failLoadingState(failedType);
        }
    };
}
