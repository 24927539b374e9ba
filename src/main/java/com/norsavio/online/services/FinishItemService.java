package com.norsavio.online.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.norsavio.online.IntentServiceJobsIds;
import com.norsavio.online.R;
import com.norsavio.online.models.LessonItem;
import com.norsavio.online.models.LessonItemUser;
import com.norsavio.online.rest.LessonService;
import com.norsavio.online.util.RestUtil;
import com.norsavio.online.util.SessionUtil;

import io.realm.Realm;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reports a lesson item as finished to the server from a background intent and stores the per-user
 * state that comes back. onHandleIntent reads the item id and enqueues the request. FinishItemCall
 * later writes the response's data object as a LessonItemUser and attaches it to the LessonItem
 * with the same id. No outcome is shown to the user; errors are only logged or printed.
 */
public class FinishItemService extends IntentService {

    private static final String TAG = "FinishItemService";
    private Call<ResponseBody> call;
    public static final String ARG_LESSON_ITEM_ID = "lesson_item_id";
    private String itemId;

    public FinishItemService() {
        super("FinishItemService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // From Android O the service runs in the foreground, behind a notification with empty text
        // on its own channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "FinishItemService_ChannelId";
            String channelName = "FinishItemService_ChannelId";
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            Notification notification = notificationBuilder.setContentTitle("")
                    .setContentText("").setSmallIcon(R.drawable.ic_notifications_white_24dp).build();

            startForeground(IntentServiceJobsIds.FinishItemService, notification);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Kept in a field; the asynchronous callback takes its own copy when it is made, so a later
        // intent can't change which LessonItem its reply updates.
        itemId =  intent.getStringExtra(ARG_LESSON_ITEM_ID);

        Log.d(TAG, "Finish Item " + itemId);

        // The request is asynchronous: onHandleIntent returns before the reply, which reaches
        // FinishItemCall.
        LessonService endpoint = RestUtil.getRetrofit(this).create(LessonService.class);
        call = endpoint.finishItem(
                SessionUtil.getAuthKey(),
                itemId);

        call.enqueue(new FinishItemCall());
    }

    class FinishItemCall implements Callback<ResponseBody> {

        private final String itemId = FinishItemService.this.itemId;

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            // Every branch below closes this instance, including the error-status branch.
            Realm realm = Realm.getDefaultInstance();

            try {
                if(response.isSuccessful()) {
                    String body = response.body().string();
                    // A body that isn't a JSON object fails here, before the transaction. A
                    // missing data object fails inside it, at the next step.
                    JSONObject json = new JSONObject(body);

                    realm.beginTransaction();

                    // Realm needs a primary key for this call and overwrites the row that has the
                    // same key, so repeating a finish updates one record instead of adding copies.
                    LessonItemUser user = realm.createOrUpdateObjectFromJson(LessonItemUser.class, json.getJSONObject("data"));
                    // With no LessonItem of this id, findFirst gives null and setState throws into
                    // the catch.
                    LessonItem item = realm.where(LessonItem.class).equalTo("id", itemId).findFirst();
                    item.setState(user);
                    realm.commitTransaction();
                    realm.close();
                } else {
                    realm.close();
                }
            } catch (Exception e) {
                // Reached only after a commit-free path: an open transaction is cancelled, discarding
                // the partially written user state; a body that fails to read or parse has none.
                if(realm!=null && !realm.isClosed()) {
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                    realm.close();
                }
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            // Only logs: a transport failure leaves local data as it was, and nothing here retries
            // it.
            if(t!=null && !TextUtils.isEmpty(t.getMessage()))
                Log.e(TAG, t.getMessage());
        }
    }
}
