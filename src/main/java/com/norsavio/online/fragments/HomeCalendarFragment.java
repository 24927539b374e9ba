/*
 * Shows the learning trails of one level as pager tabs, one tab per module. Each onStart picks the
 * level, either one requested through a ChangeLevelEvent or the user's own level. It then queries
 * that level's trails from Realm, sorted by date, and listens for changes to them. It fetches from
 * the server only when no trails are stored or RestUtil says the cached data is due; otherwise it
 * shows the stored data directly. The response is written into Realm, and the change listener
 * calls applyData. applyData rebuilds the module list, refreshes the tabs and pages, and selects
 * the tab of the next class. The screen is always in one of three states: progress bar, page, or
 * error panel.
 */
package com.norsavio.online.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.astuetz.PagerSlidingTabStrip;
import com.norsavio.online.LevelChooseActivity;
import com.norsavio.online.base.BaseActivity;
import com.norsavio.online.base.BaseFragment;
import com.norsavio.online.events.ChangeLevelEvent;
import com.norsavio.online.models.LearningTrail;
import com.norsavio.online.models.Level;
import com.norsavio.online.models.NextClass;
import com.norsavio.online.release.R;
import com.norsavio.online.rest.LearningTrailService;
import com.norsavio.online.util.RestUtil;
import com.norsavio.online.util.SessionUtil;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles clicks on the level button through onClick and takes Realm change notifications for the
 * current trail results through onChange.
 */
public class HomeCalendarFragment extends BaseFragment implements View.OnClickListener, RealmChangeListener<RealmResults<LearningTrail>> {
    private static final String TAG = "HomeCalendarFragment";

    @BindView(com.norsavio.online.R.id.tabs)
    PagerSlidingTabStrip tabs;

    @BindView(com.norsavio.online.R.id.viewPager)
    ViewPager viewPager;

    @BindView(R.id.chooseLevel)
    ImageButton chooseLevel;

    @BindView(com.norsavio.online.R.id.levelName)
    TextView levelName;

    @BindView(com.norsavio.online.R.id.page)
    View page;

    @BindView(com.norsavio.online.R.id.toolbar)
    View toolbar;

    @BindView(com.norsavio.online.R.id.progressBar)
    ProgressBar progressBar;

    @BindView(R.id.error_container)
    View errorContainer;

    /**
     * These two buttons are looked up inside the error panel by hand, since ButterKnife does not
     * bind them.
     */
    Button reloadButton;
    ImageButton closeButton;

    private ViewPagerAdapter mViewPagerAdapter;
    /**
     * Holds the distinct module names in the order they first appear among the date-sorted trails.
     * It is null until the first applyData, so the adapter reports zero pages until then.
     */
    private List<String> mModules;
    /**
     * Stays null until a level is known, and keeps the previous query when no level is found.
     */
    private RealmResults<LearningTrail> learningTrails;

    private static final String REST_CACHE_ID = "learning_trail";
    private static final int REST_CACHE_TIME = 28800;

    /**
     * Holds the latest request, so that stopLoadingData can cancel it.
     */
    private Call<ResponseBody> loadCall = null;
    private Level currentLevel;
    /**
     * Set from the stored NextClass in applyData and handed to every page that the adapter
     * creates.
     */
    private String nextClassId;

    /**
     * Consumed once by the next startLoadingData and then cleared. Later loads go back to the
     * user's own level whenever the user has one.
     */
    private String requestedLevelId;


    public static HomeCalendarFragment newInstance() {
        return new HomeCalendarFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.norsavio.online.R.layout.fragment_home_calendar, container, false);
        ButterKnife.bind(this, view);

        applyToolbarHeight(toolbar, -1);

        // With this behavior only the visible page reaches the resumed state; the neighbouring
        // pages stay started.
        mViewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        viewPager.setAdapter(mViewPagerAdapter);

        // The strip reads page titles from the pager's adapter, so it is attached after the
        // adapter is set.
        tabs.setViewPager(viewPager);
        tabs.setShouldExpand(true);
        tabs.setAllCaps(true);
        tabs.setDividerColor(Color.WHITE);
        tabs.setUnderlineHeight(1);
        tabs.setUnderlineColor(0xFF000EEE);
        tabs.setIndicatorHeight(3);
        tabs.setIndicatorColor(0xFF14A0DC);


        chooseLevel.setOnClickListener(this);

        reloadButton = errorContainer.findViewById(R.id.reloadErrorButton);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping first cancels any pending request and removes the listener from the old
                // results. Otherwise they would keep a listener after the new query adds its own.
                stopLoadingData();
                startLoadingData();
            }
        });

        closeButton = errorContainer.findViewById(com.norsavio.online.R.id.closeErrorButton);
        // The error panel cannot be dismissed on this screen, only reloaded.
        closeButton.setVisibility(View.GONE);


        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // We register to events and load the data
        if (!EventBus.getDefault().isRegistered(this)) {
            // The isRegistered check keeps repeated start/stop cycles from registering twice. The
            // single unregister in onDestroy means events are still received while the fragment is
            // stopped.
            EventBus.getDefault().register(this);
        }
        // Reloading on every start is what applies a level picked in LevelChooseActivity, because
        // the event only stores the id.
        startLoadingData();
    }

    @Override
    public void onStop() {
        // Cancel the request and stop listening for changes
        stopLoadingData();

        super.onStop();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    // REST
    protected void startLoadingData() {

        startLoadingState();

        if (requestedLevelId == null) {
            if (getCurrentUser().getLevel() != null) {
                currentLevel = getCurrentUser().getLevel().getLevel();
            }
        } else {
            // findFirst returns null when no Level with that id is stored, which leaves
            // currentLevel null.
            currentLevel = getRealm().where(Level.class).equalTo("id", requestedLevelId).findFirst();
            requestedLevelId = null;
        }

        // Refresh the query
        if (currentLevel != null) {
            // Sorting by date ascending also fixes the tab order, because modules are collected in
            // order of first appearance.
            learningTrails = getRealm().where(LearningTrail.class).equalTo("level.id", currentLevel.getId()).findAll().sort("date");
            // A new listener is added on every load; the old results lose theirs in
            // stopLoadingData, which runs when the fragment stops and before a reload.
            learningTrails.addChangeListener(this);
        }

        boolean accessRest = RestUtil.shouldAccessRest(REST_CACHE_ID, REST_CACHE_TIME);

        // When no level is known there are no trails to show, so the error panel shows instead.
        if (learningTrails != null && (learningTrails.size() == 0 || accessRest)) {
            if (RestUtil.isNetworkAvailable()) {
                LearningTrailService service = getRetrofit().create(LearningTrailService.class);
                loadCall = service.studentTrail(SessionUtil.getAuthKey());
                loadCall.enqueue(new LearningTrailCall());
            } else {
                failLoadingState(BaseActivity.FAILED_TYPE.OFFLINE);

            }
        } else if (currentLevel == null) {
            failLoadingState(BaseActivity.FAILED_TYPE.ERROR);
        } else {
            applyData();
        }
    }

    @Override
    public void onChange(RealmResults<LearningTrail> element) {
        if (isShowing()) {
            applyData();
        }
    }

    protected void stopLoadingData() {
        if (loadCall != null) {
            loadCall.cancel();
        }

        if (learningTrails != null) {
            learningTrails.removeChangeListener(this);
        }
    }

    /**
     * Needs non-null currentLevel and learningTrails. Both callers guarantee this, because the
     * listener is added only after a level is found and the direct call runs only when trails
     * exist.
     */
    protected void applyData() {

        // Find the next class to select at the beginning, falling back to the first trail
        NextClass nextClass = getRealm().where(NextClass.class).findFirst();
        LearningTrail nextTrail = null;
        if (nextClass != null) {
            nextClassId = nextClass.getId();
            nextTrail = getRealm().where(LearningTrail.class).equalTo("id", nextClassId).findFirst();
        }
        if (nextTrail == null) {
            // This fallback query is not filtered by level. If the trail it finds has a module
            // outside mModules, the first tab stays selected.
            nextTrail = getRealm().where(LearningTrail.class).findFirst();
            if (nextTrail == null) {
                // With no trail stored at all there is nothing to show, so the error panel
                // appears.
                failLoadingState(BaseActivity.FAILED_TYPE.ERROR);
                return;
            }
        }


        levelName.setText(currentLevel.getTitle());


        // Now know the available modules
        mModules = new ArrayList<>();
        // For example, trails with modules A, B, A, C give mModules [A, B, C] and three tabs.
        for (LearningTrail trail : learningTrails) {
            if (!mModules.contains(trail.getActivity().getModule())) {
                mModules.add(trail.getActivity().getModule());
            }
        }
        // Important: notify data set has changed after refreshing modules
        tabs.notifyDataSetChanged();
        // Because getItemPosition returns POSITION_NONE, this drops and recreates every page with
        // the new modules and nextClassId.
        mViewPagerAdapter.notifyDataSetChanged();

        // Select the module of the next class
        int position = 0;

        if (nextTrail != null) {
            int i = 0;
            // Takes the index of the first module equal to the next trail's module; position stays
            // 0 when none matches.
            for (String s : mModules) {
                if (s.equals(nextTrail.getActivity().getModule())) {
                    position = i;
                    break;
                }
                ++i;
            }
        }
        viewPager.setCurrentItem(position);

        successLoadingState();
    }

    protected void startLoadingState() {
        progressBar.setVisibility(View.VISIBLE);
        page.setVisibility(View.GONE);
        errorContainer.setVisibility(View.GONE);
    }

    protected void successLoadingState() {
        doneLoadingState();
        errorContainer.setVisibility(View.GONE);
        page.setVisibility(View.VISIBLE);
    }

    protected void failLoadingState(BaseActivity.FAILED_TYPE type) {
        // Network callbacks can arrive after the fragment is detached; in that case the views are
        // left alone.
        if (isAdded()) {
            doneLoadingState();
            page.setVisibility(View.GONE);
            setFailedType(errorContainer, type);
            errorContainer.setVisibility(View.VISIBLE);
        }
    }

    protected void doneLoadingState() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.chooseLevel) {
            Intent intent = new Intent(getContext(), LevelChooseActivity.class);
            // With no level found yet none is passed, and the chooser checks none.
            intent.putExtra("level_id", currentLevel != null ? currentLevel.getId() : null);
            startActivity(intent);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeLevelEvent(ChangeLevelEvent event) {
        // Runs on the main thread and only records the id; nothing reloads until the next
        // startLoadingData.
        requestedLevelId = event.levelId;
    }

    public class LearningTrailCall implements Callback<ResponseBody> {

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            Realm realm = null;
            try {
                if (response.isSuccessful()) {
                    // Reads the whole body into memory before parsing it as a JSON object that
                    // must hold a "data" array.
                    String responseString = response.body().string();
                    Log.e(TAG, responseString);
                    JSONObject json = new JSONObject(responseString);
                    // Save data
                    realm = Realm.getDefaultInstance();
                    realm.beginTransaction();
                    // Each entry in "data" is inserted, or updated when its primary key already
                    // exists. Stored trails that are absent from the response are kept.
                    realm.createOrUpdateAllFromJson(LearningTrail.class, json.getJSONArray("data"));
                    realm.commitTransaction();
                    realm.close();

                    // Now access server is not required anymore
                    RestUtil.setAccess(REST_CACHE_ID);

                    // Let know we have data
                    successLoadingState();

                } else {
                    // A 401 or 403 ends the session instead of showing the error panel.
                    if (response.code() == HttpURLConnection.HTTP_FORBIDDEN || response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        SessionUtil.logoff(getActivity());
                    } else {
                        failLoadingState(BaseActivity.FAILED_TYPE.ERROR);
                    }
                }
            } catch (Exception e) {
                // Cancels a write left open and closes its Realm, which was not closed yet.
                if (realm != null && realm.isInTransaction()) {
                    realm.cancelTransaction();
                    realm.close();
                }
                e.printStackTrace();
                failLoadingState(BaseActivity.FAILED_TYPE.ERROR);
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            // Logs only when there is a non-empty message to log.
            if (t != null && !TextUtils.isEmpty(t.getMessage())) {
                Log.e(TAG, t.getMessage());
            }
            BaseActivity.FAILED_TYPE type = BaseActivity.FAILED_TYPE.ERROR;
            // An unknown host counts as offline only when the device also reports no network;
            // otherwise it is a generic error.
            if (t instanceof UnknownHostException) {
                if (!RestUtil.isNetworkAvailable()) {
                    type = BaseActivity.FAILED_TYPE.OFFLINE;
                }
            }
            failLoadingState(type);
        }
    }


    // Pager adapter - one page per module
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {
        FragmentManager fragmentManager;

        ViewPagerAdapter(FragmentManager fm, int state) {
            super(fm, state);
            fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int pos) {
            // mModules and currentLevel are set here, because getCount stays 0 until applyData has
            // run with a known level.
            return LessonListFragment.newInstance(mModules.get(pos), nextClassId, currentLevel.getId());
        }

        @Override
        public int getCount() {
            if (mModules != null) {
                return mModules.size();
            }
            return 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mModules.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Forces every existing page to be recreated on notifyDataSetChanged, instead of
            // reusing fragments built for the old module list.
            return FragmentStatePagerAdapter.POSITION_NONE;
        }


    }

}
