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
 * Sends a rating for a lesson video to the server from a background intent and stores the per-user
 * state the server returns. onHandleIntent reads the item id and the rating, then enqueues the
 * request. RateVideoCall later writes the response's data object as a LessonItemUser and links it
 * to the LessonItem with the copied id. Failures are only logged or printed; nothing is shown to
 * the user.
 */
public class RateVideoService extends IntentService {

    private static final String TAG = "RateVideoService";
    private Call<ResponseBody> call;
    public static final String ARG_LESSON_ITEM_ID = "lesson_item_id_arg";
    public static final String ARG_RATING = "rating_arg";
    private String itemId;
    private int rating;

    public RateVideoService() {
        super("RateVideoService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // From Android O the service runs in the foreground, behind an empty notification on its
        // own channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "RateVideoService_ChannelId";
            String channelName = "RateVideoService_ChannelId";
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            Notification notification = notificationBuilder.setContentTitle("")
                    .setContentText("").setSmallIcon(R.drawable.ic_notifications_white_24dp).build();

            startForeground(IntentServiceJobsIds.RateVideoService, notification);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        itemId =  intent.getStringExtra(ARG_LESSON_ITEM_ID);
        // A missing rating extra gives 0, which is sent as it is; no range check is made here.
        rating =  intent.getIntExtra(ARG_RATING, 0);

        Log.d(TAG, "Rate video " + itemId + " " + rating);

        LessonService endpoint = RestUtil.getRetrofit(this).create(LessonService.class);
        call = endpoint.rateVideo(
                SessionUtil.getAuthKey(),
                itemId,
                rating);

        call.enqueue(new RateVideoCall());
    }

    class RateVideoCall implements Callback<ResponseBody> {

        /**
         * Copied when the callback is built inside onHandleIntent, so a later intent overwriting
         * the field doesn't change which item this reply updates.
         */
        private final String itemId = RateVideoService.this.itemId;

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            Realm realm = Realm.getDefaultInstance();

            try {
                if(response.isSuccessful()) {
                    String body = response.body().string();
                    // A body that isn't a JSON object throws here, before any transaction, and
                    // ends in the catch.
                    JSONObject json = new JSONObject(body);

                    realm.beginTransaction();

                    // Inserts the returned user state, or overwrites the row with the same primary
                    // key, so rating again updates one record.
                    LessonItemUser user = realm.createOrUpdateObjectFromJson(LessonItemUser.class, json.getJSONObject("data"));
                    // With no LessonItem of this id, findFirst gives null and setState throws. The
                    // catch then cancels the transaction, dropping the user row written just
                    // above.
                    LessonItem item = realm.where(LessonItem.class).equalTo("id", itemId).findFirst();
                    item.setState(user);

                    realm.commitTransaction();
                    realm.close();
                } else {
                    realm.close();
                }
            } catch (Exception e) {
                if(realm!=null && !realm.isClosed()) {
                    // The check is needed because a body that fails to read or parse throws before
                    // the transaction begins.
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
            // Only logs; the rating is not resent and local data is untouched.
            if(t!=null && !TextUtils.isEmpty(t.getMessage()))
                Log.e(TAG, t.getMessage());
        }
    }
}
