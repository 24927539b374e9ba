package com.norsavio.online.services;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.norsavio.online.IntentServiceJobsIds;
import com.norsavio.online.R;
import com.norsavio.online.models.Notification;
import com.norsavio.online.models.Session;
import com.norsavio.online.rest.NotificationService;
import com.norsavio.online.util.RestUtil;
import com.norsavio.online.util.SessionUtil;

import io.realm.Realm;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Marks a notification read on the server from a background intent. When the server accepts, it
 * mirrors the change locally: the Notification row is flagged read and the session user's unread
 * count drops by one. onHandleIntent reads the id and enqueues the call. MarkAsReadCall applies
 * the change later, using the id it copied when it was built. Only the HTTP status decides
 * success; the body is never read.
 */
public class MarkAsReadService extends IntentService {

    private static final String TAG = "MarkAsReadService";
    private Call<ResponseBody> call;
    public static final String ARG_NOTIFICATION_ID = "notification_id_arg";
    private String itemId;

    public MarkAsReadService() {
        super("MarkAsReadService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // From Android O the service runs in the foreground, behind an empty notification on its
        // own channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "MarkAsReadService_ChannelId";
            String channelName = "MarkAsReadService_ChannelId";
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            // Fully qualified because Notification in this file is the app's own model class.
            android.app.Notification notification = notificationBuilder.setContentTitle("")
                    .setContentText("").setSmallIcon(R.drawable.ic_notifications_white_24dp).build();

            startForeground(IntentServiceJobsIds.MarkAsReadService, notification);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Kept in a field so that MarkAsReadCall copies it when built. A later intent then can't
        // change which notification a pending reply marks.
        itemId =  intent.getStringExtra(ARG_NOTIFICATION_ID);

        Log.d(TAG, "Read notification " + itemId);

        NotificationService endpoint = RestUtil.getRetrofit(this).create(NotificationService.class);
        call = endpoint.markAsRead(
                SessionUtil.getAuthKey(),
                itemId);

        call.enqueue(new MarkAsReadCall());
    }

    class MarkAsReadCall implements Callback<ResponseBody> {

        private final String itemId = MarkAsReadService.this.itemId;

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            Realm realm = Realm.getDefaultInstance();

            try {
                if(response.isSuccessful()) {
                    // The read flag and the count change in one transaction, so both are committed
                    // or neither is.
                    realm.beginTransaction();

                    Notification notification = realm.where(Notification.class)
                                                     .equalTo("id", itemId)
                                                     .findFirst();
                    notification.set_read(true);

                    Session session = realm.where(Session.class).findFirst();
                    // Clamped at zero: a count of 3 becomes 2, and 0 stays 0 instead of going to
                    // -1. The count drops even if the notification was already marked read.
                    int count = Math.max(session.getUser().getNotifications_count()-1, 0);
                    session.getUser().setNotifications_count(count);

                    realm.commitTransaction();
                    realm.close();
                } else {
                    realm.close();
                }
            } catch (Exception e) {
                // The lookups and updates that can throw all run inside the transaction, so it is
                // still open when cancelled here. A missing Notification or Session row, for
                // example, makes findFirst return null and the next call throw.
                if(realm!=null && !realm.isClosed()) {
                    realm.cancelTransaction();
                    realm.close();
                }
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            // Only logs; the local read flag and count stay unchanged.
            if(t!=null && !TextUtils.isEmpty(t.getMessage()))
                Log.e(TAG, t.getMessage());
        }
    }
}
