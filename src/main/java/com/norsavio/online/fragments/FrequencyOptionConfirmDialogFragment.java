/*
 * Asks the user to confirm a class reset option in a full-screen translucent dialog. The option
 * arrives as a string through newInstance and is turned into a ClassResetOption in onCreate. Its
 * title and description are shown joined by a space. Pressing back or confirm closes the dialog,
 * and only confirm passes the option to the listener's onContinue.
 */
package com.norsavio.online.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norsavio.online.R;
import com.norsavio.online.models.ClassResetOption;

/**
 * A simple {@link Fragment} subclass.
 */
public class FrequencyOptionConfirmDialogFragment extends DialogFragment implements View.OnClickListener {

    private static final String ARG_OPTION = "arg_option";

    /**
     * Built in onCreate only when arguments exist; onCreateDialog uses it without a null check, so
     * it must be set by then.
     */
    private ClassResetOption option;
    @BindView(R.id.optionText)
    TextView optionTextView;
    @BindView(R.id.back_button)
    Button backButton;
    @BindView(R.id.confirm_button)
    Button confirmButton;

    /**
     * May be null; the dialog then just closes on either button.
     */
    private DialogEvents mListener;

     public FrequencyOptionConfirmDialogFragment() {
    }

    public static FrequencyOptionConfirmDialogFragment newInstance(String data) {
        FrequencyOptionConfirmDialogFragment fragment = new FrequencyOptionConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_OPTION, data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Rebuilt from the string saved in the arguments each time the fragment is created, so
            // a re-created fragment gets the same option back.
            option = new ClassResetOption(getArguments().getString(ARG_OPTION), getContext());
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.fragment_frequency_option_confirm, null);
        ButterKnife.bind(this, view);

        // make background darker
        Drawable d = new ColorDrawable(Color.BLACK);
        // 120 out of 255 makes the black backdrop about 47% opaque.
        d.setAlpha(120);
        dialog.getWindow().setBackgroundDrawable(d);

        dialog.getWindow().setContentView(view);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        String description = option.getDescription();
        // A title "Weekly" and description "on Mondays" display as "Weekly on Mondays"; a null
        // description would show as the word null.
        optionTextView.setText(option.getTitle() + " " + description);

        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        return dialog;
    }

    @Override
    public void onClick(View view) {
        // Both buttons dismiss first; the clicked view's id then decides whether the listener
        // hears of it, so back only closes the dialog.
        dismiss();
        if (mListener != null) {
            if (view.getId() == R.id.confirm_button)
                mListener.onContinue(option);
        }
    }

    public void setOnDialogEvents(DialogEvents listener) {
        mListener = listener;
    }

    public interface DialogEvents {
        void onContinue(ClassResetOption option);
    }
}
