/*
 * Lists the user's pending missed classes and lets them choose how one is handled. Each onStart
 * reads the missed classes from Realm, sorted by date and then activity. It either shows them at
 * once or first fetches them through Retrofit and writes them into Realm, after which the Realm
 * change listener redraws the list. The *LoadingState methods switch between the progress,
 * content, no-results and error views. The selected class starts as the first in the list and
 * changes through RecyclerViewItemChange events; picking an option opens a confirm dialog whose
 * onContinue opens a reposition screen or starts UpdateMissedClassService.
 */
package com.norsavio.online;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norsavio.online.adapters.ClassResetOptionAdapter;
import com.norsavio.online.adapters.MissedClassRecyclerViewAdapter;
import com.norsavio.online.base.BaseActivity;
import com.norsavio.online.events.RecyclerViewItemChange;
import com.norsavio.online.fragments.FrequencyOptionConfirmDialogFragment;
import com.norsavio.online.models.ClassResetOption;
import com.norsavio.online.models.MissedClass;
import com.norsavio.online.rest.UserService;
import com.norsavio.online.services.UpdateMissedClassService;
import com.norsavio.online.util.RestUtil;
import com.norsavio.online.util.SessionUtil;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;

import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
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
 * One instance serves as click listener for the close button, item listener for the options list,
 * callback for the confirm dialog and change listener on the Realm results.
 */
public class FrequencyActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener ,
        FrequencyOptionConfirmDialogFragment.DialogEvents, RealmChangeListener<RealmResults<MissedClass>> {
    @BindView(R.id.toolbar)
    View mToolbar;

    @BindView(com.norsavio.online.release.R.id.closeButton)
    ImageButton mCloseButton;

    @BindView(R.id.progress)
    ProgressBar mProgress;

    @BindView(R.id.container)
    View mContainer;

    @BindView(com.norsavio.online.release.R.id.error_container)
    View mErrorContainer;

    @BindView(R.id.missingDays)
    RecyclerView mMissingDaysListView;

    @BindView(R.id.optionsList)
    ListView mOptionsListView;

    @BindView(R.id.noResults)
    View mNoResults;

    FrequencyOptionConfirmDialogFragment optionFragment;

    /**
     * Gap in pixels that HorizontalSpaceItemDecoration puts to the right of each missed-class
     * item.
     */
    int HORIZONTAL_ITEM_SPACE = 5;

    /**
     * Live Realm query set in startLoadingData; applyData and the selection handler index into it,
     * so its positions match the adapter's positions.
     */
    RealmResults<MissedClass> mMissedClassesList;
    ClassResetOptionAdapter optionAdapter;
    MissedClassRecyclerViewAdapter frequencyAdapter;

    /**
     * Key under which RestUtil records the last fetch; it is set after a stored response and
     * checked with REST_CACHE_TIME before deciding to refetch.
     */
    private static final String REST_CACHE_ID = "missed_classes";
    private static final int REST_CACHE_TIME = 120;

    /**
     * Kept so stopLoadingData can cancel a request still in flight when the screen stops or the
     * user reloads.
     */
    Call<ResponseBody> loadCall = null;

    /**
     * Current selection in the horizontal list, first set by applyData to element 0; onContinue
     * reads mActivity and mMissedClass.
     */
    Date mDate;
    String mActivity;
    MissedClass mMissedClass;
    public static final String ARG_NO_CACHE = "arg_no_cache";
    /**
     * Set from the ARG_NO_CACHE extra; while true, every load goes to the server whatever Realm
     * and the cache window hold.
     */
    boolean noCache = false;

    Button reloadButton;
    ImageButton closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frequency);
        ButterKnife.bind(this);

        if(getIntent().hasExtra(ARG_NO_CACHE)) {
            noCache = getIntent().getExtras().getBoolean(ARG_NO_CACHE);
        }

        applyToolbarHeight(mToolbar, -1);
        mCloseButton.setOnClickListener(this);

        mOptionsListView.setOnItemClickListener(this);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(FrequencyActivity.this, LinearLayoutManager.HORIZONTAL, false);
        mMissingDaysListView.setLayoutManager(mLayoutManager);
        mMissingDaysListView.addItemDecoration(new HorizontalSpaceItemDecoration(HORIZONTAL_ITEM_SPACE));

        reloadButton = mErrorContainer.findViewById(com.norsavio.online.release.R.id.reloadErrorButton);
        // Detaches the old listener and cancels any pending call before loading again, so a reload
        // does not leave two listeners on the results.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopLoadingData();
                startLoadingData();
            }
        });

        closeButton = mErrorContainer.findViewById(R.id.closeErrorButton);
        closeButton.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // NEW_TASK with CLEAR_TASK empties the task before Home starts, so back cannot
                // return to this screen.
                Intent intent = new Intent(FrequencyActivity.this, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Loading runs on every onStart, so coming back to the screen re-reads Realm and may
        // refetch.
        if (RestUtil.isNetworkAvailable()) {
            startLoadingData();
        } else {
            failLoadingState(FAILED_TYPE.OFFLINE);
        }

        // onStart can run many times for one instance and EventBus rejects registering the same
        // subscriber twice, hence the check; unregister happens only in onDestroy, so events still
        // arrive while stopped.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        // Counterpart of onStart: cancels the request and detaches the Realm listener.
        stopLoadingData();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held back key goes to onBackPressed; repeats fall through to
        // the default handling.
        if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR
            && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)) {
            onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back does not return to the previous screen; it restarts Home in a cleared task, like
        // both close buttons.
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    protected void startLoadingData() {
        startLoadingState();

        // Date first, activity id second, both ascending, so element 0 is the earliest missed
        // class.
        String[] fields = new String[] { "date", "activity_id" };
        Sort[] orders = new Sort[] { Sort.ASCENDING, Sort.ASCENDING };
        mMissedClassesList = getRealm()
                .where(MissedClass.class)
                .sort(fields, orders)
                .findAll();
        // Registered before the fetch so the Realm write made in MissedClassesDatesCall reaches
        // onChange and applyData.
        mMissedClassesList.addChangeListener(this);

        // A fetch happens if Realm holds no rows, the cache window for REST_CACHE_ID has run out,
        // or noCache is set; otherwise the stored rows are shown with no request.
        boolean hasToReload = RestUtil.shouldAccessRest(REST_CACHE_ID, REST_CACHE_TIME);
        if ((mMissedClassesList.size() == 0) || hasToReload || noCache) {
            UserService service = getRetrofit().create(UserService.class);
            loadCall = service.getMyPendingMissedClasses(SessionUtil.getAuthKey());
            loadCall.enqueue(new MissedClassesDatesCall());
        } else {
            applyData();
            successLoadingState();
        }

    }

    @Override
    public void onChange(RealmResults<MissedClass> element) {
        if (isShowing())
            applyData();
    }

    protected void stopLoadingData() {
        if (loadCall != null) {
            loadCall.cancel();
        }

        if (mMissedClassesList != null) {
            mMissedClassesList.removeChangeListener(this);
        }
    }

    protected void applyData() {

        // Both adapters are rebuilt on every call, and the options list height is set from its
        // children only after its adapter is in place.
        if (mMissedClassesList.size() > 0){ //HAS DATA
            mContainer.setVisibility(View.VISIBLE);
            mNoResults.setVisibility(View.GONE);

            frequencyAdapter = new MissedClassRecyclerViewAdapter(this, mMissedClassesList);
            mMissingDaysListView.setAdapter(frequencyAdapter);
            mMissingDaysListView.invalidate();
            frequencyAdapter.notifyDataSetChanged();

            optionAdapter = new ClassResetOptionAdapter(this, getClassResetOptions());
            mOptionsListView.setAdapter(optionAdapter) ;
            setListViewHeightBasedOnChildren(mOptionsListView);

            // Resets the selection to the earliest class each time data is applied, including
            // after a Realm change.
            mDate = mMissedClassesList.get(0).getDate();
            mActivity = mMissedClassesList.get(0).getActivity().getId();
            mMissedClass = mMissedClassesList.get(0);

        }else{
            mNoResults.setVisibility(View.VISIBLE);
            mContainer.setVisibility(View.GONE);
        }
    }

    protected void startLoadingState() {
        mProgress.setVisibility(View.VISIBLE);
        mContainer.setVisibility(View.GONE);
        mErrorContainer.setVisibility(View.GONE);
    }

    /**
     * Runs after a response is stored; chooses content or no-results by the list size at that
     * moment.
     */
    protected void successLoadingState() {
        doneLoadingState();

        mErrorContainer.setVisibility(View.GONE);

        if (mMissedClassesList.size() > 0) {
            //FOUND
            mNoResults.setVisibility(View.GONE);
            mContainer.setVisibility(View.VISIBLE);
        } else {
            //NO RESULTS
            mNoResults.setVisibility(View.VISIBLE);
            mContainer.setVisibility(View.GONE);
        }

    }

    /**
     * setFailedType comes from BaseActivity and sets up the error view for OFFLINE or ERROR before
     * it is shown.
     */
    protected void failLoadingState(FAILED_TYPE type) {
        doneLoadingState();
        mContainer.setVisibility(View.GONE);
        setFailedType(mErrorContainer, type);
        mErrorContainer.setVisibility(View.VISIBLE);
    }

    protected void doneLoadingState() {
        mProgress.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.norsavio.online.release.R.id.closeButton:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // List positions map one to one to getClassResetOptions, so position 0 is "repor".
        ClassResetOption option = optionAdapter.getItem(position);

        optionFragment = FrequencyOptionConfirmDialogFragment.newInstance(option.getId());
        // Not cancelable, so the dialog closes only through its own buttons; its result comes back
        // through onContinue here.
        optionFragment.setCancelable(false);
        optionFragment.setOnDialogEvents(this);
        optionFragment.show(getSupportFragmentManager(), "dialog");

    }

    /**
     * Retrofit on Android runs these callbacks on the main thread, so the views can be changed
     * directly.
     */
    public class MissedClassesDatesCall implements Callback<ResponseBody> {

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            Realm mRealm = null;
            try {
                if (response.isSuccessful()) {
                    // Expects a JSON object whose "data" array holds MissedClass records; a
                    // missing key or bad JSON throws and ends in the catch as ERROR.
                    JSONObject json = new JSONObject(response.body().string());

                    mRealm = Realm.getDefaultInstance();
                    mRealm.beginTransaction();
                    // createOrUpdateAllFromJson overwrites records with the same primary key
                    // instead of adding them again, so repeated fetches don't duplicate rows.
                    mRealm.createOrUpdateAllFromJson(MissedClass.class, json.getJSONArray("data"));
                    mRealm.commitTransaction();
                    mRealm.close();

                    // The fetch time is recorded only after the commit, so a failed write leaves
                    // the cache expired and the next load retries.
                    RestUtil.setAccess(REST_CACHE_ID);

                    successLoadingState();
                } else if (response.code() == HttpURLConnection.HTTP_FORBIDDEN || response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    SessionUtil.logoff(FrequencyActivity.this);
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
            FAILED_TYPE failedType = FAILED_TYPE.ERROR;
            // Shown as offline only when the host lookup failed and the device also has no
            // network; any other failure shows the generic error.
            if (t instanceof UnknownHostException && !RestUtil.isNetworkAvailable())
                failedType = FAILED_TYPE.OFFLINE;
            failLoadingState(failedType);
        }
    }

    /**
     * Adds the gap only to the right of each item, the last one included; no space goes above,
     * below or to the left.
     */
    public class HorizontalSpaceItemDecoration extends RecyclerView.ItemDecoration {

        private final int spaceHeight;

        public HorizontalSpaceItemDecoration(int spaceHeight) {
            this.spaceHeight = spaceHeight;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {

            outRect.right = spaceHeight;

        }
    }

    @Override
    public void onContinue(ClassResetOption classResetOption) {

        // mActivity stays empty until applyData or a selection event sets it; in that case a toast
        // asks the user to select a class.
        if (TextUtils.isEmpty(mActivity)){
            Toast.makeText(this, getString(R.string.reposition_no_selected), Toast.LENGTH_LONG).show();
        }else{

            // "repor" and "repor_fora" open their reposition screens with the selected activity id
            // as ID_ACTIVITY; every other option, here "nao_repor" and "problema_horario", falls
            // through to the service.
            if (classResetOption.getId().equals("repor")){
                Bundle bundle = new Bundle();
                bundle.putString("ID_ACTIVITY", mActivity);
                Intent intent = new Intent(this, RepositionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtras(bundle);
                startActivity(intent);
                return;
            } else if (classResetOption.getId().equals("repor_fora")){
                Bundle bundle = new Bundle();
                bundle.putString("ID_ACTIVITY", mActivity);
                Intent intent = new Intent(this, RepositionOutActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtras(bundle);
                startActivity(intent);
                return;
            }

            Intent intent = new Intent(this, UpdateMissedClassService.class);
            intent.putExtra("ARG_MISSED_CLASS_ID", mMissedClass.getId());
            intent.putExtra("ARG_OPTION", "no_reschedule");

            // From Android 8 the service is started in the foreground, which obliges it to call
            // startForeground soon after it starts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }

            onBackPressed();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeRecyclerViewItemEvent(RecyclerViewItemChange event) {

        mDate = mMissedClassesList.get(event.position).getDate();
        mActivity = mMissedClassesList.get(event.position).getActivity().getId();
        mMissedClass = mMissedClassesList.get(event.position);

    }

    /**
     * Fixed order of the four options in the list; their ids also drive the branches in
     * onContinue.
     */
    private List<ClassResetOption> getClassResetOptions(){

        List<ClassResetOption> options = new ArrayList<>();

        options.add(new ClassResetOption("repor", this));
        options.add(new ClassResetOption("nao_repor", this));
        options.add(new ClassResetOption("repor_fora", this));
        options.add(new ClassResetOption("problema_horario", this));

        return options;
    }
}
