package com.norsavio.online.base;

import android.content.Intent;
import android.os.Bundle;

import com.norsavio.online.LessonActivity;
import com.norsavio.online.LessonDoneActivity;
import com.norsavio.online.LessonExerciseDoneActivity;
import com.norsavio.online.LessonExerciseListActivity;
import com.norsavio.online.LessonVideoActivity;
import com.norsavio.online.models.Lesson;
import com.norsavio.online.models.LessonItem;

/**
 * Base of the lesson screens. The extras ID_LESSON (lesson id) and ITEM_SEQUENCE (index of the
 * item in the lesson) select mLesson and mItem from Realm; a screen started without ID_LESSON
 * (LessonActivity) fills mLesson itself. openActivityLessonItem moves on to another item.
 */
public class BaseLessonActivity extends BaseActivity {

    private static final String ID_LESSON_ARG = "ID_LESSON";
    private static final String ITEM_SEQUENCE_ARG = "ITEM_SEQUENCE";

    protected Lesson mLesson;
    /**
     * Null when the sequence is past the last item (LessonDoneActivity).
     */
    protected LessonItem mItem;
    protected int mSequence;
    /**
     * The id of mItem.
     */
    protected String idLessonItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSequence = getIntent().getIntExtra(ITEM_SEQUENCE_ARG, 0);
        loadDatabaseLesson();
    }

    /**
     * Reads mLesson and mItem again from Realm, so values written meanwhile are seen. Does nothing
     * without an ID_LESSON extra.
     */
    protected void loadDatabaseLesson() {
        String idLesson = getIntent().getStringExtra(ID_LESSON_ARG);
        if (idLesson == null) {
            return;
        }

        mLesson = getRealm().where(Lesson.class).equalTo("id", idLesson).findFirst();

        if (mLesson != null && mSequence >= 0 && mSequence < mLesson.getItens().size()) {
            mItem = mLesson.getItens().get(mSequence);
            idLessonItem = mItem.getId();
        }
    }

    /**
     * Opens the item at sequence in lesson: a video in LessonVideoActivity, an exercise list in
     * LessonExerciseListActivity, or its results in LessonExerciseDoneActivity once it is
     * complete (as LessonActivity does on a tap). Past the last item the lesson is done
     * (LessonDoneActivity). Before the first item (watch again from the first item) there is
     * nothing to go back to, so the lesson's item grid opens.
     */
    public void openActivityLessonItem(Lesson lesson, int sequence) {
        if (sequence < 0) {
            Intent intent = new Intent(this, LessonActivity.class);
            intent.putExtra(LessonActivity.ID_ACTIVITY_ARG, lesson.getActivity().getId());
            intent.putExtra(LessonActivity.ID_LEVEL_ARG, lesson.getLevel().getId());
            startActivity(intent);
            return;
        }

        Class<?> itemActivity;
        if (sequence >= lesson.getItens().size()) {
            itemActivity = LessonDoneActivity.class;
        } else {
            LessonItem item = lesson.getItens().get(sequence);
            if (item.isVideo()) {
                itemActivity = LessonVideoActivity.class;
            } else if (item.isExerciseList() && item.isComplete()) {
                itemActivity = LessonExerciseDoneActivity.class;
            } else if (item.isExerciseList()) {
                itemActivity = LessonExerciseListActivity.class;
            } else {
                // An object type this app does not know has no screen.
                return;
            }
        }

        Bundle extras = new Bundle();
        extras.putString(ID_LESSON_ARG, lesson.getId());
        extras.putInt(ITEM_SEQUENCE_ARG, sequence);

        Intent intent = new Intent(this, itemActivity);
        intent.putExtras(extras);
        startActivity(intent);
    }

    /**
     * Header title for an item, from its object type (the same names as the lesson grid shows).
     */
    public String getTitleByItem(LessonItem item) {
        switch (item.getObject_type()) {
            case "dpp-video":
                return "PPD Video";
            case "laguage-video":
                return "Language Video";
            case "roadmap-video":
                return "Roadmap Video";
            case "laguage-exercise-list":
                return "Language Activities";
            case "dpp-exercise-list":
                return "PPD Activities";
            default:
                return "";
        }
    }
}
