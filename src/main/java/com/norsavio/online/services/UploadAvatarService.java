/*
 * Uploads a local picture file as the multipart field "profile_photo" and reports the outcome as a
 * SaveAvatarResultEvent with a success flag. On Android O and later, onCreate first starts the
 * service in the foreground with an empty-text notification. onHandleIntent builds the request
 * from the ARG_FILE_URI extra and enqueues it, returning before any response. The UploadAvatarCall
 * callback then parses the JSON body and stores the returned photo URL on the first Realm
 * Session's user profile. Every path through onResponse and onFailure posts exactly one event.
 */
package com.norsavio.online.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.norsavio.online.IntentServiceJobsIds;
import com.norsavio.online.R;
import com.norsavio.online.events.SaveAvatarResultEvent;
import com.norsavio.online.models.Session;
import com.norsavio.online.rest.UserService;
import com.norsavio.online.util.RestUtil;
import com.norsavio.online.util.SessionUtil;

import io.realm.Realm;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UploadAvatarService extends IntentService {

    private static final String TAG = "UploadAvatarService";
    public static final String ARG_FILE_URI = "file_uri";
    public static final String PROCESS_RESPONSE = "com.wiseup.padawan.intent.action.PROCESS_AVATAR_RESPONSE";
    public static final String RESPONSE_STATUS = "reponse_status";

    /**
     * Holds the most recently enqueued upload; each handled intent replaces it.
     */
    private Call<ResponseBody> call;
    private String uri;

    public UploadAvatarService() {
        super("UploadAvatarService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Channels and foreground start only apply from O onward; re-creating a channel with an
        // existing ID leaves that channel as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "UploadAvatarService_ChannelId";
            String channelName = "UploadAvatarService_ChannelId";
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            Notification notification = notificationBuilder.setContentTitle("")
                    .setContentText("").setSmallIcon(R.drawable.ic_notifications_white_24dp).build();
            // The notification ID comes from the shared job ID table, so it stays distinct from
            // other services' foreground notifications.
            startForeground(IntentServiceJobsIds.UploadAvatarService, notification);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        uri = intent.getStringExtra(ARG_FILE_URI);

        Log.d(TAG, "Uploading avatar " + uri);

        // create file and data part
        File file = new File(Uri.parse(uri).getPath());

        // The whole file becomes the part body, sent with the generic multipart/form-data media
        // type.
        RequestBody requestFile = RequestBody.create(file, MediaType.parse("multipart/form-data"));
        MultipartBody.Part part = MultipartBody.Part.createFormData("profile_photo", file.getName(), requestFile);

        // create retrofit call
        UserService service = RestUtil.getRetrofit(this).create(UserService.class);
        // The auth key comes from the stored session, so a session must exist before an upload is
        // started.
        call = service.updateProfilePicture(SessionUtil.getAuthKey(), part);
        // Asynchronous: the result arrives later in UploadAvatarCall, after onHandleIntent has
        // already returned.
        call.enqueue(new UploadAvatarCall());
    }

    class UploadAvatarCall implements Callback<ResponseBody>
    {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

            // Every branch below closes this instance, either directly or in the catch block.
            Realm realm = Realm.getDefaultInstance();
            boolean success = false;

            try
            {
                // An unsuccessful HTTP status, or a body whose "success" is false, posts false
                // without error.
                if (response.isSuccessful()) {
                    String responseBody = response.body().string();
                    JSONObject json = new JSONObject(responseBody);

                    // A missing "success" key throws a JSONException, which lands in the catch
                    // block and posts false.
                    if (json.getBoolean("success")) {
                        realm.beginTransaction();
                        // Takes the first stored Session and writes into its user's profile inside
                        // the open transaction.
                        Session session = realm.where(Session.class).findFirst();

                        JSONObject data = json.getJSONObject("data");
                        String imageUrl = data.getString("profile_photo");

                        session.getUser().getProfile().setProfile_photo(imageUrl);
                        realm.commitTransaction();
                        // Closed before success is set, so a failure in close still reaches the
                        // catch block with success false.
                        realm.close();

                        success = true;
                    } else {
                        realm.close();
                    }
                } else {
                    realm.close();
                }
            }
            catch (Exception e)
            {
                // An exception may leave a transaction open; it is cancelled so nothing partial is
                // committed before the instance is closed.
                if (realm != null && !realm.isClosed()) {
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                    realm.close();
                }
                e.printStackTrace();
            }
            EventBus.getDefault().post(new SaveAvatarResultEvent(success));
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            if (t != null && !TextUtils.isEmpty(t.getMessage())) {
                Log.e(TAG, t.getMessage());
            }
            // Network or conversion failures always report false, whether or not a message was
            // logged.
            EventBus.getDefault().post(new SaveAvatarResultEvent(false));
        }
    }
}
