// Stand-in for FirebaseMessagingService (com.google.firebase:firebase-messaging), written for this project:
// the library is not served and Google's services can't be reached to push messages. Messages come in as
// start intents instead: action com.google.firebase.MESSAGING_EVENT, the extra "from" names the sender
// and every other String extra is a data entry.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/** Base of the app's service that handles push messages. */
public class FirebaseMessagingService extends Service {

    private static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    private static final String EXTRA_FROM = "from";

    /** Called for each message received. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            Map<String, String> data = new HashMap<>();
            String from = null;
            if (extras != null) {
                from = extras.getString(EXTRA_FROM);
                for (String key : extras.keySet()) {
                    String value = extras.getString(key);
                    if (!EXTRA_FROM.equals(key) && value != null) {
                        data.put(key, value);
                    }
                }
            }
            onMessageReceived(new RemoteMessage(from, data));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
