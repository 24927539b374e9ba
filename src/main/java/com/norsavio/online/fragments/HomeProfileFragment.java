/*
 * Shows the signed-in user's profile screen: avatar, name, level, and optional teacher and class
 * panels, with buttons that open settings and profile editing. Each onStart calls
 * startLoadingData. That method either renders what is already stored in Realm, or fetches the
 * user from UserService when RestUtil says a refresh is due and the network is up. FindProfileCall
 * writes the JSON response into Realm and marks the cache id through RestUtil before calling
 * applyData. applyData always reads from Realm, never from the response itself. The progress bar,
 * page and error container are switched among loading, content and error states, and onStop
 * cancels any request still in flight.
 */
package com.norsavio.online.fragments;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norsavio.online.EditProfileActivity;
import com.norsavio.online.R;
import com.norsavio.online.SettingsActivity;
import com.norsavio.online.base.BaseActivity;
import com.norsavio.online.base.BaseFragment;
import com.norsavio.online.models.Session;
import com.norsavio.online.models.User;
import com.norsavio.online.rest.UserService;
import com.norsavio.online.util.PictureUtil;
import com.norsavio.online.util.RestUtil;
import com.norsavio.online.util.SessionUtil;

import io.realm.Realm;

import java.net.HttpURLConnection;
import java.net.UnknownHostException;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeProfileFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Tag for the log line written in onFailure.
     */
    private static final String TAG = "HomeProfileFragment";
    /**
     * Cache id, and the number passed with it to RestUtil.shouldAccessRest; RestUtil.setAccess
     * receives the same id after a successful save, so both calls must keep using it.
     */
    private static final String REST_CACHE_ID = "user_profile";
    private static final int REST_CACHE_TIME = 3600;

    /**
     * Request in flight, kept so stopLoadingData can cancel it; it stays set after the call
     * completes, and cancelling a completed Retrofit call has no effect.
     */
    private Call<ResponseBody> loadCall = null;

    public static HomeProfileFragment newInstance() {
        return new HomeProfileFragment();
    }

    @BindView(R.id.avatar)
    ImageView avatarImage;
    @BindView(R.id.nameText)
    TextView nameText;
    @BindView(R.id.levelText)
    TextView levelText;
    @BindView(R.id.teacherText)
    TextView teacherText;
    @BindView(R.id.teacherAvatar)
    ImageView teacherAvatarImage;
    @BindView(R.id.classNameText)
    TextView classNameText;
    @BindView(R.id.teacherRatingBar)
    RatingBar teacherRatingBar;
    @BindView(R.id.teacherPanel)
    View teacherPanel;
    @BindView(R.id.classPanel)
    View classPanel;
    @BindView(R.id.page)
    View page;
    @BindView(R.id.settingsButton)
    ImageButton settingsButton;
    @BindView(R.id.editProfileButton)
    View editProfileButton;
    @BindView(R.id.toolbar)
    View toolbar;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    /**
     * The error container also holds reloadErrorButton and closeErrorButton, which are not bound
     * by annotation but looked up in onCreateView.
     */
    @BindView(com.norsavio.online.release.R.id.error_container)
    View errorContainer;
    /**
     * Assigned only in onCreateView, after binding has filled errorContainer.
     */
    Button reloadButton;
    ImageButton closeButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_profile, container, false);
        // Binding must run before any bound field below is used; a view id missing from the layout
        // makes it throw at once.
        ButterKnife.bind(this, view);
        applyToolbarHeight(toolbar, -1);

        settingsButton.setOnClickListener(this);
        editProfileButton.setOnClickListener(this);

        // Tints layer 2 with the accent colour and layers 0 and 1 pale grey; the cast expects the
        // bar's progress drawable to be a LayerDrawable with at least three layers.
        LayerDrawable progressDrawable = (LayerDrawable) teacherRatingBar.getProgressDrawable();
        progressDrawable.getDrawable(2).setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        progressDrawable.getDrawable(0).setColorFilter(getResources().getColor(R.color.colorPaleGrey), PorterDuff.Mode.SRC_ATOP);
        progressDrawable.getDrawable(1).setColorFilter(getResources().getColor(R.color.colorPaleGrey), PorterDuff.Mode.SRC_ATOP);

        // Reload restarts the whole load, including the cache check, so it may render stored data
        // without a request if RestUtil no longer asks for one.
        reloadButton = errorContainer.findViewById(com.norsavio.online.release.R.id.reloadErrorButton);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startLoadingData();
            }
        });
        // Hidden so the error state offers only reload.
        closeButton = errorContainer.findViewById(R.id.closeErrorButton);
        closeButton.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loading runs on every start, not only on creation, so returning to the screen re-checks
        // the cache and may refetch.
        startLoadingData();
    }

    @Override
    public void onStop() {
        // Cancels before the parent's onStop so no request keeps running while the fragment is
        // stopped.
        stopLoadingData();
        super.onStop();
    }

    //LOAD DATA-------------------------------------------------------------------------------------------------------------------------------------------
    protected void startLoadingData() {
        // The spinner is shown first; the branches below replace it with content or an error,
        // either directly or from the callback.
        startLoadingState();
        // Example: if RestUtil reports the user_profile cache as still fresh, no request is made
        // and applyData renders the stored User; otherwise, with no network, OFFLINE is shown
        // without trying a request.
        if (RestUtil.shouldAccessRest(REST_CACHE_ID, REST_CACHE_TIME)) {
            if (RestUtil.isNetworkAvailable()) {
                // The auth key from SessionUtil goes to UserService.find, and the body is kept raw
                // so it can be fed to Realm as JSON.
                loadCall = getRetrofit().create(UserService.class).find(SessionUtil.getAuthKey());
                loadCall.enqueue(new FindProfileCall());
            } else {
                failLoadingState(BaseActivity.FAILED_TYPE.OFFLINE);
            }
        } else {
            // Here the views are filled before the page is shown; the callback shows the page
            // first, and both orders end with filled views on a visible page.
            applyData();
            successLoadingState();
        }
    }

    /**
     * Does nothing when no request has been made yet.
     */
    protected void stopLoadingData() {
        if (loadCall != null) loadCall.cancel();
    }

    /**
     * Handles the profile request: a success is stored and rendered, a 401 or 403 logs the user
     * off, and any other status, or any exception while reading or storing, shows a generic error.
     */
    public class FindProfileCall implements Callback<ResponseBody> {

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            Realm realm = null;
            try {
                if (response.isSuccessful()) {
                    // Reading the body consumes it; a null body or malformed JSON throws and lands
                    // in the catch below.
                    String responseString = response.body().string();
                    JSONObject result = new JSONObject(responseString);
                    // On the main thread this is the fragment's own getRealm() instance, opened
                    // once more and closed again here.
                    realm = Realm.getDefaultInstance();
                    realm.beginTransaction();
                    // Only the "data" object is stored; createOrUpdateObjectFromJson updates the
                    // User with the same primary key or inserts a new one, so repeated loads do
                    // not add rows.
                    realm.createOrUpdateObjectFromJson(User.class, result.getJSONObject("data"));
                    realm.commitTransaction();
                    realm.close();

                    // Marked only after the commit has succeeded, so a failed save leaves the
                    // cache due and the next start retries.
                    RestUtil.setAccess(REST_CACHE_ID);

                    successLoadingState();
                    // Reads back through the fragment's Realm, so the views show exactly what was
                    // committed.
                    applyData();

                } else {
                    // Auth failures end the session instead of showing the error view; this branch
                    // changes no loading state.
                    if (response.code() == HttpURLConnection.HTTP_FORBIDDEN || response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {//not authorized, logoff
                        SessionUtil.logoff(getActivity());
                    } else {
                        failLoadingState(BaseActivity.FAILED_TYPE.ERROR);
                    }
                }
            } catch (Exception e) {//something wrong was found
                // Cancels a write left open and closes its Realm, which was not closed yet.
                if (realm != null && realm.isInTransaction()) {
                    realm.cancelTransaction();
                    realm.close();
                }
                e.printStackTrace();
                failLoadingState(BaseActivity.FAILED_TYPE.ERROR);
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable error) {
            // A null error, or one with an empty message, is not logged.
            if (error != null && !TextUtils.isEmpty(error.getMessage())) Log.e(TAG, error.getMessage());
            BaseActivity.FAILED_TYPE type = BaseActivity.FAILED_TYPE.ERROR;
            // Example: an UnknownHostException while the device has a network is reported as
            // ERROR, and the same exception with no network as OFFLINE; every other failure,
            // including a cancelled call, is ERROR.
            if(error instanceof UnknownHostException && !RestUtil.isNetworkAvailable()) type = BaseActivity.FAILED_TYPE.OFFLINE;
            failLoadingState(type);
        }
    }

    /**
     * Fills the views from the first stored Session's User, and expects a Session with a User and
     * a profile to exist. Level, teacher and classroom may each be null: the level text then keeps
     * its previous value, while the teacher and class panels are hidden.
     */
    protected void applyData() {
        Session session = getRealm().where(Session.class).findFirst();
        User user = session.getUser();
        //profile
        PictureUtil.userAvatar(getContext(), user.getProfile().getProfile_photo(), avatarImage);
        nameText.setText(user.getFullname());
        //level
        if(user.getLevel() != null) levelText.setText(user.getLevel().getLevel().getTitle());
        //teacher
        if (user.getTeacher() != null) {
            teacherPanel.setVisibility(View.VISIBLE);
            teacherText.setText(user.getTeacher().getName());
            teacherRatingBar.setRating(user.getTeacher().getScore());
            PictureUtil.userAvatar(getContext(), user.getTeacher().getImage_url(), teacherAvatarImage);
        }
        else {
            teacherPanel.setVisibility(View.GONE);
        }
        if (user.getClassroom() != null) {
            classPanel.setVisibility(View.VISIBLE);
            classNameText.setText(user.getClassroom().getName());
        }
        else {
            classPanel.setVisibility(View.GONE);
        }
    }

    //LOADING STATES--------------------------------------------------------------------------------------------------------------------------------------
    protected void startLoadingState() {
        progressBar.setVisibility(View.VISIBLE);
        page.setVisibility(View.GONE);
        errorContainer.setVisibility(View.GONE);
    }

    /**
     * Hides the spinner and the error, then shows the page.
     */
    protected void successLoadingState() {
        doneLoadingState();
        errorContainer.setVisibility(View.GONE);
        page.setVisibility(View.VISIBLE);
    }

    /**
     * Skipped once the fragment is no longer added, since callbacks can arrive after it has left
     * its activity; setFailedType prepares the container for the given type before it is shown.
     */
    protected void failLoadingState(BaseActivity.FAILED_TYPE type) {
        if(isAdded()) {
            doneLoadingState();
            page.setVisibility(View.GONE);
            setFailedType(errorContainer, type);
            errorContainer.setVisibility(View.VISIBLE);
        }
    }

    protected void doneLoadingState() {
        progressBar.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == settingsButton.getId()) {
            startActivity(new Intent(getActivity(), SettingsActivity.class));
        } else if (v.getId() == editProfileButton.getId()) {
            startActivity(new Intent(getActivity(), EditProfileActivity.class));
        }
    }
}
