// Stand-in for FirebaseAnalytics (com.google.firebase:firebase-analytics), written for this project:
// the library is not served and Google's services can't be reached, so nothing is sent or kept.
package com.google.firebase.analytics;

import android.content.Context;

/** Analytics of the process; one instance per process. */
public class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setUserId(String id) {
    }

    public void setUserProperty(String name, String value) {
    }
}
