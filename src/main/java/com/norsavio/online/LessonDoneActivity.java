/*
 * Shown after a lesson is finished: it names the finished activity with its learning-trail date
 * and offers a way back home or on to the next activity in the same level. The trail for the
 * current lesson's activity and level is looked up. The next trail is the one in that level with
 * the earliest later date; when no later one exists, it wraps to the level's earliest trail. The
 * chosen trail's ids are passed to LessonActivity under that activity's extra keys.
 */
package com.norsavio.online;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norsavio.online.base.BaseLessonActivity;
import com.norsavio.online.fragments.LessonHeaderFragment;
import com.norsavio.online.models.LearningTrail;

import io.realm.RealmResults;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class LessonDoneActivity extends BaseLessonActivity implements View.OnClickListener {
    LessonHeaderFragment headerFragment;
    LearningTrail nextLesson;

    @BindView(R.id.doneMessage)
    TextView doneMessage;
    @BindView(R.id.dashboardButton)
    View dashboardButton;
    @BindView(R.id.continueToClassButton)
    View continueToClassButton;
    @BindView(R.id.continueToClassText)
    TextView continueToClassText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_done);

        ButterKnife.bind(this);

        dashboardButton.setOnClickListener(this);
        continueToClassButton.setOnClickListener(this);

        headerFragment = (LessonHeaderFragment) getSupportFragmentManager().findFragmentById(R.id.header);

        // mLesson is read right after super.onCreate, so it must already be set by then.
        headerFragment.setText(mLesson.getActivity().getId());
        this.applyToolbarHeight(findViewById(R.id.header), -1);

        LearningTrail learningTrail = getRealm().where(LearningTrail.class)
                .equalTo("activity.id", mLesson.getActivity().getId())
                .equalTo("level.id", mLesson.getLevel().getId()).findFirst();

        // Day and month are formatted in UTC, so the day shown is the stored date's UTC day rather
        // than the device's local day.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        doneMessage.setText(
                getString(R.string.lesson_done_message
                        , learningTrail.getActivity().getId(), format.format(learningTrail.getDate())));

        // With trail dates d1 < d2 < d3 in a level and the current trail at d2, this returns only
        // d3, which becomes next. At d3 it returns nothing and the fallback applies.
        RealmResults<LearningTrail> result = getRealm().where(LearningTrail.class)
                .equalTo("level.id", mLesson.getLevel().getId())
                .greaterThan("date", learningTrail.getDate())
                .sort("date").findAll();

        if (result != null && result.size() > 0) {
            this.nextLesson = result.first();

            continueToClassText.setText(getString(R.string.continue_to_button, nextLesson.getActivity().getId()));
        } else {
            // This level query includes the current trail, so it holds at least one result and
            // first() has something to return.
            this.nextLesson = getRealm().where(LearningTrail.class)
                    .equalTo("level.id", mLesson.getLevel().getId()).sort("date").findAll().first();

            continueToClassText.setText(getString(R.string.back_to_button, nextLesson.getActivity().getId()));
        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.dashboardButton) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            startActivity(intent);
        } else if(view.getId() == R.id.continueToClassButton) {
            // These are the same keys that LessonActivity reads in onCreate.
            Bundle args = new Bundle();
            args.putString(LessonActivity.ID_ACTIVITY_ARG, nextLesson.getActivity().getId());
            args.putString(LessonActivity.ID_LEVEL_ARG, nextLesson.getLevel().getId());

            Intent intent = new Intent(LessonDoneActivity.this, LessonActivity.class);
            intent.putExtras(args);

            startActivity(intent);
        }
    }
}
