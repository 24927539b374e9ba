/*
 * Shows a full-screen modal telling the learner whether an answer was right, and reports the
 * button the learner picks back through a listener. newInstance puts the answer text and the
 * correct flag into the arguments Bundle, and onCreate reads them back. onCreateDialog then builds
 * the dialog and picks the message, icon and redo button from that flag. The host must call
 * setOnDialogEvents for clicks to reach it, and each button first dismisses the dialog and then
 * calls the listener if one is set.
 */
package com.norsavio.online.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norsavio.online.R;

public class LessonResultModalFragment extends DialogFragment implements View.OnClickListener {

    //Constants
    private static final String ARG_CORRECT_ANSWER = "correct_answer";
    /**
     * newInstance and onCreate must use these same keys, since both values travel only through the
     * fragment's arguments Bundle.
     */
    private static final String ARG_IS_CORRECT_ANSWER = "is_correct_answer";
    private final int icon_wrong = R.mipmap.icon_check_error;
    private final int icon_correct = R.mipmap.icon_check_ok;

    // Variables
    private String correctAnswer;
    private boolean isCorrectAnswer;
    /**
     * Set only through setOnDialogEvents and kept outside the arguments, so it is null on an
     * instance the framework recreates until the host sets it again.
     */
    private DialogEvents mListener;

    //Views
    @BindView(R.id.messageIcon)
    ImageView messageIcon;
    @BindView(R.id.continueButton)
    Button continueButton;
    @BindView(R.id.redoButton)
    Button redoButton;
    @BindView(R.id.messageText)
    TextView messageText;

    public LessonResultModalFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param correctAnswer Correct Answer.
     * @return A new instance of fragment LessonResultModalFragment.
     */
    public static LessonResultModalFragment newInstance(String correctAnswer, boolean isCorrectAnswer) {
        LessonResultModalFragment fragment = new LessonResultModalFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_CORRECT_ANSWER, isCorrectAnswer);
        args.putString(ARG_CORRECT_ANSWER, correctAnswer);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            correctAnswer = getArguments().getString(ARG_CORRECT_ANSWER);
            // getBoolean returns false when the key is absent, so an instance made without
            // newInstance shows the wrong-answer state.
            isCorrectAnswer = getArguments().getBoolean(ARG_IS_CORRECT_ANSWER);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The translucent no-title theme lets the dimmed window background show around the
        // inflated layout.
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_lesson_result_modal, null);
        ButterKnife.bind(this, v);

        Drawable back = new ColorDrawable(Color.BLACK);
        // An alpha of 120 out of 255 makes the black backdrop about 47 percent opaque.
        back.setAlpha(120); // Transparency

        dialog.getWindow().setBackgroundDrawable(back);
        dialog.getWindow().setContentView(v);

        WindowManager.LayoutParams layoutParameter = dialog.getWindow().getAttributes();
        layoutParameter.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParameter.height = WindowManager.LayoutParams.MATCH_PARENT;

        // Set Modal Data
        if(isCorrectAnswer) {
            messageText.setText(getString(R.string.result_correct_answer));
            messageIcon.setImageResource(icon_correct);
            // A correct answer hides redo, so only continue can be clicked, and GONE also removes
            // the button's space from the layout.
            redoButton.setVisibility(View.GONE);
        } else {
            messageText.setText(getString(R.string.result_wrong_answer));
            messageIcon.setImageResource(icon_wrong);
            redoButton.setVisibility(View.VISIBLE);
        }

        continueButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);

        return dialog;
    }

    @Override
    public void onClick(View view) {

        //Continue Button
        if(view.getId() == continueButton.getId()) {
            // The dialog is dismissed before the listener runs, and a click still closes it when
            // no listener has been set.
            dismiss();

            if (mListener != null) {
                mListener.onContinue();
            }
        } else if (view.getId() == redoButton.getId()) {
            // Dismiss Dialog
            dismiss();

            if (mListener != null) {
                mListener.onRedo();
            }
        }

    }

    public void setOnDialogEvents(DialogEvents listener){
        this.mListener = listener;
    }

    public interface DialogEvents {
        void onContinue();
        void onRedo();
    }
}
