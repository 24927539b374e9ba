/*
 * Asks for the account's e-mail and sends it to user/forgot, which mails the password reset
 * instructions. A success replaces the form with a message naming the e-mail; a failure shows the
 * failed message above the form so the user can try again.
 */
package com.norsavio.online;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norsavio.online.base.BaseActivity;
import com.norsavio.online.rest.UserService;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PasswordRecoveryActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.toolbar) View toolbarView;
    @BindView(com.norsavio.online.release.R.id.closeButton) ImageButton closeButton;
    @BindView(R.id.recovery_form) View recoveryForm;
    @BindView(R.id.recovery_progress) ProgressBar recoveryProgress;
    @BindView(R.id.recovery_message) TextView recoveryMessage;
    @BindView(R.id.email) EditText mEmailText;
    @BindView(R.id.send_button) Button sendButton;

    /**
     * Kept so onStop can cancel a request still in flight; null until the first valid send.
     */
    private Call<ResponseBody> forgotCall = null;

    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_recovery);
        ButterKnife.bind(this);

        applyToolbarHeight(toolbarView, -1);
        closeButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
    }

    @Override
    protected void onStop() {
        if (forgotCall != null) {
            forgotCall.cancel();
        }
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.norsavio.online.release.R.id.closeButton) {
            finish();
        }
        else if (v.getId() == R.id.send_button) {
            attemptSend();
        }
    }

    private void attemptSend() {
        mEmailText.setError(null);
        email = mEmailText.getText().toString().trim();

        if (TextUtils.isEmpty(email)) {
            mEmailText.setError(getString(R.string.error_field_required));
            mEmailText.requestFocus();
        }
        else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            mEmailText.setError(getString(R.string.error_invalid_email));
            mEmailText.requestFocus();
        }
        else {
            showProgress(true);

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(recoveryForm.getWindowToken(), 0);

            UserService service = getRetrofit().create(UserService.class);
            forgotCall = service.forgot(email);
            forgotCall.enqueue(new ForgotCall());
        }
    }

    /**
     * Hides the form and any earlier message while the request runs.
     */
    private void showProgress(boolean show) {
        recoveryMessage.setVisibility(View.GONE);
        recoveryProgress.setVisibility(show ? View.VISIBLE : View.GONE);
        recoveryForm.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    private void showSuccess() {
        showProgress(false);
        recoveryForm.setVisibility(View.GONE);
        recoveryMessage.setText(getString(R.string.password_recovery_success, email));
        recoveryMessage.setVisibility(View.VISIBLE);
    }

    private void showFail() {
        showProgress(false);
        recoveryMessage.setText(R.string.password_recovery_fail);
        recoveryMessage.setVisibility(View.VISIBLE);
    }

    /**
     * A 2xx reply whose "success" is true means the instructions were sent; anything else,
     * including an unreadable body or no connection, is a failure.
     */
    public class ForgotCall implements Callback<ResponseBody> {

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            try {
                if (response.isSuccessful()
                        && new JSONObject(response.body().string()).getBoolean("success")) {
                    showSuccess();
                } else {
                    showFail();
                }
            } catch (Exception e) {
                e.printStackTrace();
                showFail();
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            showFail();
        }
    }
}
