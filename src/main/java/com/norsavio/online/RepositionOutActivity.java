/*
 * Lets a user pick a day, an hour range and a free-text location for an outgoing class reposition,
 * then sends the request to the server. onStart fetches the available days for the activity id
 * from the intent, and the parsed list fills a horizontal day picker whose first entry is
 * preselected; onStop cancels any request still pending. Range bar moves and day taps keep mDate,
 * mTimeStart and mTimeLimit current, and doSave validates them together with the location field
 * before posting. On success a matching MissedClass record is removed locally and
 * RepositionDoneActivity opens, while a 401 or 403 logs the session off.
 */
package com.norsavio.online;

import android.app.Activity;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.appyvet.rangebar.IRangeBarFormatter;
import com.appyvet.rangebar.RangeBar;
import com.norsavio.online.adapters.DateRecyclerViewAdapter;
import com.norsavio.online.base.BaseActivity;
import com.norsavio.online.models.MissedClass;
import com.norsavio.online.rest.UserService;
import com.norsavio.online.util.RestUtil;
import com.norsavio.online.util.SessionUtil;

import io.realm.Realm;

import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RepositionOutActivity extends BaseActivity implements View.OnClickListener, DateRecyclerViewAdapter.OnClickItemListener {

    @BindView(R.id.toolbar)
    View mToolbar;
    /**
     * closeButton and error_container come from the R class of the release package, not from this
     * package's R.
     */
    @BindView(com.norsavio.online.release.R.id.closeButton)
    ImageButton mCloseButton;
    @BindView(R.id.progress)
    ProgressBar mProgress;
    @BindView(R.id.container)
    View mContainer;
    @BindView(R.id.noResults)
    View mNoResults;
    @BindView(com.norsavio.online.release.R.id.error_container)
    View mErrorContainer;
    @BindView(R.id.repositionMessage)
    TextView mRepositionMessage;
    @BindView(R.id.classDays)
    RecyclerView mClassDays;
    @BindView(R.id.classEval)
    TextView mClassEval;
    @BindView(R.id.timeSeeker)
    RangeBar mTimeSeeker;
    @BindView(R.id.locationField)
    EditText mLocationField;
    @BindView(R.id.confirm_button)
    Button mConfirmButton;
    @BindView(R.id.emptyExitButton)
    Button mEmptyExitButton;

    /**
     * Created anew on every applyData, so each successful load replaces the adapter.
     */
    DateRecyclerViewAdapter dateAdapter;

    /**
     * Looked up inside mErrorContainer in onCreate rather than bound by ButterKnife.
     */
    Button reloadButton;
    ImageButton closeButton;

    /**
     * Null until the first dates response is parsed. Each index matches the adapter position
     * reported to onItemClick.
     */
    List<Date> mAvailableDatesList;

    /**
     * Intent extra holding the activity id; it is sent in both requests and also shown as the
     * class text.
     */
    public static final String ID_ACTIVITY_ARG = "ID_ACTIVITY";

    /**
     * Kept so stopLoadingData can cancel whichever request is in flight.
     */
    Call<ResponseBody> loadCall = null;
    Call<ResponseBody> repositionCall = null;

    /**
     * Reads and writes the server's day strings. onCreate sets it to UTC, so a parsed day is
     * midnight UTC and formats back to the same string whatever the device time zone.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    String mLocation;

    /**
     * Form state read by doSave and RepositionCall: mDate is the chosen day, and mTimeStart and
     * mTimeLimit are "HH:00" strings.
     */
    String mActivity;
    Date mDate;
    String mTimeStart;
    String mTimeLimit;

    /**
     * Pixel gap added after each day item by HorizontalSpaceItemDecoration.
     */
    int HORIZONTAL_ITEM_SPACE = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reposition_out);
        ButterKnife.bind(this);

        // Must run before the first parse in AvailableDatesCall, which uses this same instance.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        Bundle arguments = getIntent().getExtras();

        // A missing extra leaves mActivity null, which doSave then reports as a missing date.
        mActivity = arguments.getString(ID_ACTIVITY_ARG);

        applyToolbarHeight(mToolbar, -1);

        mCloseButton.setOnClickListener(this);
        mConfirmButton.setOnClickListener(this);
        mEmptyExitButton.setOnClickListener(this);

        mClassDays.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false));
        mClassDays.addItemDecoration(new HorizontalSpaceItemDecoration(HORIZONTAL_ITEM_SPACE));

        // Pin labels show the pin value as an hour, so "8" displays as "08:00".
        mTimeSeeker.setFormatter(new IRangeBarFormatter() {
            @Override
            public String format(String value) {
                return RepositionOutActivity.this.formatTime(value);
            }
        });

        // Both pins are read on every move, so the two fields always hold the current pair; the
        // listener's own arguments are not used.
        mTimeSeeker.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                mTimeStart = RepositionOutActivity.this.formatTime(mTimeSeeker.getLeftPinValue());
                mTimeLimit = RepositionOutActivity.this.formatTime(mTimeSeeker.getRightPinValue());
            }
        });

        // Retry on the error panel restarts the whole dates load, whichever request failed.
        reloadButton = mErrorContainer.findViewById(com.norsavio.online.release.R.id.reloadErrorButton);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadingData();
            }
        });

        // Same exit as onBackPressed: HomeActivity becomes the root of a cleared task.
        closeButton = mErrorContainer.findViewById(R.id.closeErrorButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RepositionOutActivity.this, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The load runs on every start, so returning to the screen fetches the dates again. With
        // no network the offline panel is shown and no call is made.
        if (RestUtil.isNetworkAvailable()) {
            startLoadingData();
        } else {
            failLoadingState(FAILED_TYPE.OFFLINE);
        }
    }

    @Override
    public void onStop() {
        // With Retrofit, a cancelled call still reports through its callback's onFailure, as an
        // IOException, so it ends in the ERROR state.
        stopLoadingData();
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // As in RepositionDoneActivity, only the first back key-down is routed to onBackPressed
        // and consumed.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Leaves for HomeActivity in a cleared task rather than finishing back to the previous
        // screen.
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intent);
    }

    /**
     * Shows the spinner first, then sends the auth key with the activity id. Retrofit on Android
     * delivers the AvailableDatesCall result on the main thread, where the views can be touched.
     */
    protected void startLoadingData() {
        startLoadingState();

        UserService userService = getRetrofit().create(UserService.class);
        loadCall = userService.getExternalRepositionRangeDate(SessionUtil.getAuthKey(), mActivity);
        loadCall.enqueue(new AvailableDatesCall());
    }

    protected void stopLoadingData() {
        if (loadCall != null)
            loadCall.cancel();
        if (repositionCall != null)
            repositionCall.cancel();
    }

    /**
     * Called after successLoadingState with the freshly parsed list. An empty list shows the
     * no-results view instead of the form.
     */
    protected void applyData() {
        if (mAvailableDatesList.size() > 0) {
            mContainer.setVisibility(View.VISIBLE);
            mNoResults.setVisibility(View.GONE);

            mClassEval.setText(mActivity);
            mRepositionMessage.setText(getString(R.string.reposition_message, mActivity));

            // The adapter reports taps to onItemClick with a position in this same list.
            dateAdapter = new DateRecyclerViewAdapter(this, mAvailableDatesList);
            dateAdapter.setOnClickItemListener(this);

            mClassDays.setAdapter(dateAdapter);
            mClassDays.invalidate();
            dateAdapter.notifyDataSetChanged();

            // select the first available date
            mDate = mAvailableDatesList.get(0);

            // The change listener fires only on movement, so the pins' starting values are read
            // here. Without this, a user who never touched the bar would be stopped by doSave's
            // time check.
            mTimeStart = formatTime(mTimeSeeker.getLeftPinValue());
            mTimeLimit = formatTime(mTimeSeeker.getRightPinValue());

        } else {
            mNoResults.setVisibility(View.VISIBLE);
            mContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the form and the error panel while a request runs; mNoResults is left as it was.
     */
    protected void startLoadingState() {
        mProgress.setVisibility(View.VISIBLE);

        mContainer.setVisibility(View.GONE);
        mErrorContainer.setVisibility(View.GONE);
    }

    /**
     * Mirrors applyData's empty and non-empty split, so the matching panel is shown before the
     * form is filled.
     */
    protected void successLoadingState() {
        doneLoadingState();
        mErrorContainer.setVisibility(View.GONE);

        if (mAvailableDatesList.size() > 0) {
            mNoResults.setVisibility(View.GONE);
            mContainer.setVisibility(View.VISIBLE);
        } else {
            mNoResults.setVisibility(View.VISIBLE);
            mContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The failure type is handed to setFailedType together with the error panel before the panel
     * is made visible.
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
        // Views are matched by id; the close button and the empty-state exit button both lead
        // home.
        if (v.getId() == mCloseButton.getId() || v.getId() == mEmptyExitButton.getId()) {
            onBackPressed();
        } else if (v.getId() == mConfirmButton.getId()) {
            doSave();
        }
    }

    @Override
    public void onItemClick(int position, RecyclerView.Adapter adapter) {
        // The position indexes mAvailableDatesList directly, because the adapter was built on that
        // list.
        mDate = mAvailableDatesList.get(position);
    }

    public void doSave() {
        // Every check runs even after one fails, so all problems show at once; cancel only gates
        // the send.
        boolean cancel = false;

        // Reset errors.
        mLocationField.setError(null);

        // Catches times that are still unset, which is the case until applyData or the range
        // listener has run.
        if (mTimeStart == null || mTimeStart.isEmpty() || mTimeLimit == null || mTimeLimit.isEmpty()) {
            Toast.makeText(this, getString(R.string.reposition_time_not_selected), Toast.LENGTH_LONG).show();
            cancel = true;
        }
        mLocation = mLocationField.getText().toString();
        if (TextUtils.isEmpty(mLocation)) {
            mLocationField.setError(getString(R.string.reposition_out_location_empty));
            mLocationField.requestFocus();
            cancel = true;
        }
        // mDate is null until a dates response has been applied.
        if (mDate == null || mActivity == null) {
            Toast.makeText(this, getString(R.string.schedule_empty_date), Toast.LENGTH_LONG).show();
            cancel = true;
        }

        if (!cancel) {
            startLoadingState();
            // hide keyboard
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mContainer.getWindowToken(), 0);

            try {
                // A local UTC formatter, matching the field used for parsing, turns mDate back
                // into the server's day string.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

                // The endpoint takes dates and locations as JSON array text. One day and one
                // location are sent, for example a one-element day array and ["Gym"].
                JSONArray dates = new JSONArray();
                dates.put(0, sdf.format(mDate));
                JSONArray locations = new JSONArray();
                locations.put(0, mLocation);

                UserService userService = getRetrofit().create(UserService.class);
                // "external" is passed as a fixed argument, together with the start and end hours.
                repositionCall = userService.scheduleRepositionOut(SessionUtil.getAuthKey(), mActivity, "external", dates.toString(), mTimeStart, mTimeLimit, locations.toString());
                repositionCall.enqueue(new RepositionCall());

            } catch (Exception e) {
                e.printStackTrace();
                failLoadingState(FAILED_TYPE.ERROR);
            }
        }
    }

    /**
     * Pin values are whole hours as strings: "7" becomes "07:00" and "13" becomes "13:00". A
     * non-numeric value throws NumberFormatException.
     */
    public String formatTime(String time) {
        int hour = Integer.parseInt(time);
        return String.format(Locale.US, "%02d", hour) + ":00";
    }

    public class HorizontalSpaceItemDecoration extends RecyclerView.ItemDecoration {

        private final int spaceHeight;

        public HorizontalSpaceItemDecoration(int spaceHeight) {
            this.spaceHeight = spaceHeight;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // Only the right edge gets the gap, so items are separated horizontally and the last
            // item also has trailing space.
            outRect.right = spaceHeight;

        }
    }

    /**
     * Handles the scheduleRepositionOut result. On success it updates local data and moves to the
     * confirmation screen.
     */
    public class RepositionCall implements Callback<ResponseBody> {

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            try {
                if (response.isSuccessful()) {

                    Realm realm = Realm.getDefaultInstance();
                    realm.beginTransaction();
                    // Removes at most one MissedClass whose activity_id equals mActivity; if none
                    // is found the store is left unchanged. The transaction is opened on the
                    // default Realm instance.
                    MissedClass mc = RepositionOutActivity.this.getRealm().where(MissedClass.class)
                            .equalTo("activity_id", mActivity)
                            .findFirst();
                    if (mc != null) {
                        mc.deleteFromRealm();
                    }
                    realm.commitTransaction();
                    realm.close();

                    RestUtil.cleanRestCache("repositions_list");
                    // Display format for the confirmation screen, distinct from the yyyy-MM-dd
                    // wire format; UTC like the parse, so it shows the day the server sent.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM EEEE", Locale.US);
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

                    // Clearing the task means back from the confirmation screen goes through its
                    // own onBackPressed to home, never back here.
                    Intent intent = new Intent(RepositionOutActivity.this, RepositionDoneActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra(RepositionDoneActivity.ARG_TYPE, RepositionDoneActivity.ARG_TYPE_OUT);
                    intent.putExtra(RepositionDoneActivity.ARG_ACTIVITY, mActivity);
                    intent.putExtra(RepositionDoneActivity.ARG_DATE, sdf.format(mDate));
                    // Sent as one string, for example "08:00 - 12:00".
                    intent.putExtra(RepositionDoneActivity.ARG_TIME, mTimeStart + " - " + mTimeLimit);
                    intent.putExtra(RepositionDoneActivity.ARG_LOCATION, mLocation);

                    startActivity(intent);

                } else {
                    // A 403 or 401 ends the session; any other error code shows the error panel.
                    if (response.code() == HttpURLConnection.HTTP_FORBIDDEN || response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        SessionUtil.logoff(RepositionOutActivity.this);
                    } else {
                        failLoadingState(FAILED_TYPE.ERROR);
                    }
                }
            } catch (Exception e) {
                // Also catches failures in the Realm work or while starting the next activity.
                e.printStackTrace();
                failLoadingState(FAILED_TYPE.ERROR);
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            FAILED_TYPE type = FAILED_TYPE.ERROR;
            // OFFLINE only when the host lookup failed and the device reports no network. Other
            // failures, including a DNS error while connected, are ERROR.
            if (t instanceof UnknownHostException && !RestUtil.isNetworkAvailable()) {
                type = FAILED_TYPE.OFFLINE;
            }

            failLoadingState(type);
        }
    }

    /**
     * Handles the available-dates response. A successful body is parsed as an object whose "data"
     * array holds yyyy-MM-dd day strings.
     */
    public class AvailableDatesCall implements Callback<ResponseBody> {

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            try {
                if (response.isSuccessful()) {
                    // The body is read once here. A missing "data" array or a malformed day throws
                    // and goes to the catch.
                    String responseString = response.body().string();
                    JSONObject responseJson = new JSONObject(responseString);
                    JSONArray classArray = responseJson.getJSONArray("data");
                    // A fresh list replaces any earlier one before parsing, so a reload never
                    // appends.
                    mAvailableDatesList = new ArrayList<>();
                    for (int i = 0; i < classArray.length(); i++) {
                        Date dateTemp = sdf.parse(classArray.getString(i));
                        mAvailableDatesList.add(dateTemp);
                    }
                    // successLoadingState runs first to hide the spinner and choose the panels;
                    // applyData then fills the form.
                    successLoadingState();
                    applyData();
                } else {
                    if (response.code() == HttpURLConnection.HTTP_FORBIDDEN || response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        SessionUtil.logoff(RepositionOutActivity.this);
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
            FAILED_TYPE type = FAILED_TYPE.ERROR;
            if (t instanceof UnknownHostException && !RestUtil.isNetworkAvailable()) {
                type = FAILED_TYPE.OFFLINE;
            }

            failLoadingState(type);
        }
    }
}
