/*
 * Landing screen for a device with no session: shows the app version and leads to login, sign up
 * or the school site's FAQ page in the browser.
 */
package com.norsavio.online;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norsavio.online.base.BaseActivity;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.appVersion)
    TextView appVersionView;

    @BindView(R.id.loginButton)
    Button loginButton;

    @BindView(R.id.signupButton)
    Button signupButton;

    @BindView(R.id.faq_button)
    Button faqButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // Same label as the settings screen: the app_env string, a space, then the versionName.
            String version = getString(R.string.app_env) + " " + versionName;

            appVersionView.setText(version);
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        loginButton.setOnClickListener(this);
        signupButton.setOnClickListener(this);
        faqButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == loginButton.getId()) {
            startActivity(new Intent(this, LoginActivity.class));
        }
        else if (v.getId() == signupButton.getId()) {
            startActivity(new Intent(this, SignupActivity.class));
        }
        else if (v.getId() == faqButton.getId()) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.faq_url))));
        }
    }
}
