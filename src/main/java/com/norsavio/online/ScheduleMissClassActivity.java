/*
 * Screen for reporting a missed class: it loads upcoming class dates, shows them in a horizontal
 * list, and sends the chosen date, activity, make-up option and typed reason to the server. On
 * start it queries the stored ClassDate rows. It either shows them at once or, when nothing is
 * stored or RestUtil says the cache entry is due, fetches them with NextClassesDatesCall, which
 * replaces the rows so the Realm listener redraws the list. mDate and mActivity default to the
 * first row and follow item events from EventBus. Submitting runs doSave, then
 * ScheduleMissedClassCall, then doDone.
 */
package com.norsavio.online;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norsavio.online.adapters.ClassDateRecyclerViewAdapter;
import com.norsavio.online.base.BaseActivity;
import com.norsavio.online.events.RecyclerViewItemChange;
import com.norsavio.online.models.ClassDate;
import com.norsavio.online.rest.UserService;
import com.norsavio.online.util.RestUtil;
import com.norsavio.online.util.SessionUtil;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;

import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own listener for the two buttons, the radio group and the Realm result set,
 * so each callback below is wired by passing this.
 */
public class ScheduleMissClassActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, RealmChangeListener<RealmResults<ClassDate>> {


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

    @BindView(R.id.classDays)
    RecyclerView mClassDaysRecyclerView;
    @BindView(R.id.schedule_button)
    Button mScheduleButton;

    @BindView(R.id.actionOptions)
    RadioGroup mActionOptions;
    @BindView(R.id.option_repo_yes)
    RadioButton mOptionYes;
    @BindView(R.id.option_repo_after)
    RadioButton mOptionAfter;
    @BindView(R.id.option_repo_no)
    RadioButton mOptionNo;

    @BindView(R.id.motiveText)
    EditText mMotiveText;

    /**
     * Replaced on every applyData call, so it always wraps the current mClassDatesList.
     */
    ClassDateRecyclerViewAdapter classDateAdapter;

    //Rest Calls related atributes
    private Call<ResponseBody> loadCall = null;
    /**
     * Like loadCall, kept so stopLoadingData can cancel whichever request is still pending; each
     * stays null until its first request.
     */
    private Call<ResponseBody> scheduleCall = null;

    //Call cache
    private static final String REST_CACHE_ID = "class_dates";
    /**
     * Key and value passed to RestUtil.shouldAccessRest to decide whether stored class dates need
     * a refetch; setAccess records the same key after each successful fetch.
     */
    private static final int REST_CACHE_TIME = 300;

    /**
     * Option codes sent to the server as the make-up choice; mOption holds one of them from
     * onCreate on, and doDone branches on them.
     */
    private static final String OPTION_SCHEDULE_YES = "reschedule";
    private static final String OPTION_SCHEDULE_NO = "no_reschedule";
    private static final String OPTION_SCHEDULE_AFTER = "reschedule_after";

    /**
     * Submission state: mOption follows the radio group, and mDate and mActivity come from the
     * selected ClassDate row. The last two stay null until data is applied, which doSave rejects.
     */
    private String mOption;
    private Date mDate;
    private String mActivity;

    Button reloadButton;
    ImageButton closeButton;
    /**
     * Live query result, held so its change listener can be removed in stopLoadingData and so
     * event positions can be mapped back to rows.
     */
    RealmResults<ClassDate> mClassDatesList;

    /**
     * Right-hand gap, in pixels, that HorizontalSpaceItemDecoration adds after each day item.
     */
    int HORIZONTAL_ITEM_SPACE = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_miss_class);
        ButterKnife.bind(this);

        applyToolbarHeight(mToolbar, -1);

        // Days scroll sideways; false keeps the earliest date, index 0 of the ascending sort, on
        // the left.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mClassDaysRecyclerView.setLayoutManager(mLayoutManager);
        mClassDaysRecyclerView.addItemDecoration(new HorizontalSpaceItemDecoration(HORIZONTAL_ITEM_SPACE));

        mCloseButton.setOnClickListener(this);
        mScheduleButton.setOnClickListener(this);

        mActionOptions.setOnCheckedChangeListener(this);
        //Set reschedule option as default
        mOptionYes.setChecked(true);
        mOption = OPTION_SCHEDULE_YES;

        //Error message if it is offline error
        reloadButton = mErrorContainer.findViewById(com.norsavio.online.release.R.id.reloadErrorButton);
        // Retry reruns the whole load, including the Realm query and the cache check.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopLoadingData();
                startLoadingData();
            }
        });

        closeButton = mErrorContainer.findViewById(R.id.closeErrorButton);
        // Leaves for HomeActivity as the root of a new task and clears the back stack, the same
        // way onBackPressed does.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ScheduleMissClassActivity.this, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event of a press, with repeat count 0, is routed to
        // onBackPressed and consumed; every other key event gets the default handling.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back never returns to the previous screen; it starts HomeActivity in a fresh task with
        // everything beneath it cleared.
        Intent intent = new Intent(ScheduleMissClassActivity.this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onStart(){
        super.onStart();

        // Loading runs on every start, so returning to the screen re-queries and may refetch; when
        // offline it shows the offline panel without touching Realm.
        if (RestUtil.isNetworkAvailable()) {
            startLoadingData();
        }
        else {
            failLoadingState(FAILED_TYPE.OFFLINE);
        }

        // Guarded because onStart runs on every return to the screen, while unregistering only
        // happens in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        // Cancels pending requests and detaches the Realm listener so callbacks stop updating a
        // hidden screen; EventBus stays registered until onDestroy.
        stopLoadingData();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    protected void startLoadingData() {
        startLoadingState();

        // Sorted by date, then activity, so index 0 is the earliest class and the positions the
        // adapter shows match indexes into this list.
        String [] fields = {"date", "activity"};
        Sort [] sortOrder = {Sort.ASCENDING, Sort.ASCENDING};
        mClassDatesList = getRealm().where(ClassDate.class).sort(fields, sortOrder).findAll();
        // Added on each load and removed in stopLoadingData; when a fetch rewrites the table, this
        // listener fires onChange.
        mClassDatesList.addChangeListener(this);

        boolean shouldRequest = RestUtil.shouldAccessRest(REST_CACHE_ID, REST_CACHE_TIME);

        // Requests when nothing is stored or the cache entry is due, otherwise shows the stored
        // rows right away. For example, 0 stored rows forces a request even if RestUtil would
        // allow the cache.
        if (mClassDatesList.size() == 0 || shouldRequest) {
            UserService service = getRetrofit().create(UserService.class);
            loadCall = service.getNextClasses(SessionUtil.getAuthKey());
            loadCall.enqueue(new NextClassesDatesCall());
        }
        else {
            applyData();
            successLoadingState();
        }
    }
    @Override
    public void onChange(RealmResults<ClassDate> objects){
        // Realm calls this when the query's rows change, as after NextClassesDatesCall replaces
        // them; the redraw is skipped when isShowing returns false.
        if(isShowing()){
            applyData();
        }
    }
    protected void stopLoadingData() {
        if (loadCall != null) {
            loadCall.cancel();
        }
        if (scheduleCall != null) {
            scheduleCall.cancel();
        }
        if (mClassDatesList != null) {
            mClassDatesList.removeChangeListener(this);
        }
    }


    /**
     * Builds a fresh adapter over the live results and resets the selection to the first row. With
     * an empty list, mDate and mActivity keep their previous values, which may be null.
     */
    protected void applyData() {
        classDateAdapter = new ClassDateRecyclerViewAdapter(this,mClassDatesList);
        mClassDaysRecyclerView.setAdapter(classDateAdapter);
        mClassDaysRecyclerView.invalidate();
        classDateAdapter.notifyDataSetChanged();
        if (mClassDatesList.size() > 0) {
            mDate = mClassDatesList.get(0).getDate();
            mActivity = mClassDatesList.get(0).getActivity();
        }
    }

    /**
     * Shows only the progress bar while a load or submit runs; the form and the error panel are
     * both hidden.
     */
    protected void startLoadingState() {
        mProgress.setVisibility(View.VISIBLE);
        mContainer.setVisibility(View.GONE);
        mErrorContainer.setVisibility(View.GONE);
    }

    protected void successLoadingState() {
        doneLoadingState();
        mErrorContainer.setVisibility(View.GONE);
        mContainer.setVisibility(View.VISIBLE);
    }
    /**
     * setFailedType fills the error panel for the given type before the panel is made visible.
     */
    protected void failLoadingState(FAILED_TYPE type) {
        doneLoadingState();
        mContainer.setVisibility(View.GONE);

        this.setFailedType(mErrorContainer, type);

        mErrorContainer.setVisibility(View.VISIBLE);
    }

    protected void doneLoadingState() {
        mProgress.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The close button's id comes from com.norsavio.online.release.R, so it is compared against
        // that constant.
        if (v.getId() == com.norsavio.online.release.R.id.closeButton) {
            onBackPressed();
        }
        else if(v.getId() == R.id.schedule_button) {
            doSave();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == mOptionYes.getId()) {
            mOption = OPTION_SCHEDULE_YES;
        }
        else if (checkedId == mOptionAfter.getId()) {
            mOption = OPTION_SCHEDULE_AFTER;
        }
        else {
            mOption = OPTION_SCHEDULE_NO;
        }
    }

    /**
     * Delivered on the main thread. item.position is used directly as an index into
     * mClassDatesList, so it must refer to the same sorted result the adapter was given.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeRecyclerViewItemEvent(RecyclerViewItemChange item){
        mDate = mClassDatesList.get(item.position).getDate();
        mActivity = mClassDatesList.get(item.position).getActivity();
    }

    /**
     * All three checks run before any return, so every problem shows at once; only when none fails
     * does it switch to progress and send the request.
     */
    public void doSave() {
        // Clears the last error so a reason that has since been typed no longer shows it.
        mMotiveText.setError(null);
        boolean hasError = false;

        if (mOption == null || mOption.isEmpty()) {
            Toast.makeText(this, getString(R.string.schedule_select_repo_option), Toast.LENGTH_LONG).show();
            hasError = true;
        }

        String motive = mMotiveText.getText().toString();
        if (TextUtils.isEmpty(motive)) {
            mMotiveText.setError(getString(R.string.schedule_empty_motive));
            hasError = true;
        }

        if (mDate == null || mActivity == null) {
            Toast.makeText(this, getString(R.string.schedule_empty_date), Toast.LENGTH_LONG).show();
            hasError = true;
        }

        if (!hasError) {

            startLoadingState();
            //Hide keyboard
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mContainer.getWindowToken(), 0);

            // The date is sent as yyyy-MM-dd in UTC with US digits. A Date at midnight UTC formats
            // as that UTC day, even on a device west of UTC where local time is still the previous
            // day.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            UserService service = getRetrofit().create(UserService.class);
            // Arguments go in the order auth key, formatted date, reason, option code, activity.
            scheduleCall = service.scheduleMissedClass(SessionUtil.getAuthKey(), simpleDateFormat.format(mDate), motive, mOption, mActivity);
            scheduleCall.enqueue(new ScheduleMissedClassCall());
        }
    }

    /**
     * Runs only after a successful submit, so mOption has already passed doSave's check.
     * Reschedule opens FrequencyActivity with arg_no_cache set to true; the other two options show
     * the done message and go home through onBackPressed.
     */
    public void doDone() {
        if (mOption.equals(OPTION_SCHEDULE_YES)) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("arg_no_cache", true);
            Intent intent = new Intent(ScheduleMissClassActivity.this, FrequencyActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        else if (mOption.equals(OPTION_SCHEDULE_NO)) {
            Toast.makeText(this, getString(R.string.schedule_done), Toast.LENGTH_LONG).show();
            onBackPressed();
        }
        else {
            Toast.makeText(this, getString(R.string.schedule_done), Toast.LENGTH_LONG).show();
            onBackPressed();
        }
    }

    /**
     * Handles the class dates fetch. On success the Realm write, not this callback, redraws the
     * list through onChange; this callback only switches the panels.
     */
    public class NextClassesDatesCall implements Callback<ResponseBody> {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            Realm realm = null;
            try {
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    JSONObject jsonObjResult = new JSONObject(result);

                    // Uses its own Realm instance, closed after the commit, instead of the
                    // activity's getRealm().
                    realm = Realm.getDefaultInstance();

                    realm.beginTransaction();

                    // Removes any previous entry
                    realm.delete(ClassDate.class);

                    // Delete and insert share one transaction, so the listener sees the new set in
                    // a single change. A body without a data array throws JSONException and is
                    // reported as an error.
                    realm.createAllFromJson(ClassDate.class, jsonObjResult.getJSONArray("data"));

                    realm.commitTransaction();

                    realm.close();

                    // Recorded only after the rows are stored, so a failed fetch records no access
                    // for the cache key.
                    RestUtil.setAccess(REST_CACHE_ID);

                    successLoadingState();

                } else {
                    // 401 / 403 means that the session has expired
                    if (response.code() == HttpURLConnection.HTTP_FORBIDDEN || response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        SessionUtil.logoff(ScheduleMissClassActivity.this);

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
            FAILED_TYPE errorType = FAILED_TYPE.ERROR;

            // Reported as offline only when host lookup failed and the device also has no network.
            // Other failures, including a cancel from stopLoadingData, show the generic error.
            if (t instanceof UnknownHostException && !RestUtil.isNetworkAvailable()) {
                errorType = FAILED_TYPE.OFFLINE;
            }
            failLoadingState(errorType);
        }
    }

    /**
     * Handles the submit. Success hands off to doDone, 401 and 403 log off, and anything else
     * shows the error panel in place of the form.
     */
    public class ScheduleMissedClassCall implements Callback<ResponseBody> {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            try {
                if (response.isSuccessful()) {
                    doDone();
                } else {
                    // 401 / 403 means that the session has expired
                    if (response.code() == HttpURLConnection.HTTP_FORBIDDEN || response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        SessionUtil.logoff(ScheduleMissClassActivity.this);
                    } else {
                        failLoadingState(FAILED_TYPE.ERROR);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                failLoadingState(FAILED_TYPE.ERROR);
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            FAILED_TYPE errorType = FAILED_TYPE.ERROR;

            if (t instanceof UnknownHostException && !RestUtil.isNetworkAvailable()) {
                errorType = FAILED_TYPE.OFFLINE;
            }

            failLoadingState(errorType);
        }
    }


    /**************************************
     * Recyclerview item space
     **************************************/
    public class HorizontalSpaceItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Despite the name, the value is applied as a right-side gap in pixels.
         */
        private final int spaceHeight;

        public HorizontalSpaceItemDecoration(int spaceHeight) {
            this.spaceHeight = spaceHeight;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // Only the right edge gets space, including after the last item; the other edges stay
            // at zero.
            outRect.right = spaceHeight;
        }
    }
}
