/*
 * Settings screen that shows the app version, lets the user log off, and stores two notification
 * toggles in the Preferences shared-preferences file. onCreate reads both flags into the switches,
 * defaulting to true when a flag has never been saved. After that, onCheckedChanged writes each
 * change immediately under the matching key.
 */
package com.norsavio.online;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norsavio.online.base.BaseActivity;
import com.norsavio.online.util.SessionUtil;

public class SettingsActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public static final String PREFS_NAME = "Preferences";
    public static final String PREFS_NOTY_MESSAGE_NAME = "pref_noty_message";
    public static final String PREFS_NOTY_FREQUENCY_NAME ="pref_noty_frequency";

    @BindView(R.id.logoutWidget)
    View logoutButton;

    @BindView(R.id.toolbar)
    View toolbarView;

    @BindView(com.norsavio.online.release.R.id.closeButton)
    ImageButton closeButton;

    @BindView(R.id.appVersionTextView)
    TextView appVersionView;

    @BindView(R.id.switchMessage)
    Switch mSwitchMessage;

    @BindView(R.id.switchFrequency)
    Switch mSwitchFrequency;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);

        applyToolbarHeight(toolbarView, -1);

        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // The label is the app_env string, a space, then the package versionName; if the
            // lookup fails, the view keeps its layout text.
            String version = getString(R.string.app_env) + " " + versionName;

            appVersionView.setText(version);
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // onCheckedChanged opens the same file by the same name.
        SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        //Notifications option should be checked by default
        mSwitchMessage.setChecked(prefs.getBoolean(PREFS_NOTY_MESSAGE_NAME, true));
        mSwitchFrequency.setChecked(prefs.getBoolean(PREFS_NOTY_FREQUENCY_NAME, true));

        // Listeners are attached only after the saved values are applied, so the initial
        // setChecked calls write nothing back.
        mSwitchMessage.setOnCheckedChangeListener(this);
        mSwitchFrequency.setOnCheckedChangeListener(this);

        logoutButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event of a press is routed to onBackPressed and consumed; other
        // key events get the default handling.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Unlike the schedule screen, back simply finishes and returns to whatever started this
        // one.
        finish();
    }

    @Override
    public void onClick(View v) {
        // Ids are read from the bound views themselves, so they match whatever ids the layout gave
        // them.
        if (v.getId() == logoutButton.getId()) {
            SessionUtil.logoff(this);
        }
        else if (v.getId() == closeButton.getId()) {
            onBackPressed();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Reopens the file on every toggle; apply saves without blocking the UI thread. A change
        // from any other CompoundButton commits an empty edit.
        SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        if (buttonView.getId() == mSwitchFrequency.getId()) {
            editor.putBoolean(PREFS_NOTY_FREQUENCY_NAME, isChecked);
        }
        else if (buttonView.getId() == mSwitchMessage.getId())  {
            editor.putBoolean(PREFS_NOTY_MESSAGE_NAME, isChecked);
        }

        editor.apply();
    }
}
