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

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.norsavio.online.IntentServiceJobsIds;
import com.norsavio.online.R;
import com.norsavio.online.models.Session;
import com.norsavio.online.rest.NotificationService;
import com.norsavio.online.util.RestUtil;
import com.norsavio.online.util.SessionUtil;

import io.realm.Realm;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers this device's Firebase instance token with the server and records locally that it was
 * sent. onHandleIntent asks Firebase for the instance ID. Its success listener stores the token
 * and device id, builds the endpoint and enqueues the request. RegisterCall sets the session
 * user's token_sent flag only when the server answers with success true. Any other outcome leaves
 * the flag as it was.
 */
public class RegisterDeviceTokenService extends IntentService {

    private static final String TAG = "RegDeviceTokenService";
    private Call<ResponseBody> call;
    /**
     * Overwritten by each token lookup; the request takes the values at the moment it is built.
     */
    private String token;
    private String device;

    public RegisterDeviceTokenService() {
        super("RegDeviceTokenService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // From Android O the service runs in the foreground, behind an empty notification on its
        // own channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "RegisterDeviceTokenService_ChannelId";
            String channelName = "RegisterDeviceTokenService_ChannelId";
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            Notification notification = notificationBuilder.setContentTitle("")
                    .setContentText("").setSmallIcon(R.drawable.ic_notifications_white_24dp).build();

            startForeground(IntentServiceJobsIds.RegisterDeviceTokenService, notification);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // The ID is fetched asynchronously, and onHandleIntent returns at once. Only a success
        // listener is attached, so if the task fails, no request is sent and nothing is logged.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                token =  instanceIdResult.getToken();
                device =  RestUtil.getDeviceId();

                Log.d(TAG, "Register token for device " + device);

                // Inside the anonymous listener, this isn't the service, so the service's
                // application context is passed instead.
                NotificationService endpoint = RestUtil.getRetrofit(getApplicationContext()).create(NotificationService.class);
                call = endpoint.registerToken(
                        SessionUtil.getAuthKey(),
                        token,
                        "GCM",
                        device);

                call.enqueue(new RegisterCall());
            }
        });
    }

    class RegisterCall implements Callback<ResponseBody> {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            Realm realm = Realm.getDefaultInstance();

            try {
                if(response.isSuccessful()) {
                    String body = response.body().string();
                    JSONObject json = new JSONObject(body);

                    // Needs both a successful status and a true success field. getBoolean throws
                    // JSONException when the field is missing or can't be read as a boolean, which
                    // ends in the catch.
                    if(json.getBoolean("success")) {
                        realm.beginTransaction();
                        // With no stored Session, findFirst returns null and the next line throws.
                        // The catch then cancels the open transaction.
                        Session session = realm.where(Session.class).findFirst();
                        session.getUser().setToken_sent(true);

                        realm.commitTransaction();
                        realm.close();
                    } else {
                        realm.close();
                    }
                } else {
                    realm.close();
                }
            } catch (Exception e) {
                if(realm!=null && !realm.isClosed()) {
                    // Reading the body, parsing it or reading the success field can fail before
                    // any transaction begins, so the cancel is guarded.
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
            // Falls back to fixed text when the throwable has no message, so each failure leaves a
            // log line.
            if(t!=null && !TextUtils.isEmpty(t.getMessage()))
                Log.e(TAG, t.getMessage());
            else
                Log.e(TAG, "Falha no registro do token do device");
        }
    }
}
