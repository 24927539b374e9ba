/*
 * Lets the user change their password. save checks that the current, new and repeated fields are
 * filled, then hides the form, shows a spinner and hands the three strings to SavePasswordService.
 * The outcome arrives as a SavePasswordResultEvent on the default EventBus, which the activity
 * listens to from onStart until onDestroy. The handler restores the form, then clears the fields
 * on success, shows a failure toast, or maps per-field errors from a JSON body onto the matching
 * inputs. The back key and the close button both just finish the activity.
 */
package com.norsavio.online;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norsavio.online.base.BaseActivity;
import com.norsavio.online.events.SavePasswordResultEvent;
import com.norsavio.online.services.SavePasswordService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditPasswordActivity extends BaseActivity
        implements View.OnClickListener {

    private static final String TAG = "EditPasswordActivity";

    // UI references.
    @BindView(R.id.toolbar) View toolbarView;
    @BindView(com.norsavio.online.release.R.id.closeButton) ImageButton closeButton;
    @BindView(R.id.password_progress) ProgressBar passwordProgress;
    @BindView(R.id.password_form) View passwordForm;
    @BindView(R.id.saveButton) Button saveButton;
    @BindView(R.id.currentPassword)EditText currentPassword;
    @BindView(R.id.newPassword) EditText newPassword;
    @BindView(R.id.repeatPassword) EditText repeatPassword;

    // region * * * * * LIFECYCLE METHODS * * * * *

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_password);

        ButterKnife.bind(this);

        // Set up the password form.
        saveButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is handled and consumed, so a held key finishes once.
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
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs on every return to the foreground, and EventBus rejects registering the
        // same subscriber twice, so registration is checked first.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering only in onDestroy keeps the activity subscribed while stopped, so a result
        // that arrives in the background still restores the form.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    // endregion

    // region * * * * * OnClickListener * * * * *

    @Override
    public void onClick(View v) {
        if (v.getId() == com.norsavio.online.release.R.id.closeButton) {
            finish();
        } else if (v.getId() == R.id.saveButton) {
            save();
        }
    }

    // endregion

    // region * * * * * ATTEMPT SAVE PASSWORD * * * * *

    public void save() {

        // Reset errors.
        currentPassword.setError(null);
        newPassword.setError(null);
        repeatPassword.setError(null);

        // Store values at the time of the save attempt.
        String currentPasswordStr = currentPassword.getText().toString();
        String newPasswordStr = newPassword.getText().toString();
        String repeatPasswordStr = repeatPassword.getText().toString();

        // The checks run from the last field up to the first, and each failure overwrites
        // focusView, so focus lands on the topmost empty field; with new and repeat both empty,
        // focusView ends as newPassword.
        View focusView = null;
        boolean cancel = false;

        // Check for a valid repeated password.
        if (TextUtils.isEmpty(repeatPasswordStr)) {
            repeatPassword.setError(getString(R.string.error_field_required));
            focusView = repeatPassword;
            cancel = true;
        }

        // Check for a valid new password.
        if (TextUtils.isEmpty(newPasswordStr)) {
            newPassword.setError(getString(R.string.error_field_required));
            focusView = newPassword;
            cancel = true;
        }

        // Check for a valid current password.
        if (TextUtils.isEmpty(currentPasswordStr)) {
            currentPassword.setError(getString(R.string.error_field_required));
            focusView = currentPassword;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt the save and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background service to
            // perform the save attempt.
            hideKeyboard();
            // The form stays hidden and the spinner visible until onSavePasswordResult reverses
            // both.
            passwordForm.setVisibility(View.GONE);
            passwordProgress.setVisibility(View.VISIBLE);
            Intent savePassword = new Intent(this, SavePasswordService.class);
            savePassword.putExtra("arg_currentPassword", currentPasswordStr);
            savePassword.putExtra("arg_newPassword", newPasswordStr);
            savePassword.putExtra("arg_repeatPassword", repeatPasswordStr);
            // From API 26, starting a background service from the app is restricted, so
            // startForegroundService is used; the service then has to call startForeground shortly
            // after it starts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(savePassword);
            } else {
                startService(savePassword);
            }
        }

    }

    void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Uses the form's window token; flag 0 requests no special hide behaviour.
        inputMethodManager.hideSoftInputFromWindow(passwordForm.getWindowToken(), 0);
    }

    // endregion

    // region * * * * * EVENT BUS * * * * *

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSavePasswordResult(final SavePasswordResultEvent event) {
        // MAIN thread mode delivers this on the UI thread, so views can be changed directly; the
        // form is restored before any outcome is shown.
        passwordProgress.setVisibility(View.GONE);
        passwordForm.setVisibility(View.VISIBLE);
        // Three outcomes: response true clears all fields; false with null data shows a generic
        // failure; false with data is parsed for field errors.
        if (event.response) {
            currentPassword.setText("");
            newPassword.setText("");
            repeatPassword.setText("");
            Toast.makeText(this, getString(R.string.save_password_success), Toast.LENGTH_LONG).show();
        } else if (event.data == null) {
            Toast.makeText(this, getString(R.string.save_password_fail), Toast.LENGTH_LONG).show();
        } else {
            // The parsing is posted to the main looper, so it runs as a separate message after
            // this event handler returns.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    try {
                        // Expects an object holding a "data" array of {field, message} entries;
                        // for example {"data":[{"field":"new_password","message":"Too short"}]}
                        // puts "Too short" on newPassword.
                        JSONArray data = new JSONObject(event.data).getJSONArray("data");

                        for (int i=0; i<data.length(); i++) {
                            JSONObject entry = data.getJSONObject(i);
                            // Unrecognised field names are skipped; an entry missing "field" or
                            // "message" throws into the catch, leaving any errors already set in
                            // place.
                            if (entry.getString("field").equals("current_password"))
                                currentPassword.setError(entry.getString("message"));
                            else if (entry.getString("field").equals("new_password"))
                                newPassword.setError(entry.getString("message"));
                            else if (entry.getString("field").equals("confirm_password"))
                                repeatPassword.setError(entry.getString("message"));
                        }
                        // This toast appears once the loop ends, even when the array is empty.
                        Toast.makeText(EditPasswordActivity.this, getString(R.string.save_form_fail), Toast.LENGTH_LONG).show();

                    } catch (JSONException e) {
                        // Malformed JSON or a missing "data" array falls back to the generic
                        // failure toast.
                        Toast.makeText(EditPasswordActivity.this, getString(R.string.save_password_fail), Toast.LENGTH_LONG).show();
                    }
                }
            });

        }
    }

    // endregion

}
