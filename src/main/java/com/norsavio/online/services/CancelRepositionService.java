/*
 * Cancels a reposition on the server from a background intent. Once the server accepts, it deletes
 * the matching Reposition from the local Realm and shows a toast. onHandleIntent reads the
 * activity id, builds the endpoint and enqueues the request. The reply arrives later in
 * RequestCall, which holds its own copy of the id. Every outcome ends in success() or fail(), so
 * the user gets a toast whether the call is refused, can't be parsed, finds no local row or never
 * reaches the server.
 */
package com.norsavio.online.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.norsavio.online.IntentServiceJobsIds;
import com.norsavio.online.R;
import com.norsavio.online.models.Reposition;
import com.norsavio.online.rest.UserService;
import com.norsavio.online.util.RestUtil;
import com.norsavio.online.util.SessionUtil;

import io.realm.Realm;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CancelRepositionService extends IntentService {

    private static final String TAG = "CancelRepositionService";
    public static final String ARG_ACTIVITY_ID = "ARG_ACTIVITY_ID";
    private String itemId;
    /**
     * Holds only the latest request: each intent overwrites it, and no other code in the class
     * reads it.
     */
    private Call<ResponseBody> call;

    public CancelRepositionService() {
        super("CancelRepositionService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // From Android O the service runs in the foreground, under a notification with empty title
        // and text on its own channel. Below O it runs as a plain background service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "CancelRepositionService_ChannelId";
            String channelName = "CancelRepositionService_ChannelId";
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            Notification notification = notificationBuilder.setContentTitle("")
                    .setContentText("").setSmallIcon(R.drawable.ic_notifications_white_24dp).build();

            startForeground(IntentServiceJobsIds.CancelRepositionService, notification);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Stored in a field; the callback, which runs later, takes its own copy when it is made. A
        // missing extra gives null.
        itemId =  intent.getStringExtra(ARG_ACTIVITY_ID);

        Log.d(TAG, "Cancel reposition " + itemId);

        // enqueue returns at once, so onHandleIntent finishes before the reply arrives. The result
        // is handled in RequestCall.
        UserService endpoint = RestUtil.getRetrofit(this).create(UserService.class);
        call = endpoint.cancelReposition(
                SessionUtil.getAuthKey(),
                itemId);

        call.enqueue(new RequestCall());
    }

    /**
     * Reached from every failure path of RequestCall: an error status, an exception while reading,
     * parsing or deleting, and a transport failure.
     */
    public void fail() {
        Toast.makeText(getApplicationContext(), getString(R.string.reposition_submitted_fail), Toast.LENGTH_LONG).show();
    }

    public void success() {
        Toast.makeText(getApplicationContext(), getString(R.string.reposition_canceled), Toast.LENGTH_LONG).show();
    }

    /**
     * Callback for one cancel request. It opens its own Realm instance and closes it on each path.
     */
    class RequestCall implements Callback<ResponseBody> {
        private final String itemId = CancelRepositionService.this.itemId;

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            Realm realm = Realm.getDefaultInstance();

            try {
                if(response.isSuccessful()) {
                    String body = response.body().string();
                    // A body that isn't a JSON object throws JSONException here, which leads to
                    // fail() before any local change.
                    JSONObject json = new JSONObject(body);

                    realm.beginTransaction();

                    // Matches on activity_id. With no matching row, findFirst returns null, the
                    // delete throws, and the catch cancels the transaction and calls fail().
                    Reposition repositionItem = realm.where(Reposition.class)
                            .equalTo("activity_id", itemId)
                            .findFirst();
                    repositionItem.deleteFromRealm();

                    realm.commitTransaction();
                    realm.close();

                    // Runs only after the commit, so the toast reports both the server reply and
                    // the local deletion.
                    success();
                } else {
                    realm.close();
                    fail();
                }
            } catch (Exception e) {
                // The instance is closed only after a successful commit or an error status. The
                // transaction is cancelled only if it was begun: a body that fails to read or
                // parse throws before it.
                if(realm!=null && !realm.isClosed()) {
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                    realm.close();
                }
                e.printStackTrace();
                fail();
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            // The request failed at the transport level. The message is logged only when there is
            // one, and the user still gets the failure toast.
            if(t!=null && !TextUtils.isEmpty(t.getMessage()))
                Log.e(TAG, t.getMessage());

            fail();
        }
    }


}
