/*
 * Shows one teacher rating. It loads the RatingTeacher whose id came in the intent, adds a label
 * and a five-star bar to evalOptions for each of its options, and opens a
 * TeacherEvalWizardFragment dialog that cannot be cancelled. Each star change is stored in values
 * by option id. Once every option has a rating, TeacherRateService is started with the rating id
 * and the map, and the activity finishes. Back, whether from the key or the system, goes to
 * HomeActivity in a fresh task instead of simply closing.
 */
package com.norsavio.online;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norsavio.online.base.BaseActivity;
import com.norsavio.online.fragments.TeacherEvalWizardFragment;
import com.norsavio.online.models.RatingTeacher;
import com.norsavio.online.models.RatingTeacherOption;
import com.norsavio.online.services.TeacherRateService;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TeacherEvalActivity extends BaseActivity
        implements RatingBar.OnRatingBarChangeListener
{
    public static final String ID_RATING_TEACHER_ARG = "ID_RATING_TEACHER_ARG";

    public static final String TAG = "LevelChooseActivity";

    @BindView(R.id.toolbar)
    View mToolbar;
    @BindView(R.id.windowName)
    TextView windowName;
    @BindView(R.id.classEval)
    TextView mClassEval;
    @BindView(R.id.evalOptions)
    LinearLayout mEvalOptions;
    RatingTeacher ratingTeacher;
    TeacherEvalWizardFragment wizardFragment;

    /**
     * Maps each option id to its star count. Rating the same option again overwrites its entry, so
     * the size counts distinct rated options.
     */
    Map<String, Integer> values = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_eval);

        ButterKnife.bind(this);
        // The extra must be present and must match a stored RatingTeacher, which is looked up by
        // its "id" field.
        String idRatingTeacher = getIntent().getExtras().getString(ID_RATING_TEACHER_ARG);
        ratingTeacher = getRealm().where(RatingTeacher.class)
                .equalTo("id", idRatingTeacher)
                .findFirst();

        applyToolbarHeight(mToolbar, -1);
        windowName.setText(ratingTeacher.getTeacher().getName());
        mClassEval.setText(ratingTeacher.getReference());
        buildOptions();

        wizardFragment = TeacherEvalWizardFragment.newInstance(ratingTeacher.getId());
        // The wizard dialog cannot be dismissed with back or by touching outside it.
        wizardFragment.setCancelable(false);
        wizardFragment.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Handles only the first back key event (repeat count 0) and passes it to onBackPressed;
     * repeats from a held key and all other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR)
                && (keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Replaces the default finish: the whole task is cleared and HomeActivity starts, so back
     * never returns to an earlier screen.
     */
    @Override
    public void onBackPressed() {

        Intent intent = new Intent(TeacherEvalActivity.this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public void buildOptions() {
        int i = 0;
        // Bars get the ids 1, 2, 3 and so on in option order, which onRatingChanged uses to map a
        // bar back to its option.
        for(RatingTeacherOption option : ratingTeacher.getRatingOption()) {
            buildOption(option, i++);
        }
    }

    public void buildOption(RatingTeacherOption option, int index) {

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);

        final LinearLayout optContainer = new LinearLayout(this);
        optContainer.setLayoutParams(params);
        optContainer.setOrientation(LinearLayout.VERTICAL);
        optContainer.addView(buildOptionLabel(option.getOption()));
        optContainer.addView(buildRatingBar(index + 1));
        mEvalOptions.addView(optContainer);
    }

    public TextView buildOptionLabel(String text) {
        TextView label = new TextView(this);
        label.setText(text);
        //noinspection deprecation
        label.setTextAppearance(this, R.style.AppTheme_TeacherEval_Option_Label);

        return label;
    }

    /**
     * Step size 1 keeps ratings whole. The tints below colour the progress drawable's layers:
     * layer 2 (the filled stars) gets the accent colour, and layers 0 and 1 get pale grey.
     */
    public RatingBar buildRatingBar(int id) {
        RatingBar bar = new RatingBar(this);
        bar.setNumStars(5);
        bar.setStepSize((float) 1.0);

        bar.setOnRatingBarChangeListener(this);
        bar.setId(id);

        LayerDrawable stars = (LayerDrawable) bar.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(0).setColorFilter(getResources().getColor(R.color.colorPaleGrey), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(1).setColorFilter(getResources().getColor(R.color.colorPaleGrey), PorterDuff.Mode.SRC_ATOP);

        return bar;
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

        // Bar ids start at 1, so 1 is subtracted: bar 2 maps to option index 1. With three
        // options, values reaches size 3 only after each bar has been rated at least once.
        RatingTeacherOption option = ratingTeacher.getRatingOption().get(ratingBar.getId() - 1);
        values.put(option.getId(), (int) rating);

        if(ratingTeacher.getRatingOption().size() == values.size()) {

            Intent intent = new Intent(this, TeacherRateService.class);
            intent.putExtra("ARG_RATING_ID", ratingTeacher.getId());
            // HashMap is Serializable, so the whole map travels as one extra.
            intent.putExtra("ARG_OPTIONS_ID", (Serializable) values);

            // On Android O and later the service is started as a foreground service; earlier
            // versions use startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }

            finish();
        }
    }
}
