/*
 * Draws one answer row of a multiple-choice exercise as a horizontal layout showing "label.
 * description". Three flags (selected, correct, wrong) are merged into the drawable state, so the
 * exercise_option background can style each case. Selection also switches the text colour. Nothing
 * is built until setAnswer supplies an Answer, because each constructor calls buildComponent while
 * the answer is still null.
 */
package com.norsavio.online.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsavio.online.R;
import com.norsavio.online.models.Answer;

public class ExerciseOptionView extends LinearLayout {

    private boolean mIsSelected = false;
    private boolean mIsCorrect = false;
    private boolean mIsWrong = false;

    /**
     * Custom drawable-state attributes that onCreateDrawableState adds when the matching flag is
     * set.
     */
    private static final int[] STATE_SELECTED = new int[] {
            R.attr.state_selected
    };

    private static final int[] STATE_CORRECT = new int[] {
            R.attr.state_correct
    };

    private static final int[] STATE_WRONG = new int[] {
            R.attr.state_wrong
    };

    private String pos;
    private Answer answer;

    private TextView optionText;

    public ExerciseOptionView(Context context) {
        super(context);
        buildComponent();
    }

    public ExerciseOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildComponent();
    }

    public ExerciseOptionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        buildComponent();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Reserves two extra slots beyond the caller's request so the custom states merged below
        // have room in the array.
        int[] drawableState = super.onCreateDrawableState(extraSpace+2);
        if (mIsSelected) {
            mergeDrawableStates(drawableState, STATE_SELECTED);
        }
        if (mIsCorrect) {
            mergeDrawableStates(drawableState, STATE_CORRECT);
        }
        if (mIsWrong) {
            mergeDrawableStates(drawableState, STATE_WRONG);
        }
        return drawableState;
    }

    /**
     * Besides the state flag, recolours the label: primary colour when selected, warm grey
     * otherwise.
     */
    public void setIsSelected(boolean isSelected) {
        mIsSelected = isSelected;

        if (optionText != null) {
            if (isSelected) {
                optionText.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
            else {
                optionText.setTextColor(getResources().getColor(R.color.colorWarmGrey));
            }
        }

        refreshDrawableState();
    }

    public boolean getIsSelected() {
        return mIsSelected;
    }

    /**
     * Clears selection so the correct style replaces the selected one; the label colour set by
     * setIsSelected is left unchanged.
     */
    public void setIsCorrect(boolean isCorrect) {
        mIsSelected = false;
        mIsCorrect = isCorrect;
        refreshDrawableState();
    }

    public void setIsWrong(boolean isWrong) {
        mIsSelected = false;
        mIsWrong = isWrong;
        refreshDrawableState();
    }

    /**
     * The label text is fixed when the TextView is first created; later calls update the answer
     * and pos fields but keep the first label shown.
     */
    public void setAnswer(Answer answer, String pos) {
        this.answer = answer;
        this.pos = pos;
        buildComponent();
    }

    public Answer getAnswer() {
        return this.answer;
    }

    protected void buildComponent() {

        // Returns without doing anything while no answer is set, which is the case for every
        // constructor call.
        if (answer != null) {
            setOrientation(LinearLayout.HORIZONTAL);
            setBackground(getResources().getDrawable(R.drawable.exercise_option));

            buildOptionText();
        }
    }

    protected void buildOptionText() {

        if (optionText == null) {

            FrameLayout.LayoutParams wrapParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            wrapParams.gravity = Gravity.CENTER;

            optionText = new TextView(getContext());
            optionText.setLayoutParams(wrapParams);
            optionText.setText(getOptionText());
            optionText.setTextAppearance(getContext(), R.style.AppTheme_Exercise_Option);
            addView(optionText);
        }
    }
    /**
     * For example pos "B" and description "Paris" give "B. Paris"; the answer must already be set.
     */
    public String getOptionText() {
        return pos + ". " + answer.getDescription();
    }
}
