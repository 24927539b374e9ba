/*
 * Lets the user choose a replacement date, time and classroom for a missed class of the activity
 * named in the ID_ACTIVITY extra, then submit that choice with a motive. onStart fetches all
 * available slots as one JSON document. parseJson keeps that document in mResultJson and extracts
 * the dates, and applyData shows them and selects the first one. Selecting a date rebuilds the
 * time list from mResultJson and selects its first time. That in turn rebuilds the classroom radio
 * buttons, so mDate must already be set when selectTime runs. doSave checks the choices and posts
 * them; on success the local pending row is deleted and the done screen replaces the task.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norsavio.online.adapters.DateRecyclerViewAdapter;
import com.norsavio.online.adapters.TimeRecyclerViewAdapter;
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

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One instance serves as click listener for the buttons, item listener for both adapters and
 * checked-change listener for the classroom RadioGroup; onItemClick tells the two adapters apart
 * by identity.
 */
public class RepositionActivity
		extends BaseActivity
		implements View.OnClickListener, DateRecyclerViewAdapter.OnClickItemListener,
		           TimeRecyclerViewAdapter.OnClickItemListener, RadioGroup.OnCheckedChangeListener {

	public static final String ID_ACTIVITY_ARG = "ID_ACTIVITY";
	/**
	 * Gap written straight into outRect.right by HorizontalSpaceItemDecoration for both horizontal
	 * lists, so it is in pixels.
	 */
	int HORIZONTAL_ITEM_SPACE = 5;

	ImageButton closeButton;
	Button      reloadButton;
	/**
	 * Filled by parseJson and read by applyData and onItemClick; the times and classrooms lists
	 * below are rebuilt on every date or time selection.
	 */
	List<Date>        mAvailableDatesList;
	List<String>      mAvailableTimesList;
	List<JSONObject>  mAvailableClassroomsList;
	/**
	 * The current selection (mDate, mTime, mClassroom) is what doSave validates and sends.
	 */
	Date              mDate;
	String            mTime;
	String            mActivity;
	JSONObject        mClassroom;
	/**
	 * Both calls are kept so stopLoadingData can cancel whichever is still in flight when the
	 * activity stops.
	 */
	Call<ResponseBody> loadCall     = null;
	Call<ResponseBody> repositionCall = null;
	/**
	 * Shared by parseJson, selectDate and selectTime; a date parsed from the JSON must format back
	 * to the same "date" string for the lookups to match.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	DateRecyclerViewAdapter dateAdapter;
	TimeRecyclerViewAdapter timeAdapter;

	@BindView (R.id.toolbar) View mToolbar;
	@BindView (com.norsavio.online.release.R.id.closeButton) ImageButton mCloseButton;
	@BindView (R.id.progress) ProgressBar mProgress;
	@BindView (R.id.noResults) View mNoResults;
	@BindView (R.id.container) View mContainer;
	@BindView (com.norsavio.online.release.R.id.error_container) View mErrorContainer;
	@BindView (R.id.repositionMessage) TextView mRepositionMessage;

	@BindView (R.id.classDays) RecyclerView mClassDays;
	@BindView (R.id.classEval) TextView     mClassEval;

	@BindView (R.id.timeList) RecyclerView mTimeList;

	@BindView (R.id.classroomList) RadioGroup mClassroomList;

	@BindView (R.id.motiveLabel) TextView mMotiveLabel;
	@BindView (R.id.motiveField) EditText mMotive;

	@BindView (R.id.confirm_button) Button mConfirmButton;
	@BindView (R.id.emptyExitButton) Button mEmptyExitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reposition);
		ButterKnife.bind(this);
		// Parsing and formatting both in UTC makes that round trip exact whatever the device time
		// zone is.
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The launching intent must carry extras; without them getExtras() returns null and this
		// line throws.
		mActivity = getIntent().getExtras().getString(ID_ACTIVITY_ARG);
		applyToolbarHeight(mToolbar, -1);
		mCloseButton.setOnClickListener(this);
		mConfirmButton.setOnClickListener(this);
		mEmptyExitButton.setOnClickListener(this);
		mClassDays.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		mClassDays.addItemDecoration(new HorizontalSpaceItemDecoration(HORIZONTAL_ITEM_SPACE));
		mTimeList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		mTimeList.addItemDecoration(new HorizontalSpaceItemDecoration(HORIZONTAL_ITEM_SPACE));

		// The reload and close buttons sit inside the error container's layout, so they are found
		// there rather than bound with the other views.
		reloadButton = mErrorContainer.findViewById(com.norsavio.online.release.R.id.reloadErrorButton);
		reloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadingData();
			}
		});

		closeButton = mErrorContainer.findViewById(R.id.closeErrorButton);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Data is fetched again on every start, because onStop cancels any pending calls.
		if (RestUtil.isNetworkAvailable())
			startLoadingData();
		else
			failLoadingState(FAILED_TYPE.OFFLINE);
	}

	@Override
	public void onStop() {
		stopLoadingData();
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first, non-repeated back press is routed to onBackPressed and consumed, so the default
		// finish never runs.
		if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			onBackPressed();
			return true;            // consume.
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Clearing the task discards the back stack and leaves HomeActivity as the only screen.
		Intent intent = new Intent(this, HomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	protected void startLoadingData() {
		startLoadingState();
		loadCall = getRetrofit().create(UserService.class)
		                        .getRepositionAvailableDates(SessionUtil.getAuthKey(), mActivity);
		// MissedClassesDatesCall parses the body and then drives the success or failure states.
		loadCall.enqueue(new MissedClassesDatesCall());
	}

	protected void stopLoadingData() {
		// stop data
		if (loadCall != null) loadCall.cancel();
		if (repositionCall != null) repositionCall.cancel();
	}

	/**
	 * Must follow parseJson, since it reads mAvailableDatesList. With at least one date, it builds
	 * the date adapter and selects the first date, which cascades down to the first time and the
	 * classroom buttons.
	 */
	protected void applyData() {
		// apply data
		if (mAvailableDatesList.size() > 0) {
			mContainer.setVisibility(View.VISIBLE);
			mNoResults.setVisibility(View.GONE);
			// change texts
			mClassEval.setText(mActivity);
			mRepositionMessage.setText(getString(R.string.reposition_message, mActivity));
			// adapt recycler view
			dateAdapter = new DateRecyclerViewAdapter(this, mAvailableDatesList);
			dateAdapter.setOnClickItemListener(this);
			mClassDays.setAdapter(dateAdapter);
			mClassDays.invalidate();
			dateAdapter.notifyDataSetChanged();
			selectDate(mAvailableDatesList.get(0));
		} else {
			mNoResults.setVisibility(View.VISIBLE);
			mContainer.setVisibility(View.GONE);
		}
	}

	protected void startLoadingState() {
		// show loading state
		mProgress.setVisibility(View.VISIBLE);
		mContainer.setVisibility(View.GONE);
		mErrorContainer.setVisibility(View.GONE);
	}

	/**
	 * Hides the progress and error views, then shows either the form or the no-results view
	 * depending on whether any dates were parsed.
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
	 * Passes the failure kind to setFailedType so the error container can be set up for OFFLINE or
	 * ERROR before it is shown.
	 */
	protected void failLoadingState(FAILED_TYPE errorType) {
		doneLoadingState();
		mContainer.setVisibility(View.GONE);
		setFailedType(mErrorContainer, errorType);
		mErrorContainer.setVisibility(View.VISIBLE);
	}

	protected void doneLoadingState() {
		mProgress.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == mCloseButton.getId() || view.getId() == mEmptyExitButton.getId()) this.onBackPressed();
		else if (view.getId() == mConfirmButton.getId()) {
			doSave();
		}
	}

	@Override
	public void onItemClick(int position, RecyclerView.Adapter adapter) {
		if (adapter == dateAdapter) selectDate(mAvailableDatesList.get(position));
		else selectTime(mAvailableTimesList.get(position));
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		mMotive.requestFocus();
		try {
			mClassroom = mAvailableClassroomsList.get(checkedId);
		} catch (Exception e) {
			e.printStackTrace();
			failLoadingState(FAILED_TYPE.ERROR);
		}
	}

	JSONObject mResultJson;

	/**
	 * Expects {"data":[{"date":"yyyy-MM-dd","times":[...]},...]}. The whole object is kept for the
	 * later selection lookups. If a parse error occurs partway through, the dates read up to that
	 * point stay in the list and the error state is shown.
	 */
	public void parseJson(JSONObject resultJson) {
		mAvailableDatesList = new ArrayList<>();
		try {
			mResultJson = resultJson;
			for (int i = 0; i < resultJson.getJSONArray("data")
			                              .length(); i++) {
				String currentDate = resultJson.getJSONArray("data")
				                               .getJSONObject(i)
				                               .getString("date");
				mAvailableDatesList.add(sdf.parse(currentDate));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			failLoadingState(FAILED_TYPE.ERROR);
		}
	}

	/**
	 * Scans every day entry whose "date" equals the selected date and collects the "time" strings
	 * of its "times" array; entries sharing a date have their times appended together. With no
	 * times, get(0) throws, and the catch shows the error state.
	 */
	public void selectDate(Date date) {
		String sdfDate = sdf.format(date);
		mDate = date;
		mAvailableTimesList = new ArrayList<>();
		try {
			for (int i = 0; i < mResultJson.getJSONArray("data")
			                               .length(); i++) {
				JSONObject tmpDay = mResultJson.getJSONArray("data")
				                               .getJSONObject(i);
				if (tmpDay.getString("date")
				          .equals(sdfDate))
					for (int j = 0; j < tmpDay.getJSONArray("times")
					                          .length(); j++) {
						JSONObject currentTime = tmpDay.getJSONArray("times")
						                               .getJSONObject(j);
						mAvailableTimesList.add(currentTime.getString("time"));
					}
			}
			timeAdapter = new TimeRecyclerViewAdapter(this, mAvailableTimesList);
			timeAdapter.setOnClickItemListener(this);
			mTimeList.setAdapter(timeAdapter);
			mTimeList.invalidate();
			timeAdapter.notifyDataSetChanged();
			selectTime(mAvailableTimesList.get(0));
		}
		catch (Exception e) {
			e.printStackTrace();
			failLoadingState(FAILED_TYPE.ERROR);
		}
	}

	/**
	 * Walks data, then times, then classrooms, and keeps, in order, the classroom objects of the
	 * entry that matches both mDate and the given time.
	 */
	public void selectTime(String time) {
		String sdfDate = sdf.format(mDate);
		mTime = time;
		// A time without classrooms leaves none chosen, not the one of the time picked before.
		mClassroom = null;
		mAvailableClassroomsList = new ArrayList<>();
		try {
			// scorro il json cercando il giorno selezionato
			for (int i = 0; i < mResultJson.getJSONArray("data")
			                               .length(); i++) {
				JSONObject tmpDay = mResultJson.getJSONArray("data")
				                               .getJSONObject(i);
				if (tmpDay.getString("date")
				          .equals(sdfDate)) for (int j = 0; j < tmpDay.getJSONArray("times")
				                                                      .length(); j++) {
					JSONObject currentTime = tmpDay.getJSONArray("times")
					                               .getJSONObject(j);
					if (currentTime.getString("time")
					               .equals(time))
						for (int k = 0; k < currentTime.getJSONArray("classrooms")
						                               .length(); k++) {
							JSONObject currentClassroom = currentTime.getJSONArray("classrooms")
							                                         .getJSONObject(k);
							mAvailableClassroomsList.add(currentClassroom);
						}
				}
			}

			// The listener is attached before the buttons are added, so adding the pre-checked
			// first button makes RadioGroup report id 0 and sets mClassroom to the first
			// classroom.
			mClassroomList.removeAllViews();
			mClassroomList.setOnCheckedChangeListener(this);
			int mCurrentIndex = 0;
			for (JSONObject classroom : mAvailableClassroomsList) {
				RadioButton rbtn = new RadioButton(this);
				rbtn.setChecked(mCurrentIndex == 0);
				rbtn.setText(classroom.getString("name"));
				// The id equals the list index, which onCheckedChanged relies on.
				rbtn.setId(mCurrentIndex);
				mClassroomList.addView(rbtn);
				mCurrentIndex++;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			failLoadingState(FAILED_TYPE.ERROR);
		}
	}

	/**
	 * Every check runs without returning early, so each missing field raises its own toast or
	 * field error in a single pass; the request is sent only when none failed.
	 */
	public void doSave() {
		/* Reset errors. */
		mMotive.setError(null);

		boolean cancel = false;
		if (mTime == null || mTime.isEmpty()) {
			Toast.makeText(this, getString(R.string.reposition_time_not_selected), Toast.LENGTH_LONG)
			     .show();
			cancel = true;
		}
		if (mClassroom == null) {
			Toast.makeText(this, getString(R.string.reposition_classroom_not_selected), Toast.LENGTH_LONG)
			     .show();
			cancel = true;
		}
		String motive = mMotive.getText()
		                       .toString();
		if (TextUtils.isEmpty(motive)) {
			mMotive.setError(getString(R.string.schedule_empty_motive));
			mMotive.requestFocus();
			cancel = true;
		}
		if (mDate == null || mActivity == null) {
			Toast.makeText(this, getString(R.string.schedule_empty_date), Toast.LENGTH_LONG)
			     .show();
			cancel = true;
		}

		/* Chiamata al server */
		if (!cancel) {
			startLoadingState();

			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mContainer.getWindowToken(), 0);

			try {
				// Same pattern and UTC zone as the field formatter, so the date sent matches the
				// string the server listed.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

				// mClassroom.getString("id") may throw a JSONException, which the catch below
				// turns into the error state.
				repositionCall = getRetrofit().create(UserService.class)
				                              .scheduleRepositionIn(SessionUtil.getAuthKey(), mActivity, "internal",
				                                                    sdf.format(mDate), motive, mTime,
				                                                    mClassroom.getString("id"));
				repositionCall.enqueue(new RepositionCall());
			}
			catch (Exception e) {
				e.printStackTrace();
				failLoadingState(FAILED_TYPE.ERROR);
			}
		}
	}

	/**
	 * Adds spaceHeight to the right of every item, the last one included, and nothing on the other
	 * sides.
	 */
	public class HorizontalSpaceItemDecoration
			extends RecyclerView.ItemDecoration {
		private final int spaceHeight;

		public HorizontalSpaceItemDecoration(int spaceHeight) {
			this.spaceHeight = spaceHeight;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			outRect.right = spaceHeight;
		}
	}

	/**
	 * Handles the response that lists available dates.
	 */
	public class MissedClassesDatesCall
			implements Callback<ResponseBody> {

		@Override
		public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
			try {
				if (response.isSuccessful()) {
					// convert body response to string and then parse it to JSONObject
					String     responseBodyString = response.body()
					                                        .string();
					JSONObject resultJson = new JSONObject(responseBodyString);
					// The state updates follow whether or not parseJson ran, and both read
					// mAvailableDatesList; an exception from them is caught below and shown as an
					// error.
					if (resultJson.getBoolean("success") && resultJson.has("data")) parseJson(resultJson);
					successLoadingState();
					applyData();
				} else {
					// 401 and 403 end the session through SessionUtil.logoff instead of showing
					// the error view.
					if (response.code() == HttpURLConnection.HTTP_FORBIDDEN || response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
						SessionUtil.logoff(RepositionActivity.this);
					} else {
						failLoadingState(FAILED_TYPE.ERROR);
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				failLoadingState(FAILED_TYPE.ERROR);
			}
		}

		@Override
		public void onFailure(Call<ResponseBody> call, Throwable t) {
			FAILED_TYPE errorType = FAILED_TYPE.ERROR;
			// OFFLINE is chosen only when host resolution failed and the device reports no
			// network; every other failure is a generic error.
			if (t instanceof UnknownHostException && !RestUtil.isNetworkAvailable()) errorType = FAILED_TYPE.OFFLINE;
			failLoadingState(errorType);
		}
	}

	/**
	 * Handles the response to the reposition request.
	 */
	public class RepositionCall
			implements Callback<ResponseBody> {

		@Override
		public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
			try {
				if (response.isSuccessful()) {
					// remove current pending reposition
					Realm realm = Realm.getDefaultInstance();
					realm.beginTransaction();
					// retrieve data from DB
					MissedClass row = getRealm().where(MissedClass.class)
					                            .equalTo("activity_id", mActivity)
					                            .findFirst();
					// delete the pending row
					if (row != null) row.deleteFromRealm();
					realm.commitTransaction();
					realm.close();
					// clean REST CACHE
					RestUtil.cleanRestCache("repositions_list");
					// get done page
					SimpleDateFormat dateParser = new SimpleDateFormat("dd/MM EEEE", Locale.US);
					dateParser.setTimeZone(TimeZone.getTimeZone("UTC"));

					// The done screen replaces the whole task and gets the confirmed choice as
					// string extras.
					Intent resultIntent = new Intent(RepositionActivity.this, RepositionDoneActivity.class);
					resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					resultIntent.putExtra("ARG_TYPE", "ARG_TYPE_IN");
					resultIntent.putExtra("ARG_ACTIVITY", mActivity);
					resultIntent.putExtra("ARG_DATE", dateParser.format(mDate));
					resultIntent.putExtra("ARG_TIME", RepositionActivity.this.mTime);
					resultIntent.putExtra("ARG_CLASSROOM", mClassroom.getString("name"));
					startActivity(resultIntent);
				} else {
					if (response.code() == HttpURLConnection.HTTP_FORBIDDEN || response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
						SessionUtil.logoff(RepositionActivity.this);
					} else {
						failLoadingState(FAILED_TYPE.ERROR);
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				failLoadingState(FAILED_TYPE.ERROR);
			}
		}

		@Override
		public void onFailure(Call<ResponseBody> call, Throwable t) {
			FAILED_TYPE errorType = FAILED_TYPE.ERROR;
			if (t instanceof UnknownHostException && !RestUtil.isNetworkAvailable()) errorType = FAILED_TYPE.OFFLINE;
			failLoadingState(errorType);
		}
	}
}
