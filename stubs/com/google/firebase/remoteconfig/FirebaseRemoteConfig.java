// Stand-in for FirebaseRemoteConfig (com.google.firebase:firebase-config), written for this project:
// the library is not served and Google's services can't be reached. The app reads no value, so the
// settings and defaults it hands in are taken and nothing is fetched.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Key/value settings of the app, one instance per process. */
public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    public Task<Void> setDefaultsAsync(int resourceId) {
        return Tasks.forResult(null);
    }

    /** Google's servers can't be reached: nothing new is activated, so the task succeeds with false. */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }
}
