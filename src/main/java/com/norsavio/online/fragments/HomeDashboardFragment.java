/*
 * Shows the current user's home dashboard: a welcome line and level, an unread-notification badge,
 * the next class, the latest missed class, a teacher rating tile, a QR code tile and a two-entry
 * school-services menu. Every start goes through startLoadingData. It either asks RestUtil whether
 * the dashboard is due for a network refresh and then fetches it through UserService, or draws
 * straight from Realm. DashboardCall writes the JSON reply into Realm and the user object, stamps
 * the access time and then calls applyData, so the screen is always drawn from stored records
 * rather than from the raw reply. EventBus events either re-run the load or only update the badge.
 */
package com.norsavio.online.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norsavio.online.FrequencyActivity;
import com.norsavio.online.LessonActivity;
import com.norsavio.online.NotificationsActivity;
import com.norsavio.online.QRCodeActivity;
import com.norsavio.online.R;
import com.norsavio.online.RepositionsActivity;
import com.norsavio.online.ScheduleMissClassActivity;
import com.norsavio.online.TeacherEvalActivity;
import com.norsavio.online.adapters.MenuAdapter;
import com.norsavio.online.base.BaseActivity;
import com.norsavio.online.base.BaseFragment;
import com.norsavio.online.events.ChangeNotificationsCountEvent;
import com.norsavio.online.events.RefreshDashboardEvent;
import com.norsavio.online.events.TeacherRatingResponseEvent;
import com.norsavio.online.models.MissedClass;
import com.norsavio.online.models.NextClass;
import com.norsavio.online.models.RatingTeacher;
import com.norsavio.online.models.User;
import com.norsavio.online.rest.UserService;
import com.norsavio.online.util.PictureUtil;
import com.norsavio.online.util.RestUtil;
import com.norsavio.online.util.SessionUtil;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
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
 * The fragment is its own click listener for the dashboard tiles and its own item listener for the
 * services list; onClick dispatches on view ids and onItemClick on menu keys.
 */
public class HomeDashboardFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private final static String TAG = "HomeDashboardFragment";
    /**
     * Key under which RestUtil tracks dashboard fetches; the same key goes to shouldAccessRest
     * before loading and to setAccess after a successful save.
     */
    private final static String REST_CACHE_ID = "dashboard";
    /**
     * Keys of the services menu; onItemClick compares the clicked item's key against these
     * constants, so the map built in onCreateView and those comparisons must use the same strings.
     */
    private final static String SCHOOL_SERVICE_REPOSICOES = "minhas_reposicoes";
    private final static String SCHOOL_SERVICE_SCHEDULE_MISSCLASS = "programacao_falta";
    /**
     * Passed with REST_CACHE_ID to RestUtil.shouldAccessRest, which decides from it whether stored
     * data is reused instead of sending a new request.
     */
    private final static int REST_CACHE_TIME = 60;

    public static HomeDashboardFragment newInstance() {
        return new HomeDashboardFragment();
    }

    @BindView(R.id.progressBar)
    ProgressBar mProgressBar;
    @BindView(R.id.container)
    ScrollView mContainer;
    @BindView(com.norsavio.online.release.R.id.error_container)
    View mErrorContainer;

    @BindView(R.id.welcomeMessage)
    TextView welcomeMessage;
    @BindView(R.id.levelText)
    TextView levelText;
    @BindView(R.id.noty)
    View notyView;
    @BindView(R.id.notifications_count)
    TextView notificationsCount;
    @BindView(R.id.notification_container)
    View notificationsContainer;
    @BindView(R.id.nextClassWidget)
    View nextClassWidget;
    @BindView(R.id.nextClassDateText)
    TextView nextClassDateText;
    @BindView(R.id.nextClass)
    TextView nextClassView;
    @BindView(R.id.frequencyWidget)
    View frequencyWidget;
    @BindView(R.id.frequencyMessage)
    TextView frequencyMessage;
    @BindView(R.id.teacherWidget)
    View teacherWidget;
    @BindView(R.id.teacherName)
    TextView teacherName;
    @BindView(R.id.teacherAvatar)
    ImageView teacherAvatar;
    @BindView(R.id.qrCodeWidget)
    View qrCodeWidget;

    @BindView(R.id.schoolAreaWidget)
    View schoolAreaWidget;
    @BindView(R.id.schoolServices)
    ListView schoolServicesListView;

    /**
     * Not bound by annotation but looked up by hand inside the error container in onCreateView, so
     * they are set only after onCreateView has run.
     */
    ImageButton closeButton;
    Button reloadButton;

    /**
     * The in-flight dashboard request, kept so onStop can cancel it; every network load replaces
     * it.
     */
    private Call<ResponseBody> loadCall = null;

    /**
     * Filled by applyData from Realm; onClick reads nextClass and ratingTeacher to build the
     * extras of the activities it opens.
     */
    private NextClass nextClass;
    private MissedClass missedClass;
    private RatingTeacher ratingTeacher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home_dashboard, container, false);
        ButterKnife.bind(this, root);
        nextClassWidget.setOnClickListener(this);
        frequencyWidget.setOnClickListener(this);
        teacherWidget.setOnClickListener(this);
        notyView.setOnClickListener(this);
        qrCodeWidget.setOnClickListener(this);

        // LinkedHashMap keeps insertion order, so the list shows repositions first and miss-class
        // scheduling second; keys are what onItemClick matches, values are the shown labels.
        LinkedHashMap<String, String> schoolServicesMenuMap = new LinkedHashMap<>();
        schoolServicesMenuMap.put(SCHOOL_SERVICE_REPOSICOES, getString(R.string.minhas_reposicoes));
        schoolServicesMenuMap.put(SCHOOL_SERVICE_SCHEDULE_MISSCLASS, getString(R.string.programacao_falta));

        final MenuAdapter schoolServiceAdapter = new MenuAdapter(getActivity(), schoolServicesMenuMap);
        schoolServicesListView.setAdapter(schoolServiceAdapter);
        schoolServicesListView.setOnItemClickListener(this);

        // Runs after the adapter is set, so the height is computed over both menu rows.
        setListViewHeightBasedOnChildren(schoolServicesListView);

        reloadButton = mErrorContainer.findViewById(com.norsavio.online.release.R.id.reloadErrorButton);
        // Retry from the error view re-runs the whole load path, including the freshness check.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadingData();
            }
        });

        closeButton = mErrorContainer.findViewById(R.id.closeErrorButton);
        // The error view's close button is hidden, leaving reload as its only action.
        closeButton.setVisibility(View.GONE);

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs on every return to the fragment, but unregistering happens only in
        // onDestroy; EventBus throws if the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Each start reloads, so returning from another screen refreshes the dashboard whenever
        // RestUtil deems it due.
        startLoadingData();
    }

    @Override
    public void onStop() {
        // Cancels a pending request so its reply is not processed after the fragment stops.
        stopLoadingData();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Always shows the progress bar first. If a refresh is due and the network is up,
     * DashboardCall is enqueued; if it is due but offline, the offline error is shown; if it is
     * not due, the screen renders from Realm at once.
     */
    protected void startLoadingData() {
        startLoadingState();

        if (RestUtil.shouldAccessRest(REST_CACHE_ID, REST_CACHE_TIME)) {

            if (RestUtil.isNetworkAvailable()) {
                UserService userService = getRetrofit().create(UserService.class);
                loadCall = userService.dashboard(SessionUtil.getAuthKey());
                loadCall.enqueue(new DashboardCall());
            } else {
                failLoadingState(BaseActivity.FAILED_TYPE.OFFLINE);
            }
        } else {
            applyData();
            successLoadingState();
        }

    }

    protected void stopLoadingData() {
        if (loadCall != null)
            loadCall.cancel();
    }

    protected void applyData() {
        nextClass = getRealm().where(NextClass.class).findFirst();
        // Sorted newest first so the frequency tile shows the most recent missed class; with no
        // rows, missedClass is left untouched.
        RealmResults<MissedClass> missedClasses = getRealm().where(MissedClass.class).sort("date", Sort.DESCENDING).findAll();
        if(missedClasses.size()>0){
            missedClass = missedClasses.first();
        }
        ratingTeacher = getRealm().where(RatingTeacher.class).findFirst();

        welcomeMessage.setText(getResources().getString(R.string.welcome_message, getCurrentUser().getFirstname()));
        // Without a level, levelText is left as it is and a dialog offers a help page or
        // dismissal; it appears on every applyData run while the level is missing.
        if(getCurrentUser().getLevel() != null){
            levelText.setText(getCurrentUser().getLevel().getLevel().getTitle());
        }
        else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Nível não encontrado");
            builder.setMessage("Parece que seu nível de inglês não está registrado em nosso site.");
            builder.setCancelable(true);

            builder.setPositiveButton(
                    "Saber mais",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://school.example/site/awaiting-leveling"));
                            startActivity(browserIntent);
                        }
                    });

            builder.setNegativeButton(
                    "Fechar",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }

        // The badge is hidden at zero; counts above 99 show as "+" through
        // parseNotificationsAmount.
        if (getCurrentUser().getNotifications_count() > 0) {
            notificationsContainer.setVisibility(View.VISIBLE);
            notificationsCount.setText(parseNotificationsAmount(getCurrentUser().getNotifications_count()));
        } else {
            notificationsContainer.setVisibility(View.GONE);
        }

        if (nextClass != null) {
            // US locale and the UTC zone make the weekday name English and keep the printed day
            // from shifting with the device's time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE dd/MM", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            nextClassWidget.setVisibility(View.VISIBLE);
            nextClassDateText.setText(sdf.format(nextClass.getDate()));
            nextClassView.setText(nextClass.getActivity_id());
        } else {
            nextClassWidget.setVisibility(View.GONE);
        }

        if (missedClass != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The missed-class message shows only day and month, also in UTC.
            frequencyMessage.setText(getString(R.string.missed_class_message,sdf.format(missedClass.getDate())));
        } else {
            frequencyMessage.setText(getString(R.string.frequency_empty));
        }

        if (ratingTeacher != null) {
            teacherWidget.setVisibility(View.VISIBLE);
            teacherName.setText(ratingTeacher.getTeacher().getName());
            PictureUtil.userAvatar(getContext(), ratingTeacher.getTeacher().getImage_url(), teacherAvatar);
        } else {
            teacherWidget.setVisibility(View.GONE);
        }

        // Both calls return the ScrollView to the top after the content has been refilled.
        mContainer.fullScroll(View.FOCUS_UP);
        mContainer.smoothScrollTo(0, 0);
    }

    /**
     * Only one of progress, content and error is meant to show; the success and failure states
     * both end through doneLoadingState.
     */
    protected void startLoadingState() {
        mProgressBar.setVisibility(View.VISIBLE);
        mContainer.setVisibility(View.GONE);
        mErrorContainer.setVisibility(View.GONE);
    }

    protected void successLoadingState() {
        doneLoadingState();
        mErrorContainer.setVisibility(View.GONE);
        mContainer.setVisibility(View.VISIBLE);
    }

    protected void failLoadingState(BaseActivity.FAILED_TYPE type) {
        // A reply can arrive after the fragment is detached; the isAdded check skips view and
        // resource work then.
        if (this.isAdded()) {
            doneLoadingState();
            mContainer.setVisibility(View.GONE);
            setFailedType(mErrorContainer, type);
            mErrorContainer.setVisibility(View.VISIBLE);
        }
    }

    protected void doneLoadingState() {
        mProgressBar.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View view) {
        // The next-class tile is matched by resource id and the others by their bound views' ids;
        // the tile is only visible when nextClass was found.
        if (view.getId() == R.id.nextClassWidget) {
            Bundle args = new Bundle();
            args.putString("ID_ACTIVITY", this.nextClass.getActivity_id());
            args.putString("ID_LEVEL", this.nextClass.getLevel_id());

            Intent intent = new Intent(this.getContext(), LessonActivity.class);
            intent.putExtras(args);

            startActivity(intent);

        } else if (view.getId() == notyView.getId()) {

            startActivity(new Intent(this.getContext(), NotificationsActivity.class));

        } else if (view.getId() == frequencyWidget.getId()) {

            startActivity(new Intent(getContext(), FrequencyActivity.class));

        } else if (view.getId() == teacherWidget.getId()) {

            // Rating needs the network, so when offline only a toast is shown.
            if (RestUtil.isNetworkAvailable()) {
                Bundle args = new Bundle();
                args.putString("ID_RATING_TEACHER_ARG", ratingTeacher.getId());

                Intent intent = new Intent(this.getContext(), TeacherEvalActivity.class);
                intent.putExtras(args);

                startActivity(intent);
            } else {
                Toast.makeText(this.getContext(), getString(R.string.eval_offline_error), Toast.LENGTH_LONG).show();
            }

        } else if (view.getId() == qrCodeWidget.getId()) {
            startActivity(new Intent(getActivity(), QRCodeActivity.class));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dispatch uses the stored key rather than the position, so reordering the map does not
        // change which activity each row opens.
        String key = ((MenuAdapter) parent.getAdapter()).getItemKey(position);
        if(key.equals(SCHOOL_SERVICE_SCHEDULE_MISSCLASS)){
            startActivity(new Intent(getContext(), ScheduleMissClassActivity.class));
        }else if(key.equals(SCHOOL_SERVICE_REPOSICOES)){
            startActivity(new Intent(getContext(), RepositionsActivity.class));
        }
    }

    /**
     * Delivered on the main thread because it touches views; it applies the same 99 cap as
     * applyData but does not store the count on the user.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeNotificationCount(ChangeNotificationsCountEvent event) {
        if (event.count > 0) {
            notificationsContainer.setVisibility(View.VISIBLE);
            notificationsCount.setText(parseNotificationsAmount(event.count));
        } else {
            notificationsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * A refresh request re-runs the load, subject to RestUtil's freshness check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshDashboard(RefreshDashboardEvent event) {
        startLoadingData();
    }

    /**
     * A finished rating also re-runs the load, so the teacher tile can change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTeacherRatingResponse(TeacherRatingResponseEvent event) {
        startLoadingData();
    }

    /**
     * Retrofit on Android delivers these callbacks on the main thread, so they may update views
     * directly.
     */
    public class DashboardCall implements Callback<ResponseBody> {

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            Realm realm = null;
            try {
                if (response.isSuccessful()) {
                    // The body can be read only once; it is parsed whole, and all content sits
                    // under "data".
                    String responseString = response.body().string();
                    JSONObject responseData = new JSONObject(responseString);

                    JSONObject dataJson = responseData.getJSONObject("data");
                    // All writes share one transaction, so the records become visible together on
                    // commit.
                    realm = Realm.getDefaultInstance();
                    realm.beginTransaction();

                    // unreadNotifications is read only when a profile object is present; a locked
                    // profile hands off to SessionUtil.blocked.
                    if (dataJson.has("profile") && dataJson.getJSONObject("profile") != null) {
                        User user = getCurrentUser();

                        user.setNotifications_count(dataJson.getInt("unreadNotifications"));
                        user.getProfile().setProfile_photo(dataJson.getJSONObject("profile").getString("profile_photo"));

                        if (dataJson.getJSONObject("profile").getBoolean("is_locked")) {
                            SessionUtil.blocked(getActivity());
                        }
                    }

                    // Each section replaces its whole table: old rows are deleted before the new
                    // object is inserted, so at most one row per type remains, and a missing or
                    // null section leaves stored rows as they were.
                    if (dataJson.has("nextClass") && !dataJson.isNull("nextClass")) {
                        realm.delete(NextClass.class);
                        NextClass nc = realm.createOrUpdateObjectFromJson(NextClass.class, dataJson.getJSONObject("nextClass"));
                    }

                    if (dataJson.has("ratingTeacher") && !dataJson.isNull("ratingTeacher")) {
                        realm.delete(RatingTeacher.class);
                        realm.createOrUpdateObjectFromJson(RatingTeacher.class, dataJson.getJSONObject("ratingTeacher"));
                    }

                    if (dataJson.has("missedClass") && !dataJson.isNull("missedClass")) {
                        realm.delete(MissedClass.class);
                        realm.createOrUpdateObjectFromJson(MissedClass.class, dataJson.getJSONObject("missedClass"));
                    }

                    realm.commitTransaction();
                    realm.close();

                    // Stamped only after the commit, so a reply that fails to parse leaves the
                    // dashboard due for another fetch.
                    RestUtil.setAccess(REST_CACHE_ID);

                    // Content is made visible, then filled from the rows just written.
                    successLoadingState();
                    applyData();
                } else {
                    // 401 and 403 end the session through SessionUtil.logoff instead of showing
                    // the error view.
                    if (response.code() == HttpURLConnection.HTTP_FORBIDDEN || response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        SessionUtil.logoff(getActivity());
                    } else {
                        failLoadingState(BaseActivity.FAILED_TYPE.ERROR);
                    }
                }
            } catch (Exception e) {
                // Any parse, Realm or read failure lands here and shows the generic error.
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
            // An unknown host counts as offline only when RestUtil also sees no network; a DNS
            // failure on a live connection stays a generic error.
            BaseActivity.FAILED_TYPE failedType = BaseActivity.FAILED_TYPE.ERROR;
            if (t instanceof UnknownHostException) {
                if (!RestUtil.isNetworkAvailable()) {
                    failedType = BaseActivity.FAILED_TYPE.OFFLINE;
                }
            }
            failLoadingState(failedType);
        }
    }

    /**
     * Keeps the badge short: 42 prints "42", 100 prints "+"; callers only pass counts above zero.
     */
    private String parseNotificationsAmount(int count) {
        if (count > 99) {
            return "+";
        }
        return Integer.toString(count);
    }
}
