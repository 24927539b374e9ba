// Stand-in for FirebaseCrashlytics (com.google.firebase:firebase-crashlytics), written for this project:
// the library is not served and Google's services can't be reached, so no crash report leaves the device.
// It keeps the settings the app makes.
package com.google.firebase.crashlytics;

/** Crash reporting settings of the process. */
public class FirebaseCrashlytics {

    private static FirebaseCrashlytics instance;

    private boolean collectionEnabled;
    private String userId;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    /** The user that crash reports would name. */
    public void setUserId(String identifier) {
        userId = identifier;
    }
}
