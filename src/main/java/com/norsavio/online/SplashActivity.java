/*
 * Chooses the first real screen at launch from stored data: if Realm holds any Session it opens
 * HomeActivity, and otherwise MainActivity, each in a fresh task. It then configures Firebase
 * Remote Config and starts a fetch without waiting for the result.
 */
package com.norsavio.online;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.norsavio.online.base.BaseActivity;
import com.norsavio.online.models.Session;

public class SplashActivity extends BaseActivity {

    private static final String TAG = "SplashActivity";
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Only whether any Session row exists matters here, not which one it is.
        Session currentSession = getRealm().where(Session.class).findFirst();

        // Navigate to HomeActivity
        if(currentSession != null) {
            Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        // Navigate to MainActivity
        else {
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }

        setupRemoteConfig();
    }

    private void setupRemoteConfig() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Remote values can be fetched again at most once every 60 seconds; until a fetch is
        // activated, the values from the XML defaults apply.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(60)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        // fetch remote config
        mFirebaseRemoteConfig.fetchAndActivate();
    }
}
