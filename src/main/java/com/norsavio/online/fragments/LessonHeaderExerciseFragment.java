/*
 * Header for an exercise lesson: a title, a step progress indicator and a close button that opens
 * HomeActivity. The owning screen drives it through the public setters, which pass straight to the
 * bound views. They can therefore only be called after onCreateView has bound them.
 */
package com.norsavio.online.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norsavio.online.HomeActivity;
import com.norsavio.online.release.R;
import com.norsavio.online.ui.StepsViewIndicator;

public class LessonHeaderExerciseFragment extends Fragment implements View.OnClickListener {

    @BindView(com.norsavio.online.R.id.listProgress)
    StepsViewIndicator listProgress;
    @BindView(com.norsavio.online.R.id.title)
    TextView titleView;
    @BindView(R.id.closeButton)
    ImageButton closeButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.norsavio.online.R.layout.fragment_lesson_header_exercise, container, false);
        ButterKnife.bind(this, view);

        closeButton.setOnClickListener(this);

        return view;
    }

    /**
     * Only hides the indicator; nothing in this class shows it again.
     */
    public void hideProgress() {
        listProgress.setVisibility(View.GONE);
    }

    public void setText(String text) {
        titleView.setText(text);
    }

    /**
     * Passes the position straight to the indicator, with no range check here.
     */
    public void setProgress(int progress) {
        listProgress.setCurrentPosition(progress);
    }

    public void setProgressStepSize(int stepSize) {
        listProgress.setStepSize(stepSize);
    }

    /**
     * Records one answer at the given step position as right or wrong on the indicator.
     */
    public void addProgressAnswer(int position, boolean isRight) {
        listProgress.addAnswer(position, isRight);
    }


    @Override
    public void onClick(View v) {
        startActivity(new Intent(getActivity(), HomeActivity.class));
    }
}
