/*
 * Shows a full-screen dialog listing the options of one teacher rating read from Realm.
 * newInstance stores the rating id, and onCreate opens the default Realm and looks the rating up.
 * onCreateDialog inflates the layout and calls buildOptions, which adds a title label and a
 * description label for each option into mEvalOptions. The Realm opened in onCreate is closed in
 * onStop, and the close button only dismisses the dialog.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StyleRes;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norsavio.online.models.RatingTeacher;
import com.norsavio.online.models.RatingTeacherOption;
import com.norsavio.online.release.R;

import io.realm.Realm;

public class TeacherEvalWizardFragment extends DialogFragment {

    public static final String ARG_ID = "TeacherEvalARG_ID";
    private final static String TAG = "TeacherEvalWizardFrag";

    String ratingTeacherId;
    RatingTeacher ratingTeacher;
    /**
     * Opened in onCreate only when arguments exist, which is why onStop checks it for null before
     * closing it.
     */
    Realm realm;

    @BindView(com.norsavio.online.R.id.pontosList)
    LinearLayout mEvalOptions;
    @BindView(R.id.closeButton)
    Button mCloseButton;

    public TeacherEvalWizardFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param id TeacherEval.
     * @return A new instance of fragment TeacherEvalWizardFragment.
     */
    public static TeacherEvalWizardFragment newInstance(String id) {
        TeacherEvalWizardFragment fragment = new TeacherEvalWizardFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            ratingTeacherId = getArguments().getString(ARG_ID);
            // Get realm
            realm = Realm.getDefaultInstance();
            // Find the rating teacher
            ratingTeacher = realm.where(RatingTeacher.class).equalTo("id", ratingTeacherId).findFirst();

        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // close realm
        if(realm != null) {
            // ratingTeacher is a managed object of this Realm, so it cannot be read after this
            // close.
            realm.close();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        View v = getActivity().getLayoutInflater().inflate(com.norsavio.online.R.layout.fragment_teacher_eval_wizard, null);
        ButterKnife.bind(this, v);

        Drawable back = new ColorDrawable(Color.BLACK);
        // An alpha of 200 out of 255 makes the backdrop about 78 percent opaque, darker than the
        // result modal's 120.
        back.setAlpha(200); // Transparency

        dialog.getWindow().setBackgroundDrawable(back);
        dialog.getWindow().setContentView(v);

        WindowManager.LayoutParams layoutParameter = dialog.getWindow().getAttributes();
        layoutParameter.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParameter.height = WindowManager.LayoutParams.MATCH_PARENT;

        // Build the options
        buildOptions();

        // Close button
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });


        return dialog;
    }

    public void buildOptions() {
        // Options are added in the order getRatingOption returns them. This needs ratingTeacher to
        // have been found in onCreate, which runs before onCreateDialog.
        for (RatingTeacherOption teacherEvalOption : ratingTeacher.getRatingOption()) {
            buildOption(teacherEvalOption);
        }
    }

    public void buildOption(RatingTeacherOption teacherEvalOption) {
        // Root View
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // Margins are given in pixels, so the 20 px gap above each option looks smaller on denser
        // screens.
        param.setMargins(0, 20, 0, 0);
        LinearLayout root = new LinearLayout(getContext());
        root.setLayoutParams(param);
        // A vertical layout stacks the title label above its description within each option block.
        root.setOrientation(LinearLayout.VERTICAL);

        // Option
        TextView option = buildOptionLabel(teacherEvalOption.getOption(), com.norsavio.online.R.style.AppTheme_TeacherEval_Wizard_Title);
        root.addView(option);

        // Descriptions
        TextView description = buildOptionLabel(teacherEvalOption.getDescription(), com.norsavio.online.R.style.AppTheme_TeacherEval_Wizard_Message);
        root.addView(description);

        // Add root to view
        mEvalOptions.addView(root);
    }

    public TextView buildOptionLabel(String text, @StyleRes int resId) {
        TextView label = new TextView(getContext());
        label.setText(text);
        // Applies the text attributes of the given style to the new label, while sizing is left to
        // the parent's default layout parameters.
        label.setTextAppearance(getContext(), resId);
        return label;
    }
}
