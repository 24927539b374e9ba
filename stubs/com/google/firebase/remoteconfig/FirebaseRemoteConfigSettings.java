// Stand-in for FirebaseRemoteConfigSettings (com.google.firebase:firebase-config), written for this project:
// the library is not served and Google's services can't be reached, so no fetch interval applies.
package com.google.firebase.remoteconfig;

/** Settings of FirebaseRemoteConfig. */
public class FirebaseRemoteConfigSettings {

    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
