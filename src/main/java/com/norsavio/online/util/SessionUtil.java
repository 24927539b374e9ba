package com.norsavio.online.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.norsavio.online.MainActivity;
import com.norsavio.online.R;
import com.norsavio.online.models.Session;

import io.realm.Realm;

/**
 * The logged-in session: the stored auth key, and the ways out of it.
 */
public class SessionUtil {

    /**
     * The auth key of the stored Session, sent as is in the Authorization header; null when no
     * one is logged in. Opens its own Realm, so it can be called from any thread.
     */
    public static String getAuthKey() {
        Realm realm = Realm.getDefaultInstance();
        Session session = realm.where(Session.class).findFirst();
        String authKey = session != null ? session.getAuth_key() : null;
        realm.close();

        return authKey;
    }

    /**
     * Deletes everything stored for the signed-in user (the Session, the REST cache times and
     * every row the screens fetched), so the next login starts clean and loads everything again,
     * and opens MainActivity as the only screen.
     */
    public static void logoff(Activity activity) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.deleteAll();
        realm.commitTransaction();
        realm.close();

        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /**
     * Tells the user the account is blocked and logs off. The caller may still hold an open write
     * transaction on the main thread's Realm (the dashboard does), so the log-off is posted to run
     * after the caller has returned.
     */
    public static void blocked(final Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, activity.getString(R.string.user_blocked), Toast.LENGTH_LONG).show();
                logoff(activity);
            }
        });
    }
}
