/*
 * Validates a username and password form locally, then sends them through UserService.login with
 * Retrofit and handles the JSON reply in UserLoginCall. A successful reply for an unlocked user
 * stores the user and a new Session in Realm in one transaction, then opens the product tour on
 * the first login or the home screen afterwards. Field errors from the server are routed to the
 * matching inputs by showFailLogin. readyState, failState and showProgress switch between the
 * form, a progress view and an error container, and the start state depends on network
 * availability.
 */
package com.norsavio.online;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norsavio.online.base.BaseActivity;
import com.norsavio.online.models.Session;
import com.norsavio.online.models.User;
import com.norsavio.online.rest.UserService;
import com.norsavio.online.util.RestUtil;

import io.realm.Realm;

import java.net.UnknownHostException;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Activity login
 */
public class LoginActivity extends BaseActivity {

    private static final String TAG = "LoginActivity";

    // UI references.
    @BindView(R.id.username) EditText mUsernameView;
    @BindView(R.id.password) EditText mPasswordView;
    @BindView(R.id.login_progress) View mProgressView;
    @BindView(R.id.email_sign_in_button) View mEmailSignInButton;
    @BindView(R.id.password_recovery_button) View mPasswordRecovery;
    @BindView(com.norsavio.online.release.R.id.closeButton) View mCloseButton;
    @BindView(R.id.login_form) View mLoginFormView;
    @BindView(R.id.toolbar) View mToolbar;
    @BindView(com.norsavio.online.release.R.id.error_container) View errorContainer;

    /**
     * Holds the in-flight request so onStop can cancel it; null until the first login attempt.
     */
    private Call<ResponseBody> authCall = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);

        applyToolbarHeight(mToolbar, -1);

        // Set up the login form.
        mPasswordView.setOnEditorActionListener((v, id, event) -> {
            attemptLogin();
            return true;
        });

        mEmailSignInButton.setOnClickListener(view -> attemptLogin());

        mPasswordRecovery.setOnClickListener(view -> {
            Intent intent = new Intent(LoginActivity.this, PasswordRecoveryActivity.class);
            startActivity(intent);
        });

        mCloseButton.setOnClickListener(view -> finish());

        // The start state is chosen once from connectivity: the form when online, the error
        // container when offline.
        if (RestUtil.isNetworkAvailable()){
            readyState();
        }else {
            failState();
        }
    }

    @Override
    protected void onStop() {
        // Cancels a pending login when the activity stops.
        if (authCall != null) {
            authCall.cancel();
        }

        super.onStop();
    }

    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (missing fields, too short password), the
     * errors are presented and no actual login attempt is made.
     */
    private void attemptLogin() {
        // Reset errors.
        mUsernameView.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        String username = mUsernameView.getText().toString();
        String password = mPasswordView.getText().toString();

        // Checks run password first, then username, and each failure overwrites focusView, so
        // focus lands on the last failing field, e.g. the username when both are empty.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid password.
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            focusView = mPasswordView;
            cancel = true;
        }

        // The length check also runs on an empty password, so an empty one fails both checks and
        // the invalid-password message, set second, is the one shown.
        if (!isPasswordValid(password)) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }

        // Check for a non-empty username.
        if (TextUtils.isEmpty(username)) {
            mUsernameView.setError(getString(R.string.error_field_required));
            focusView = mUsernameView;
            cancel = true;
        }

        // A set cancel flag always comes with a non-null focusView, since every check that sets it
        // also sets the view.
        if (cancel) {
            // There was an error; don't attempt login and focus the last
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            showProgress(true);

            // Hides the soft keyboard using the form's window token before the request starts.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mLoginFormView.getWindowToken(), 0);

                UserService service = getRetrofit().create(UserService.class);

                authCall = service.login(username, password);
                // The request is asynchronous; UserLoginCall handles both the reply and the
                // failure.
                authCall.enqueue(new UserLoginCall<>());
        }
    }

    private boolean isPasswordValid(String password) {
        // Length is the only rule: "abcde" (5) fails, "abcdef" (6) passes.
        return password.length() >= 6;
    }

    /**
     * Shows the progress UI and hides the login form.
     */
    private void showProgress(final boolean show) {
        // Any shown error container is hidden whenever progress is toggled.
        errorContainer.setVisibility(View.GONE);

        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Showing the errors for all invalid fields of the data
     * @param data The json array with the invalid keys
     */
    private void showFailLogin(JSONArray data){
        // A null array means no usable field errors, so a generic API error toast is shown and
        // focus goes to the username.
        if (data == null){
            Toast.makeText(LoginActivity.this, getString(R.string.login_error_api), Toast.LENGTH_LONG).show();
            mUsernameView.requestFocus();
        }else{
            JSONObject entry = null;

            try {
                // Each entry needs "field" and "message"; "login" maps to the username, "password"
                // to the password, other fields are ignored, and focus ends on the last matched
                // field.
                for(int i= 0; i < data.length(); i++){
                    entry = data.getJSONObject(i);

                    if (entry.getString("field").equals("login")){
                        mUsernameView.setError(entry.getString("message"));
                        mUsernameView.requestFocus();
                    }else if (entry.getString("field").equals("password")){
                        mPasswordView.setError(entry.getString("message"));
                        mPasswordView.requestFocus();
                    }
                }
            } catch (JSONException e) {
                // On a malformed entry, errors already set on fields remain and the generic toast
                // is added.
                e.printStackTrace();
                Toast.makeText(LoginActivity.this, getString(R.string.login_error_api), Toast.LENGTH_LONG).show();
                mUsernameView.requestFocus();
            }
        }

        // The form always comes back after an error is shown.
        showProgress(false);
    }

    /**
     * Doing the call to login the user with the server
     */
    public class UserLoginCall<T> implements retrofit2.Callback<ResponseBody> {

        /**
         * When the call comes back either is successful or it fails
         * @param call The retrofit call
         * @param response The retrofit result
         */
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            JSONArray data;

            try {
                // A 2xx reply carries a "success" flag, and "data" holds the user object on
                // success or an error array otherwise; a non-2xx reply is read from errorBody for
                // the same array.
                if (response.isSuccessful()){
                    String res = response.body().string();

                    JSONObject jsonRes = new JSONObject(res);
                    if (jsonRes.getBoolean("success")){
                        JSONObject user = jsonRes.getJSONObject("data");
                        // A locked user only gets a toast; nothing is stored and no screen is
                        // opened.
                        if (user.getBoolean("is_locked")) {
                            showProgress(false);
                            Toast.makeText(LoginActivity.this, getString(R.string.user_blocked), Toast.LENGTH_LONG).show();
                        } else {
                            final String auth_key = user.getString("auth_key");

                            // A local Realm instance is opened for this synchronous transaction
                            // and closed right after, also when it fails; the user is created or
                            // updated from the JSON object, and a new Session links it with the
                            // auth key.
                            Realm realm = Realm.getDefaultInstance();
                            try {
                                realm.executeTransaction(transactionRealm -> {
                                    User savedUser = transactionRealm.createOrUpdateObjectFromJson(User.class, user);
                                    Session session = transactionRealm.createObject(Session.class);
                                    session.setUser(savedUser);
                                    session.setAuth_key(auth_key);
                                });
                            } finally {
                                realm.close();
                            }

                            // getPreferences reads this activity's own preferences file. "welcome"
                            // defaults to false, so the first login sets it to true and shows the
                            // tour, while later logins go straight home; both clear the task.
                            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
                            boolean welcomeShown = prefs.getBoolean("welcome", false);
                            if (welcomeShown) {
                                Intent home = new Intent(LoginActivity.this, HomeActivity.class);
                                home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(home);
                            }else{
                                // Mark first run
                                SharedPreferences.Editor edit = prefs.edit();
                                edit.putBoolean("welcome", true);
                                edit.apply();

                                Intent tour = new Intent(LoginActivity.this, ProductTourActivity.class);
                                tour.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(tour);
                            }
                        }

                    }else {
                        //Error login
                        data = jsonRes.getJSONArray("data");
                        showFailLogin(data);
                    }
                }else{
                    JSONObject jsonObj = new JSONObject(response.errorBody().string());
                    data = jsonObj.getJSONArray("data");
                    showFailLogin(data);
                }
            } catch (Exception e){
                e.printStackTrace();
                showFailLogin(null);
            }
        }

        /**
         * When the call comes back with an fail error
         * @param call The retrofit call
         * @param t The throwed exception
         */
        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            // An unknown host with no network shows the offline error container; with a network
            // present it is treated like any other API failure.
            if (t instanceof UnknownHostException){
                if(!RestUtil.isNetworkAvailable()) {
                    failState();
                }else{
                    showFailLogin(null);
                }
            }else{
                showFailLogin(null);
            }
        }

    }

    /**
     * Form visible, progress and error container hidden.
     */
    protected void readyState(){
        mProgressView.setVisibility(View.GONE);
        errorContainer.setVisibility(View.GONE);

        mLoginFormView.setVisibility(View.VISIBLE);
    }

    /**
     * Error container visible, form and progress hidden.
     */
    protected void failState(){
        mProgressView.setVisibility(View.GONE);
        errorContainer.setVisibility(View.VISIBLE);

        mLoginFormView.setVisibility(View.GONE);
    }
}
