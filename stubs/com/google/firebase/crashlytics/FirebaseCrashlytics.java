// Stand-in for FirebaseCrashlytics (com.google.firebase:firebase-crashlytics), written for this project:
// the library is not served and Google's services can't be reached, so no crash report leaves the
// device and nothing is kept.
package com.google.firebase.crashlytics;

/** Crash reporting of the process. */
public class FirebaseCrashlytics {

    private static FirebaseCrashlytics instance;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
    }

    public void setUserId(String identifier) {
    }
}
