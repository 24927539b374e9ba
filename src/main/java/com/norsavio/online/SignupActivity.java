/*
 * Collects a CPF, an email and an sdcard value, checks them locally and sends them to the signup
 * endpoint through Retrofit. onCreate binds the views and shows either the form or the error
 * container, depending on whether a network is available. A button click runs attemptSignup, which
 * validates the input, shows the spinner and enqueues the call. UserSignupCall handles the result:
 * on success it opens the email activation screen with the entered email; on error it goes to
 * showFail or failState, which bring back the form or the error container. The fields cpf, email
 * and sdcard hold the values that were sent, and the success path reads email from them.
 */
package com.norsavio.online;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norsavio.online.base.BaseActivity;
import com.norsavio.online.rest.SignupService;
import com.norsavio.online.util.RestUtil;

import java.net.UnknownHostException;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sign up activity
 */
public class SignupActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "SignupActivity";

    // UI references.
    @BindView(R.id.signup_progress)
    View signupProgress;
    @BindView(R.id.signup_form)
    View signupForm;

    @BindView(com.norsavio.online.release.R.id.closeButton)
    ImageButton closeButton;

    @BindView(R.id.cpf)
    EditText mCpfText;
    @BindView(R.id.email)
    EditText mEmailText;
    @BindView(R.id.sdcard)
    EditText mSdcardText;
    @BindView(R.id.signup_button)
    Button signupButton;

    @BindView(com.norsavio.online.release.R.id.error_container)
    View errorContainer;

    @BindView(R.id.toolbar)
    View mToolbar;

    String cpf;
    String email;
    String sdcard;

    /**
     * Kept so that onStop can cancel a request still in flight; it stays null until the first
     * valid submit.
     */
    private Call<ResponseBody> authCall = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        // ButterKnife.bind finds SignupActivity_ViewBinding and runs it, which fills the @BindView
        // fields; they are null before this line.
        ButterKnife.bind(this);

        applyToolbarHeight(mToolbar, -1);
        closeButton.setOnClickListener(this);
        signupButton.setOnClickListener(this);

        // Check network is available
        if(RestUtil.isNetworkAvailable()) {
            readyState();
        }
        else {
            failState();
        }
    }

    @Override
    protected void onStop() {
        // Cancels the pending signup so that no response is handled after the activity has
        // stopped.
        if(authCall != null) {
            authCall.cancel();
        }
        super.onStop();
    }

    @Override
    public void onClick(View view) {

        if(view.getId() == com.norsavio.online.release.R.id.closeButton) {
            finish();
        }
        else if(view.getId() == R.id.signup_button) {
            attemptSignup();
        }
    }

    /**
     * Attempts to register the account specified by the sign up form.
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no actual sign up attempt is made.
     */
    private void attemptSignup() {

        // Reset errors.
        mCpfText.setError(null);
        mEmailText.setError(null);

        // Store values at the time of the sign up attempt.
        cpf = cleanCpf(mCpfText.getText().toString());
        email = mEmailText.getText().toString();
        sdcard = mSdcardText.getText().toString();

        // All the checks share cancel. Once it is set, the later !cancel guards skip the format
        // checks, so an email error hides the CPF length message, but the empty-field checks still
        // run. focusView ends on the last field that failed, for example the sdcard field when it
        // is empty.
        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(email)) {
            mEmailText.setError(getString(R.string.error_field_required));
            focusView = mEmailText;
            cancel = true;
        }
        if (!isEmailValid(email) && !cancel) {
            mEmailText.setError(getString(R.string.error_invalid_email));
            focusView = mEmailText;
            cancel = true;
        }
        if (TextUtils.isEmpty(cpf)) {
            mCpfText.setError(getString(R.string.error_field_required));
            focusView = mCpfText;
            cancel = true;
        }
        if (!isCPFValid(cpf) && !cancel) {
            mCpfText.setError(getString(R.string.error_invalid_cpf));
            focusView = mCpfText;
            cancel = true;
        }
        if (TextUtils.isEmpty(sdcard)) {
            mSdcardText.setError(getString(R.string.error_field_required));
            focusView = mSdcardText;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt sign up and focus the last
            // checked form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user sign up attempt.
            showProgress(true);

            // Hides the keyboard, using the form's window token, before the request starts.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(signupForm.getWindowToken(), 0);

            SignupService service = getRetrofit().create(SignupService.class);
            // Sends the cleaned CPF, not the raw text, along with the fixed "BR" value.
            authCall = service.signup(cpf, email, sdcard, "BR");
            authCall.enqueue(new UserSignupCall());
        }
    }

    /**
     * Only checks that at least 11 characters remain after cleaning: "12345678909" passes and
     * "1234" fails.
     */
    protected boolean isCPFValid(String cpf) {
        if(TextUtils.isEmpty(cpf)) {
            return false;
        }
        return cpf.length() >= 11;
    }

    /**
     * Keeps only the digits 0 to 9; empty input is returned unchanged.
     */
    protected String cleanCpf(String cpf) {
        if(!TextUtils.isEmpty(cpf)) {
            cpf = cpf.replaceAll("[^0-9]", "");
        }
        return cpf;
    }

    /**
     * Empty text is rejected; otherwise the whole string must match Android's built-in
     * EMAIL_ADDRESS pattern.
     */
    protected boolean isEmailValid(String email) {
        if(TextUtils.isEmpty(email)) {
            return false;
        }
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Shows the progress UI and hides the form.
     */
    private void showProgress(final boolean show) {

        // The error container is hidden every time, whether the spinner is being shown or removed.
        errorContainer.setVisibility(View.GONE);

        signupProgress.setVisibility(show ? View.VISIBLE : View.GONE);
        signupForm.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Retrofit callback for the signup request; on Android it runs on the main thread, so it can
     * change views directly.
     */
    public class UserSignupCall<T> implements Callback<ResponseBody> {

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

            try {

                JSONObject jObjError;
                if (response.isSuccessful()) {
                    // Cadastro Concluido
                    response.body().string();

                    Intent intent = new Intent(SignupActivity.this, EmailActivateActivity.class);
                    // Clearing the task removes this screen and the ones below it, so back does
                    // not return to the form.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("arg_email", SignupActivity.this.email);
                    SignupActivity.this.startActivity(intent);
                } else {
                    // Erro no cadastro
                    String errorText = response.errorBody().string();

                    // The error body must be a JSON object; a body that is not JSON throws and
                    // ends in the generic message in the catch.
                    jObjError = new JSONObject(errorText);

                    // Show callback description.
                    SignupActivity.this.showFail(jObjError);
                }
            } catch (Exception e) {
                // Any failure while reading or parsing, including a missing body, ends in the
                // generic error toast.
                e.printStackTrace();
                SignupActivity.this.showFail(null);
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {

            // Erro no cadastro
            if(t instanceof UnknownHostException) {
                // An unknown host with no network means the device is offline, so the error
                // container replaces the form; with a network, only a toast is shown.
                if (!RestUtil.isNetworkAvailable()) {
                    SignupActivity.this.failState();
                } else {
                    SignupActivity.this.showFail(null);
                }
            } else {
                SignupActivity.this.showFail(null);
            }
        }
    }

    /**
     * Shows the server's message when a response is given and a generic one otherwise, then brings
     * the form back with showProgress(false). For {"data":[{"message":"X"}]} the toast shows X,
     * and for {"data":{"message":"Y"}} it shows Y. An empty array, or any other type of data,
     * leaves description empty. A missing data key throws JSONException and shows the generic
     * text.
     */
    private void showFail(JSONObject response) {

        if(response == null) {
            Toast.makeText(this, getString(R.string.signup_error_api), Toast.LENGTH_LONG).show();
            mCpfText.requestFocus();
        }
        else {
            try {
                String description = "";
                if(response.get("data").getClass() == JSONArray.class) {

                    JSONArray jsonArray = response.getJSONArray("data");
                    if (jsonArray.length() > 0) {
                        description = jsonArray.getJSONObject(0).getString("message");
                    }
                }
                else if(response.get("data").getClass() == JSONObject.class) {
                    description = response.getJSONObject("data").getString("message");
                }

                Toast.makeText(this, description, Toast.LENGTH_LONG).show();
                mCpfText.requestFocus();
            }
            catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.signup_error_api), Toast.LENGTH_LONG).show();
                mCpfText.requestFocus();
            }
        }

        showProgress(false);
    }

    /**
     * readyState and failState each show exactly one of the form and the error container, and both
     * hide the spinner.
     */
    protected void readyState() {
        signupProgress.setVisibility(View.GONE);
        errorContainer.setVisibility(View.GONE);
        signupForm.setVisibility(View.VISIBLE);
    }

    protected void failState() {
        signupProgress.setVisibility(View.GONE);
        errorContainer.setVisibility(View.VISIBLE);
        signupForm.setVisibility(View.GONE);
    }
}
