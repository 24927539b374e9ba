/*
 * Shows one exercise of a lesson item through an ExerciseView and drives the answer check.
 * checkAnswer shows the loading view and asks the view to check; the view reports back through
 * onChecked, which sends the answer to ReplyQuestionService. Outcomes arrive as
 * CheckExerciseResultEvent on the EventBus and are handled on the main thread. A matching event
 * hides the loading view and either opens the result modal or, on error, sends the user to
 * HomeActivity with a message. The view's answered and checked events and the modal's continue and
 * redo choices are forwarded to a listener set by the host.
 */
package com.norsavio.online.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norsavio.online.HomeActivity;
import com.norsavio.online.R;
import com.norsavio.online.base.BaseFragment;
import com.norsavio.online.events.CheckExerciseResultEvent;
import com.norsavio.online.models.Exercise;
import com.norsavio.online.services.ReplyQuestionService;
import com.norsavio.online.ui.ExerciseView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ExerciseFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ExerciseFragment extends BaseFragment implements ExerciseView.ExerciseEvents, LessonResultModalFragment.DialogEvents {
    private static final String TAG = "ExerciseFragment";

    private static final String ARG_LESSON_ITEM = "lesson_item";
    private static final String ARG_EXERCISE = "exercise";
    private static final String ARG_EXERCISE_POS = "exercise_pos";
    private static final String ARG_EXERCISE_IS_LAST = "exercise_is_last";
    /**
     * Read from the arguments in onCreate; they stay null, 0 and false if the fragment has no
     * arguments.
     */
    private String lesson_item_id;
    private String exercise_id;
    private int exercise_pos;
    private boolean isLast;

    @BindView(R.id.exerciseView)
    ExerciseView exerciseView;

    @BindView(R.id.loading)
    View mProgress;

    /**
     * Host listener for the forwarded answered, checked, continue and redo events; may be null.
     */
    private ExerciseView.ExerciseEvents mListener;

    private Exercise exercise;

    public static ExerciseFragment newInstance(String lesson_item_id, String exercise_id, int exercise_pos, boolean isLast) {
        ExerciseFragment fragment = new ExerciseFragment();
        Bundle args = new Bundle();
        args.putString(ARG_LESSON_ITEM, lesson_item_id);
        args.putString(ARG_EXERCISE, exercise_id);
        args.putInt(ARG_EXERCISE_POS, exercise_pos);
        args.putBoolean(ARG_EXERCISE_IS_LAST, isLast);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            lesson_item_id = getArguments().getString(ARG_LESSON_ITEM);
            exercise_id = getArguments().getString(ARG_EXERCISE);
            exercise_pos = getArguments().getInt(ARG_EXERCISE_POS);
            isLast = getArguments().getBoolean(ARG_EXERCISE_IS_LAST);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_exercise, container, false);
        ButterKnife.bind(this, view);
        mProgress.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered from start to stop (not only while resumed), so a result that arrives while
        // the screen is only paused, e.g. under a translucent screen, is still received.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Looked up in Realm by id on every start, so the view is refreshed from stored data each
        // time. findFirst returns null when no exercise has that id, and that null is passed to
        // the view unchanged.
        exercise = getRealm().where(Exercise.class).equalTo("id", exercise_id).findFirst();

        exerciseView.setOnExerciseEvents(this);
        exerciseView.setExercise(exercise_pos, exercise);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so no check results are delivered once the
        // fragment is stopped.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops any audio the exercise view is playing when the fragment leaves the foreground;
        // the null check skips this when no view is bound.
        if (exerciseView != null)
            exerciseView.stopAudioPlayer();
    }

    public void setOnExerciseEvents(ExerciseView.ExerciseEvents listener) {
        mListener = listener;
    }

    public boolean checkAnswer() {
        // The loading view stays visible until a CheckExerciseResultEvent for this exercise
        // arrives. The return value is whatever the exercise view's own check returns.
        mProgress.setVisibility(View.VISIBLE);
        return exerciseView.checkAnswer();
    }

    public void clearAnswer() {
        exerciseView.clearAnswer();
    }

    @Override
    public void onAnswered() {
        if (mListener != null) {
            mListener.onAnswered();
        }
    }

    /**
     * Only the answer id is sent, together with the lesson item id, exercise id and last-exercise
     * flag; result and errorMessage from the view are not used here.
     */
    @Override
    public void onChecked(String answerId, boolean result, String errorMessage) {
        Intent intent = new Intent(getActivity(), ReplyQuestionService.class);
        intent.putExtra("lesson_item_id_arg", lesson_item_id);
        intent.putExtra("exercise_id_arg", exercise_id);
        intent.putExtra("answer_id_arg", answerId);
        intent.putExtra("is_last_arg", isLast);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getActivity().startForegroundService(intent);
        } else getActivity().startService(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckExerciseResult(CheckExerciseResultEvent eventCheck) {
        // Every started ExerciseFragment receives every event, so the exercise id decides which
        // fragment reacts.
        if (eventCheck.exercise_id.equals(exercise_id)) {
            mProgress.setVisibility(View.GONE);

            if (!eventCheck.error) {
                // The modal gets a null first argument and the check result. Because it is not
                // cancelable, back presses and outside touches do not close it, and this fragment
                // receives its onContinue and onRedo.
                LessonResultModalFragment dialog = LessonResultModalFragment.newInstance(null, eventCheck.result);
                dialog.setCancelable(false);
                dialog.setOnDialogEvents(this);
                dialog.show(getActivity().getSupportFragmentManager(), "dialog");

                // The host hears of the check only after the modal is shown, with the answer id
                // and result from the event and no error message.
                if (mListener != null) {
                    mListener.onChecked(eventCheck.answer_id, eventCheck.result, null);
                }
            } else {
                // On error, HomeActivity is started and a long toast says the exercise could not
                // be checked.
                Intent intent = new Intent(getActivity(), HomeActivity.class);
                getActivity().startActivity(intent);
                Toast.makeText(getActivity(), getString(R.string.cant_check_exercise), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onContinue() {
        if (mListener != null) {
            mListener.onContinue();
        }
    }

    @Override
    public void onRedo() {
        // The answer is cleared only when a listener is set; without one, redo does nothing.
        if (mListener != null) {
            clearAnswer();
            mListener.onRedo();
        }
    }
}
