/*
 * Shows the user's repositions from the local Realm store, sorted by date, and refreshes them from
 * the REST service when the store is empty, the cache window has passed, or the caller asked for
 * no cache. onStart sets up the adapter and then either starts loading or shows the offline error.
 * startLoadingData queries Realm, registers the activity as a change listener, and then either
 * enqueues RepositionsCall or shows the stored rows at once. RepositionsCall replaces every stored
 * Reposition in one transaction, and the Realm listener then calls applyData to refill the list.
 * onStop cancels the pending call and removes the listener, so every start is paired with a stop.
 */
package com.norsavio.online;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.internal.bind.util.ISO8601Utils;
import com.norsavio.online.adapters.RepositionAdapter;
import com.norsavio.online.base.BaseActivity;
import com.norsavio.online.models.Reposition;
import com.norsavio.online.rest.UserService;
import com.norsavio.online.services.CancelRepositionService;
import com.norsavio.online.util.RestUtil;
import com.norsavio.online.util.SessionUtil;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;

import java.net.HttpURLConnection;
import java.text.ParsePosition;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RepositionsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, RealmChangeListener<RealmResults<Reposition>>{

    private final static String TAG = "RepositionsActivity";
    /**
     * Key under which RestUtil records the last successful fetch of this list; it is set only
     * after a commit in RepositionsCall.
     */
    public final static String REST_CACHE_ID = "repositions_list";
    /**
     * Age limit passed with REST_CACHE_ID to RestUtil.shouldAccessRest when deciding whether the
     * stored rows are stale.
     */
    private final static int REST_CACHE_TIME = 120;
    /**
     * Boolean intent extra; when true, every load goes to the network even if fresh rows are
     * stored.
     */
    public final static String ARG_NO_CACHE  = "arg_no_cache";
    @BindView(R.id.toolbar) View       toolbarView;
    @BindView(com.norsavio.online.release.R.id.closeButton)ImageButton closeButton;
    @BindView(R.id.listView) ListView  listView;
    @BindView(R.id.container) View container;
    @BindView(R.id.progressBar) ProgressBar progressBar;
    @BindView(com.norsavio.online.release.R.id.error_container) View errorContainer;
    @BindView(R.id.empty_repositions) TextView mEmptyRepositions;
    /**
     * Not bound by annotation: it lives inside the error layout and is looked up within
     * errorContainer in onCreate.
     */
    Button reloadButton;
    ImageButton closeErrorButton;

    RepositionAdapter mAdapter;
    /**
     * Live Realm result, replaced on each startLoadingData; the activity listens to it until
     * stopLoadingData.
     */
    RealmResults<Reposition> mRepositions;
    /**
     * Kept so stopLoadingData can cancel an in-flight request; it stays null until the first
     * network fetch.
     */
    private Call<ResponseBody> loadCall = null;

    boolean noCache = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repositions);
        ButterKnife.bind(this);
        // Read once here, so the flag holds for every later reload of this activity instance.
        if(getIntent().hasExtra(ARG_NO_CACHE)){noCache = getIntent().getExtras().getBoolean(ARG_NO_CACHE);}
        applyToolbarHeight(toolbarView, -1);
        closeButton.setOnClickListener(this);
        // The reload button retries through startLoadingData without rechecking connectivity.
        reloadButton = errorContainer.findViewById(com.norsavio.online.release.R.id.reloadErrorButton);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopLoadingData();
                startLoadingData();
            }
        });
        closeErrorButton = errorContainer.findViewById(R.id.closeErrorButton);
        closeErrorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the error screen behaves like onBackPressed: HomeActivity is started in
                // a fresh task that replaces this one.
                Intent intent = new Intent(RepositionsActivity.this,HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK| Intent.FLAG_ACTIVITY_NEW_TASK);
                RepositionsActivity.this.startActivity(intent);
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The adapter is rebuilt on every onStart, so data shown before onStop is dropped until
        // the next load fills it.
        mAdapter = new RepositionAdapter(this);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        // When offline at start, the error screen shows the OFFLINE type and no Realm query runs.
        if(RestUtil.isNetworkAvailable()){
            startLoadingData();
        }else{
            failLoadingState(FAILED_TYPE.OFFLINE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event of a press is routed to onBackPressed; every other key
        // event gets the default handling.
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
        // Back starts HomeActivity with CLEAR_TASK and NEW_TASK instead of just finishing, so the
        // task holding this screen is cleared.
        Intent intent = new Intent(RepositionsActivity.this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK| Intent.FLAG_ACTIVITY_NEW_TASK);
        RepositionsActivity.this.startActivity(intent);
    }

    @Override
    public void onStop() {
        // Cancelling first keeps a late response or Realm change from updating views after the
        // activity is stopped.
        stopLoadingData();
        super.onStop();
    }

    @Override
    public void onClick(View view){
        if(view.getId() == com.norsavio.online.release.R.id.closeButton){
            onBackPressed();
        }
    }

    protected void startLoadingData(){
        startLoadingState();
        // findAll returns a live result, so later writes to Reposition trigger onChange without
        // another query.
        mRepositions = getRealm().where(Reposition.class).sort("date", Sort.ASCENDING).findAll();
        mRepositions.addChangeListener(this);
        boolean reload = RestUtil.shouldAccessRest(REST_CACHE_ID, REST_CACHE_TIME);
        // For example, with 5 stored rows, an unexpired cache and noCache false, no request is
        // made and the stored rows are shown directly.
        if(mRepositions.size() == 0 || reload || noCache){
            UserService userService = getRetrofit().create(UserService.class);
            loadCall = userService.getMyRepositions(SessionUtil.getAuthKey());
            loadCall.enqueue(new RepositionsCall());
        }else{

            applyData();
            successLoadingState();
        }
    }

    @Override
    public void onChange(RealmResults<Reposition> data) {
        // Changes are applied only while isShowing() reports true.
        if(isShowing())
            applyData();
    }

    protected void stopLoadingData(){
        if(loadCall != null) loadCall.cancel();
        if(mRepositions != null)
            mRepositions.removeChangeListener(this);
    }

    protected void applyData(){
        // An empty result hides the list and shows the empty-repositions text instead.
        if(mRepositions.size()>0) {
            mEmptyRepositions.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            mAdapter.setData(mRepositions);
            listView.invalidate();
            // The adapter is notified so it redraws from the result it has just been given.
            mAdapter.notifyDataSetChanged();
        }else{
            listView.setVisibility(View.GONE);
            mEmptyRepositions.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Only the progress bar is visible while loading; content and error are both hidden.
     */
    protected void startLoadingState(){
        progressBar.setVisibility(View.VISIBLE);
        container.setVisibility(View.GONE);
        errorContainer.setVisibility(View.GONE);
    }

    protected void successLoadingState(){
        doneLoadingState();
        errorContainer.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);
    }

    protected void failLoadingState(FAILED_TYPE type){
        doneLoadingState();
        container.setVisibility(View.GONE);
        // setFailedType fills the error layout to match the failure type, such as OFFLINE or
        // ERROR.
        setFailedType(errorContainer,type);
        errorContainer.setVisibility(View.VISIBLE);

    }

    protected void doneLoadingState(){
        progressBar.setVisibility(View.GONE);
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id){
        // A tapped reposition can be cancelled after a confirmation; CancelRepositionService then
        // deletes the local row, which the Realm listener takes off the list.
        final Intent intent = new Intent(this, CancelRepositionService.class);
        intent.putExtra(CancelRepositionService.ARG_ACTIVITY_ID, mAdapter.getItem(position).getActivity_id());
        new AlertDialog.Builder(this).setMessage(R.string.confirm_cancel_reposition)
                .setNegativeButton(R.string.no_label, null)
                .setPositiveButton(R.string.yes_label, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(intent);
                        } else {
                            startService(intent);
                        }
                    }
                }).show();
    }



    /**
     * Retrofit runs this callback on the Android main thread, which the view changes in the state
     * helpers depend on.
     */
    public class RepositionsCall implements Callback<ResponseBody> {


        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            // A separate default Realm instance is opened here rather than reusing getRealm().
            Realm realm = Realm.getDefaultInstance();
            try {
                if(response.isSuccessful()){
                    String rspString = response.body().string();
                    JSONObject rsp = new JSONObject(rspString);
                    // If success is false or data is absent, the store is left unchanged but the
                    // success state is still shown.
                    if(rsp.getBoolean("success") && rsp.has("data")){
                        realm.beginTransaction();
                        // All stored rows are deleted first, so the server list fully replaces the
                        // local one and rows missing from the response disappear.
                        realm.delete(Reposition.class);
                        JSONArray repositions = rsp.getJSONArray("data");
                        for(int i=0; i< repositions.length();i++){
                            JSONObject reposition = repositions.getJSONObject(i);
                            Reposition newReposition = new Reposition();
                            newReposition.setId(reposition.getString("id"));
                            // Fields come from the nested missedClass and classroom objects; a
                            // missing key throws JSONException, which the catch turns into the
                            // ERROR state.
                            newReposition.setActivity_id(reposition.getJSONObject("missedClass").getString("activity_id"));
                            // The date string is parsed as ISO 8601 starting at position 0; a
                            // malformed date throws and aborts the whole batch.
                            newReposition.setDate(ISO8601Utils.parse(reposition.getString("date"),new ParsePosition(0)));
                            newReposition.setMissed_class_id(reposition.getJSONObject("missedClass").getString("id"));
                            newReposition.setType(reposition.getString("type"));
                            newReposition.setClassroom_id(reposition.getString("classroom_id"));
                            newReposition.setClassroom_name(reposition.getJSONObject("classroom").getString("name"));

                            realm.copyToRealmOrUpdate(newReposition);
                        }
                        // The commit notifies the live result, which calls onChange and then
                        // applyData to refresh the list.
                        realm.commitTransaction();
                        realm.close();
                        // The fetch time is recorded only after a successful commit, so a failed
                        // parse leaves the cache expired.
                        RestUtil.setAccess(REST_CACHE_ID);

                    }else{
                        realm.close();
                    }
                    successLoadingState();

                }else{
                    realm.close();
                    if(response.code()==HttpURLConnection.HTTP_FORBIDDEN || response.code()== HttpURLConnection.HTTP_UNAUTHORIZED){
                        SessionUtil.logoff(RepositionsActivity.this);
                    }else{
                        failLoadingState(FAILED_TYPE.ERROR);
                    }
                }
            } catch (Exception ex) {
                // Rolls back an open transaction, so no partial list is stored after a parse
                // failure.
                if(realm !=null && !realm.isClosed()){
                    if(realm.isInTransaction()){
                        realm.cancelTransaction();
                    }
                    realm.close();
                }
                ex.printStackTrace();
                failLoadingState(FAILED_TYPE.ERROR);
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {

            // Network errors and cancellation both end here.
            failLoadingState(FAILED_TYPE.ERROR);
        }
    }
}
