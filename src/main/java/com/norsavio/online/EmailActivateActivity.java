/*
 * Shown right after a sign up: tells the user to open the activation e-mail sent to the address
 * typed (extra "arg_email") and leads back to the landing screen, from where they can log in once
 * the account is active.
 */
package com.norsavio.online;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norsavio.online.base.BaseActivity;

public class EmailActivateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * String extra with the e-mail the account was registered with; SignupActivity sets it.
     */
    public static final String ARG_EMAIL = "arg_email";

    @BindView(R.id.activateMessage)
    TextView activateMessage;

    @BindView(R.id.back_button)
    Button backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_activate);
        ButterKnife.bind(this);

        activateMessage.setText(getString(R.string.email_activate_message, getIntent().getStringExtra(ARG_EMAIL)));
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == backButton.getId()) {
            // Sign up cleared the task, so the landing screen is started as the only screen again.
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }
}
