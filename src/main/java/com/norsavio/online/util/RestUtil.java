package com.norsavio.online.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.norsavio.online.NorsaVioApplication;
import com.norsavio.online.R;
import com.norsavio.online.models.RestAccess;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * REST access: the Retrofit instance for the API, the network check and the REST cache, which
 * records in RestAccess when each request last succeeded so screens can skip requesting again
 * within a given time.
 */
public class RestUtil {

    /**
     * Joins a cache id and its keys into the RestAccess id, e.g. "lesson_find:L1:Class 05".
     */
    private static final String KEY_SEPARATOR = ":";

    private static Retrofit retrofit;

    /**
     * The API base URL is the string resource api_url (it ends with "/"). Callbacks run on the
     * main thread, as on a device.
     */
    public static synchronized Retrofit getRetrofit(Context context) {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(context.getString(R.string.api_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            new Handler(Looper.getMainLooper()).post(command);
                        }
                    })
                    .build();
        }
        return retrofit;
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) NorsaVioApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The device's ANDROID_ID.
     */
    public static String getDeviceId() {
        return Settings.Secure.getString(NorsaVioApplication.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * True when the request cached under id and keys never succeeded, or last succeeded more than
     * the given seconds ago.
     */
    public static boolean shouldAccessRest(String id, int seconds, String... keys) {
        Realm realm = Realm.getDefaultInstance();
        RestAccess access = realm.where(RestAccess.class).equalTo("id", composeKey(id, keys)).findFirst();
        boolean shouldAccess = access == null || access.getLast() == null
                || new Date().getTime() - access.getLast().getTime() > seconds * 1000L;
        realm.close();

        return shouldAccess;
    }

    /**
     * Records now as the last success of the request cached under id and keys.
     */
    public static void setAccess(String id, String... keys) {
        RestAccess access = new RestAccess();
        access.setId(composeKey(id, keys));
        access.setLast(new Date());

        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(access);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Forgets every success recorded under id, whatever its keys, so the next shouldAccessRest for
     * it is true. Opens its own Realm, so it can be called from any thread.
     */
    public static void cleanRestCache(String id) {
        Realm realm = Realm.getDefaultInstance();
        List<RestAccess> rows = new ArrayList<>();
        RealmResults<RestAccess> all = realm.where(RestAccess.class).findAll();
        for (RestAccess access : all) {
            if (access.getId().equals(id) || access.getId().startsWith(id + KEY_SEPARATOR)) {
                rows.add(access);
            }
        }

        realm.beginTransaction();
        for (RestAccess access : rows) {
            access.deleteFromRealm();
        }
        realm.commitTransaction();
        realm.close();
    }

    private static String composeKey(String id, String... keys) {
        StringBuilder key = new StringBuilder(id);
        for (String k : keys) {
            key.append(KEY_SEPARATOR).append(k);
        }
        return key.toString();
    }
}
