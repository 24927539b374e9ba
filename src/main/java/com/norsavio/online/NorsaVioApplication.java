/*
 * Sets up app-wide services when the process starts: it turns on crash reporting, builds one Realm
 * configuration named "local" at schema version 2 with RealmMigrations, makes it the default, and
 * opens one Realm that activities get through getRealm. The static instance is set in the
 * constructor, so getInstance works as soon as the framework creates the application object.
 */
package com.norsavio.online;

import android.app.Application;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.norsavio.online.db.RealmMigrations;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * Application singleton
 */

public class NorsaVioApplication extends Application {

    private static final String TAG = "NorsaVioApplication";

    private static NorsaVioApplication instance;
    private static RealmConfiguration mRealmConfig;

    private Realm realm;

    public NorsaVioApplication() {
        instance = this;
    }

    public static NorsaVioApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        // The Realm file will be located in Context.getFilesDir() with name "local"
        Realm.init(this);

        // The configuration is static, so it is built only once per process and every later
        // default instance shares it.
        if (mRealmConfig == null) {
            mRealmConfig = new RealmConfiguration.Builder()
                    .name("local")
                    .schemaVersion(2L)
                    .migration(new RealmMigrations())
                    .build();
        }

        Realm.setDefaultConfiguration(mRealmConfig);
        // This Realm is opened on the main thread and shared; Realm instances are tied to the
        // thread that opened them.
        realm = Realm.getDefaultInstance();
    }

    public Realm getRealm() {
        return realm;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        realm.close();
    }
}
