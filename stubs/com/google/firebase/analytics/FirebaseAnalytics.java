// Stand-in for FirebaseAnalytics (com.google.firebase:firebase-analytics), written for this project:
// the library is not served and Google's services can't be reached, so nothing is sent.
// It keeps the user id and user properties the app sets.
package com.google.firebase.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** Analytics settings of the process; one instance per process. */
public class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private String userId;
    private final Map<String, String> userProperties = new HashMap<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Sets the user id; null clears it. */
    public void setUserId(String id) {
        userId = id;
    }

    /** Sets a user property; a null value removes it. */
    public void setUserProperty(String name, String value) {
        if (value == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, value);
        }
    }
}
