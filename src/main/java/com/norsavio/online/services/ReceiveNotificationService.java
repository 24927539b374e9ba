package com.norsavio.online.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.norsavio.online.FrequencyActivity;
import com.norsavio.online.HomeActivity;
import com.norsavio.online.NotificationsActivity;
import com.norsavio.online.R;
import com.norsavio.online.events.ChangeNotificationsCountEvent;
import com.norsavio.online.models.Session;
import com.norsavio.online.util.RestUtil;

import io.realm.Realm;

import org.greenrobot.eventbus.EventBus;

/**
 * Turns incoming push messages into system notifications and keeps the local unread count in step.
 * onMessageReceived accepts only data messages whose type is message or missed-class, each gated
 * by its own preference. sendNotification picks the activity to open and posts the notification,
 * then calls updateNotificationsData. That step clears the notifications_list cache entry,
 * increments the stored count and broadcasts it over EventBus.
 */
public class ReceiveNotificationService extends FirebaseMessagingService {


    private static final String TAG = "RcvNotificationService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            // Both switches default to true, so each type is shown until it is turned off in the
            // Preferences file.
            SharedPreferences sharedPref = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
            boolean messageNotificationsEnabled = sharedPref.getBoolean("pref_noty_message", true);
            boolean frequencyNotificationsEnabled = sharedPref.getBoolean("pref_noty_frequency", true);

            String type = remoteMessage.getData().get("type");
            // Types other than these two are dropped here, so they neither notify nor change the
            // count.
            if((type.equals("message") && messageNotificationsEnabled) || (type.equals("missed-class") && frequencyNotificationsEnabled)) {
                sendNotification(type,
                        remoteMessage.getData().get("message"));
            }
        }
    }

    private void sendNotification(String type, String message) {
        Intent intent;
        if(type.equals("message"))
            intent = new Intent(this, NotificationsActivity.class);
        else if(type.equals("missed-class"))
            intent = new Intent(this, FrequencyActivity.class);
        else
            intent = new Intent(this, HomeActivity.class);

        // CLEAR_TOP closes activities above an existing instance of the target instead of stacking
        // another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 is shared, but the target class differs per type, so each type gets its
        // own PendingIntent. FLAG_IMMUTABLE is required from Android 12.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String channelId = "ReceiveNotificationService";
        // From Android O the channel, not the builder, decides the sound, so this sound applies
        // only below O.
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_notifications_white_24dp)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setColor(getApplicationContext().getResources().getColor(R.color.colorAccent));
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "ReceiveNotificationService";
            // A low-importance channel shows without sound. The app can't raise a channel's
            // importance once the channel exists.
            int importance = NotificationManager.IMPORTANCE_LOW;

            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(false);
            notificationChannel.setLightColor(Color.GRAY);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationChannel.canShowBadge();
            notificationChannel.setShowBadge(false);

            notificationManager.createNotificationChannel(notificationChannel);
        }

        // The fixed id 0 means each new message replaces the one already shown instead of adding
        // another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());

        // Runs after notify, so the count rises only for messages that produced a notification.
        updateNotificationsData();
    }

    private void updateNotificationsData() {
        RestUtil.cleanRestCache("notifications_list");

        Realm realm = Realm.getDefaultInstance();
        // The transaction is opened before the lookup, so reading and writing the count happen as
        // one update.
        realm.beginTransaction();

        Session session = realm.where(Session.class).findFirst();
        // No Session is stored after a log-out: there is no count to bump.
        if (session == null) {
            realm.cancelTransaction();
            realm.close();
            return;
        }
        // Example: a stored count of 4 becomes 5, and 5 is the value the event carries.
        int count = session.getUser().getNotifications_count()+1;
        session.getUser().setNotifications_count(count);

        realm.commitTransaction();
        realm.close();

        // Posted only after the commit, so a subscriber that reads Realm sees the new count.
        EventBus.getDefault().post(new ChangeNotificationsCountEvent(count));
    }


}
