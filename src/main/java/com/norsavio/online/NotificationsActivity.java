/*
 * Lists the user's notifications from the local Realm store, newest first, and refreshes them from
 * notification/list when the store is empty or the cache window has passed (a push clears the
 * cache). onStart sets up the adapter and then either starts loading or shows the offline error.
 * startLoadingData queries Realm, registers the activity as a change listener, and then either
 * enqueues NotificationsCall or shows the stored rows at once. NotificationsCall upserts the rows
 * in one transaction, and the Realm listener then calls applyData to refill the list. Tapping an
 * unread notification marks it read on the server; a missed-class one also opens the frequency
 * screen.
 */
package com.norsavio.online;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norsavio.online.adapters.NotificationAdapter;
import com.norsavio.online.base.BaseActivity;
import com.norsavio.online.models.Notification;
import com.norsavio.online.rest.NotificationService;
import com.norsavio.online.services.MarkAsReadService;
import com.norsavio.online.util.RestUtil;
import com.norsavio.online.util.SessionUtil;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;

import java.net.HttpURLConnection;
import java.net.UnknownHostException;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, RealmChangeListener<RealmResults<Notification>> {

    /**
     * Key under which RestUtil records the last successful fetch of this list;
     * ReceiveNotificationService clears it when a push arrives.
     */
    public final static String REST_CACHE_ID = "notifications_list";
    /**
     * Age limit in seconds passed with REST_CACHE_ID to RestUtil.shouldAccessRest.
     */
    private final static int REST_CACHE_TIME = 120;

    @BindView(R.id.toolbar) View toolbarView;
    @BindView(com.norsavio.online.release.R.id.closeButton) ImageButton closeButton;
    @BindView(R.id.listView) ListView listView;
    @BindView(R.id.container) View container;
    @BindView(R.id.progressBar) ProgressBar progressBar;
    @BindView(com.norsavio.online.release.R.id.error_container) View errorContainer;
    @BindView(R.id.empty_notifications) TextView mEmptyNotifications;
    /**
     * Not bound by annotation: they live inside the error layout and are looked up within
     * errorContainer in onCreate.
     */
    Button reloadButton;
    ImageButton closeErrorButton;

    NotificationAdapter mAdapter;
    /**
     * Live Realm result, replaced on each startLoadingData; the activity listens to it until
     * stopLoadingData.
     */
    RealmResults<Notification> mNotifications;
    /**
     * Kept so stopLoadingData can cancel an in-flight request; null until the first network fetch.
     */
    private Call<ResponseBody> loadCall = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        ButterKnife.bind(this);

        applyToolbarHeight(toolbarView, -1);
        closeButton.setOnClickListener(this);
        reloadButton = errorContainer.findViewById(com.norsavio.online.release.R.id.reloadErrorButton);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadingData();
            }
        });
        closeErrorButton = errorContainer.findViewById(R.id.closeErrorButton);
        closeErrorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        mAdapter = new NotificationAdapter(this);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        if (RestUtil.isNetworkAvailable()) {
            startLoadingData();
        } else {
            failLoadingState(FAILED_TYPE.OFFLINE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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
        // Like the other screens opened from the dashboard (and from a push, which may have no
        // home screen below it), back restarts the task at HomeActivity.
        Intent intent = new Intent(NotificationsActivity.this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onStop() {
        stopLoadingData();
        super.onStop();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == com.norsavio.online.release.R.id.closeButton) {
            onBackPressed();
        }
    }

    protected void startLoadingData() {
        startLoadingState();
        mNotifications = getRealm().where(Notification.class).sort("created_at", Sort.DESCENDING).findAll();
        mNotifications.addChangeListener(this);
        boolean reload = RestUtil.shouldAccessRest(REST_CACHE_ID, REST_CACHE_TIME);
        if (mNotifications.size() == 0 || reload) {
            NotificationService notificationService = getRetrofit().create(NotificationService.class);
            loadCall = notificationService.list(SessionUtil.getAuthKey());
            loadCall.enqueue(new NotificationsCall());
        } else {
            applyData();
            successLoadingState();
        }
    }

    @Override
    public void onChange(RealmResults<Notification> data) {
        if (isShowing())
            applyData();
    }

    protected void stopLoadingData() {
        if (loadCall != null) loadCall.cancel();
        if (mNotifications != null)
            mNotifications.removeChangeListener(this);
    }

    protected void applyData() {
        if (mNotifications.size() > 0) {
            mEmptyNotifications.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            mAdapter.setData(mNotifications);
            mAdapter.notifyDataSetChanged();
        } else {
            listView.setVisibility(View.GONE);
            mEmptyNotifications.setVisibility(View.VISIBLE);
        }
    }

    protected void startLoadingState() {
        progressBar.setVisibility(View.VISIBLE);
        container.setVisibility(View.GONE);
        errorContainer.setVisibility(View.GONE);
    }

    protected void successLoadingState() {
        doneLoadingState();
        errorContainer.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);
    }

    protected void failLoadingState(FAILED_TYPE type) {
        doneLoadingState();
        container.setVisibility(View.GONE);
        setFailedType(errorContainer, type);
        errorContainer.setVisibility(View.VISIBLE);
    }

    protected void doneLoadingState() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Notification notification = mAdapter.getItem(position);

        // MarkAsReadService sets is_read and lowers the user's unread count once the server
        // accepts; the live result then redraws the row.
        if (!notification.is_read()) {
            Intent markAsRead = new Intent(this, MarkAsReadService.class);
            markAsRead.putExtra(MarkAsReadService.ARG_NOTIFICATION_ID, notification.getId());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(markAsRead);
            } else {
                startService(markAsRead);
            }
        }

        if (Notification.TYPE_MISSED_CLASS.equals(notification.getType())) {
            startActivity(new Intent(this, FrequencyActivity.class));
        }
    }

    /**
     * Retrofit runs this callback on the main thread, which the view changes in the state helpers
     * depend on.
     */
    public class NotificationsCall implements Callback<ResponseBody> {

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            Realm realm = Realm.getDefaultInstance();
            try {
                if (response.isSuccessful()) {
                    JSONObject rsp = new JSONObject(response.body().string());

                    realm.beginTransaction();
                    // Upserts by id and deletes nothing; the commit notifies the live result,
                    // which redraws the list through onChange.
                    realm.createOrUpdateAllFromJson(Notification.class, rsp.getJSONArray("data"));
                    realm.commitTransaction();
                    realm.close();

                    RestUtil.setAccess(REST_CACHE_ID);

                    // The listener only fires on a change, so an unchanged list is drawn here.
                    applyData();
                    successLoadingState();
                } else {
                    realm.close();
                    if (response.code() == HttpURLConnection.HTTP_FORBIDDEN || response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        SessionUtil.logoff(NotificationsActivity.this);
                    } else {
                        failLoadingState(FAILED_TYPE.ERROR);
                    }
                }
            } catch (Exception ex) {
                if (realm != null && !realm.isClosed()) {
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                    realm.close();
                }
                ex.printStackTrace();
                failLoadingState(FAILED_TYPE.ERROR);
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            FAILED_TYPE failedType = FAILED_TYPE.ERROR;
            if (t instanceof UnknownHostException && !RestUtil.isNetworkAvailable())
                failedType = FAILED_TYPE.OFFLINE;
            failLoadingState(failedType);
        }
    }
}
