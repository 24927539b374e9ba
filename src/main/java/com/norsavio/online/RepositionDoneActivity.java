/*
 * Shows the confirmation screen after a class reposition has been scheduled, filling its labels
 * from intent extras passed by the screen that made the request. The ARG_TYPE extra decides which
 * place row is visible: the classroom for an incoming reposition, the location otherwise. The
 * dashboard button and the back key both leave through onBackPressed. That method restarts
 * HomeActivity as a fresh task instead of returning to the form behind this screen.
 */
package com.norsavio.online;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norsavio.online.base.BaseActivity;

public class RepositionDoneActivity extends BaseActivity {

    /**
     * Extra keys the launching intent must use; RepositionOutActivity fills these for the outgoing
     * case and sends no classroom.
     */
    public static final String ARG_ACTIVITY = "ARG_ACTIVITY";
    public static final String ARG_TYPE = "ARG_TYPE";
    public static final String ARG_DATE = "ARG_DATE";
    public static final String ARG_TIME = "ARG_TIME";
    public static final String ARG_CLASSROOM = "ARG_CLASSROOM";
    public static final String ARG_LOCATION = "ARG_LOCATION";

    @BindView(R.id.repo_done_class)
    TextView mLabelClass;
    @BindView(R.id.repo_done_date)
    TextView mLabelDate;
    @BindView(R.id.repo_done_time)
    TextView mLabelTime;
    @BindView(R.id.repo_done_classroom)
    TextView mLabelClassroom;
    @BindView(R.id.repo_done_location)
    TextView mLabelLocation;
    @BindView(R.id.repo_done_classroom_title)
    TextView mLabelTitleClassroom;
    @BindView(R.id.repo_done_location_title)
    TextView mLabelTitleLocation;
    @BindView(R.id.dashboard_button)
    TextView mButton;

    /**
     * Values for the ARG_TYPE extra. Only ARG_TYPE_IN is tested, so any other value, including
     * ARG_TYPE_OUT, gets the location layout.
     */
    public static final String ARG_TYPE_IN = "ARG_TYPE_IN";
    public static final String ARG_TYPE_OUT = "ARG_TYPE_OUT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reposition_done);
        ButterKnife.bind(this);

        Bundle arguments = getIntent().getExtras();
        String activity = arguments.getString(ARG_ACTIVITY);
        String type = arguments.getString(ARG_TYPE);

        String date = arguments.getString(ARG_DATE);
        String time = arguments.getString(ARG_TIME);
        String classroom = arguments.getString(ARG_CLASSROOM);
        String location = arguments.getString(ARG_LOCATION);

        mLabelClass.setText(activity);
        mLabelDate.setText(date);
        mLabelTime.setText(time);

        // Each branch sets all four views, so the result does not depend on the layout's initial
        // visibility.
        if (type.equals(ARG_TYPE_IN)) {
            mLabelTitleLocation.setVisibility(View.GONE);
            mLabelLocation.setVisibility(View.GONE);
            mLabelTitleClassroom.setVisibility(View.VISIBLE);
            mLabelClassroom.setVisibility(View.VISIBLE);
            mLabelClassroom.setText(classroom);
        } else {
            mLabelTitleClassroom.setVisibility(View.GONE);
            mLabelClassroom.setVisibility(View.GONE);
            mLabelTitleLocation.setVisibility(View.VISIBLE);
            mLabelLocation.setVisibility(View.VISIBLE);
            mLabelLocation.setText(location);
        }

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press (repeat count zero) is taken over and consumed.
        // Held-key repeats and other keys go to the default handling.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // NEW_TASK with CLEAR_TASK finishes every activity in the task and makes HomeActivity its
        // root, so neither this screen nor the form before it can be returned to.
        // super.onBackPressed is not called.
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intent);
    }
}
