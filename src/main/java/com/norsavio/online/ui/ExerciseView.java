/*
 * Builds one multiple-choice exercise as a vertical column: the numbered question, optional HTML
 * dialogue, optional image, optional audio player, then option rows labelled A, B, C and so on. A
 * click selects exactly one option and notifies the ExerciseEvents listener through onAnswered.
 * checkAnswer marks the selected row correct or wrong, makes the view read-only and reports the
 * answer id, the result and the correct option's text through onChecked. clearAnswer resets every
 * row and unlocks the view. Each build step creates its child only once, so calling setExercise
 * after content exists leaves the earlier children in place.
 */
package com.norsavio.online.ui;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.norsavio.online.R;
import com.norsavio.online.models.Answer;
import com.norsavio.online.models.Exercise;
import com.norsavio.online.ui.player.WUPAudioPlayer;

public class ExerciseView extends LinearLayout implements View.OnClickListener {

    private Exercise exercise;

    /**
     * Zero-based position of the exercise; the question is shown as order + 1.
     */
    private int order;

    private ExerciseEvents mListener;
    private WUPAudioPlayer audioPlayer;

    private boolean mHasSelectedOption = false;
    /**
     * When true, clicks on options are ignored; set by checkAnswer and cleared by clearAnswer.
     */
    private boolean mReadOnly = false;

    private LinearLayout optionsLayout;
    private TextView questionText;
    private TextView dialogueText;
    private AspectRatioImageView questionImage;

    public ExerciseView(Context context) {
        super(context);
        buildComponent();
    }

    public ExerciseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildComponent();
    }

    public ExerciseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        buildComponent();
    }

    public void setExercise(int order, Exercise exercise) {
        this.order = order;
        this.exercise = exercise;
        buildComponent();
    }

    public void setReadOnly(boolean readOnly) {
        this.mReadOnly = readOnly;
    }

    /**
     * Requires options to be built. With no selection it returns false and reports a null answer
     * id; if several answers are marked correct, the last one's text is reported.
     */
    public boolean checkAnswer() {
        String correctAnswerText = null;
        String answerId = null;
        boolean isRight = false;
        ExerciseOptionView clickedOption = null;

        for (int index = 0; index < optionsLayout.getChildCount(); index++) {
            View option = optionsLayout.getChildAt(index);
            if (option instanceof ExerciseOptionView) {
                ExerciseOptionView optionView = (ExerciseOptionView) option;

                if (optionView.getIsSelected()) {
                    // An answer counts as correct only when is_correct equals 1.
                    isRight = optionView.getAnswer().getIs_correct() == 1;
                    answerId = optionView.getAnswer().getId();
                    clickedOption = optionView;
                }

                if (optionView.getAnswer().getIs_correct() == 1) {
                    correctAnswerText = optionView.getOptionText();
                }
            }
        }

        if (clickedOption != null) {
            if (isRight) {
                clickedOption.setIsCorrect(true);
            } else {
                clickedOption.setIsWrong(true);
            }
        }

        // Locks the view so the checked result cannot be changed by further clicks.
        setReadOnly(true);

        if (this.mListener != null) {
            mListener.onChecked(answerId, isRight, correctAnswerText);
        }

        return isRight;
    }

    /**
     * Resets all three flags on every row and re-enables clicks, so the same exercise can be
     * answered again.
     */
    public void clearAnswer() {
        for (int index = 0; index < optionsLayout.getChildCount(); index++) {
            View option = optionsLayout.getChildAt(index);
            if (option instanceof ExerciseOptionView) {
                ExerciseOptionView optionView = (ExerciseOptionView) option;
                optionView.setIsSelected(false);
                optionView.setIsCorrect(false);
                optionView.setIsWrong(false);
            }
        }
        setReadOnly(false);
    }

    public void setOnExerciseEvents(ExerciseEvents listener) {
        this.mListener = listener;
    }

    /**
     * Call order fixes the vertical order of the children, and nothing is built until an exercise
     * is set.
     */
    protected void buildComponent() {
        if (exercise != null) {
            setOrientation(LinearLayout.VERTICAL);
            buildQuestion();
            buildDialogue();
            buildQuestionImage();
            buildQuestionAudio();
            buildOptions();
        }
    }

    protected void buildQuestion() {

        if (questionText == null) {

            LayoutParams wrapParams = new LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            wrapParams.setMargins(0, 0, 0, getDPValue(10));

            questionText = new TextView(getContext());
            questionText.setLayoutParams(wrapParams);
            // For example, order 0 and question "Pick one" show "1. Pick one".
            questionText.setText((order + 1) + ". " + exercise.getQuestion());
            questionText.setTextAppearance(getContext(), R.style.AppTheme_Exercise_Question);
            addView(questionText);
        }
    }

    protected void buildDialogue() {

        // Shown only when the content is non-null and not blank after trimming.
        if (dialogueText == null && exercise.getContent() != null && !exercise.getContent().trim().isEmpty()) {

            LayoutParams wrapParams = new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            wrapParams.setMargins(0, 0, 0, getDPValue(10));

            dialogueText = new TextView(getContext());
            dialogueText.setLayoutParams(wrapParams);

            // Html.fromHtml can leave newlines after block tags; stripping them avoids empty space
            // under the dialogue.
            dialogueText.setText(noTrailingwhiteLines(Html.fromHtml(exercise.getContent().trim())));
            addView(dialogueText);
        }
    }

    protected void buildQuestionImage() {

        // Added only when an image URL is present; Picasso loads it into the view asynchronously.
        if (questionImage == null && exercise.getImage_url() != null && !exercise.getImage_url().isEmpty()) {

            LayoutParams wrapParams = new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            wrapParams.setMargins(0, 0, 0, getDPValue(10));
            wrapParams.gravity = Gravity.CENTER;

            questionImage = new AspectRatioImageView(getContext());
            questionImage.setLayoutParams(wrapParams);
            questionImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            questionImage.setAspectRatio(0.56f);
            questionImage.setAspectRatioEnabled(true);
            questionImage.setDominantMeasurement(0);
            questionImage.setAdjustViewBounds(true);
            addView(questionImage);

            Picasso.get()
                    .load(exercise.getImage_url())
                    .into(questionImage);
        }
    }

    protected void buildQuestionAudio() {
        // The player is added only when an audio URL is present, so audioPlayer stays null
        // otherwise and every use checks for null.
        if (audioPlayer == null && exercise.getAudio_url() != null && !exercise.getAudio_url().isEmpty()) {
            LayoutParams wrapParams = new LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            wrapParams.setMargins(0, 0, 0, getDPValue(10));
            wrapParams.gravity = Gravity.CENTER;

            audioPlayer = new WUPAudioPlayer(getContext());
            audioPlayer.setLayoutParams(wrapParams);
            audioPlayer.load(exercise.getAudio_url(),false);

            addView(audioPlayer);

        }
    }

    protected void buildOptions() {
        if (optionsLayout == null) {
            LayoutParams matchLayoutParams = new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            optionsLayout = new LinearLayout(getContext());
            optionsLayout.setLayoutParams(matchLayoutParams);
            optionsLayout.setOrientation(LinearLayout.VERTICAL);

            // Starts at 1 because getPosLabel maps 1 to "A".
            int position = 1;

            for (Answer answer : exercise.getAnswers()) {
                LayoutParams optionLayoutParams = new LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );

                optionLayoutParams.setMargins(0, 0, 0, getDPValue(5));

                ExerciseOptionView optionView = new ExerciseOptionView(getContext());
                optionView.setLayoutParams(optionLayoutParams);
                optionView.setAnswer(answer, getPosLabel(position));

                // The click listener is attached only if the view is not read-only at build time;
                // onClick checks the flag again on every click.
                if (!mReadOnly) {
                    optionView.setOnClickListener(this);
                }
                optionsLayout.addView(optionView);
                position++;
            }

            addView(optionsLayout);
        }
    }

    /**
     * Converts dp to pixels for the current screen; at density 2.0, 10 dp gives 20 px, and the
     * cast drops any fraction.
     */
    private int getDPValue(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Maps 1 to "A" and 3 to "C"; any number outside 1 to 26 makes charAt throw
     * StringIndexOutOfBoundsException, so at most 26 options can be labelled.
     */
    protected String getPosLabel(int number) {
        String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

        return String.valueOf(ALPHABET.charAt(number - 1));
    }

    public void stopAudioPlayer() {
        if (audioPlayer != null) {
            audioPlayer.stop();
        }

    }

    /**
     * Removes only trailing '\n' characters, for example "Hi\n\n" becomes "Hi"; other trailing
     * whitespace stays.
     */
    private CharSequence noTrailingwhiteLines(CharSequence text) {

        while (text.length() > 0 && text.charAt(text.length() - 1) == '\n') {
            text = text.subSequence(0, text.length() - 1);
        }

        return text;
    }

    @Override
    public void onClick(View view) {

        if (!mReadOnly) {
            // Playback stops as soon as an option is chosen.
            if (audioPlayer != null) {
                audioPlayer.stop();
            }

            ExerciseOptionView optionView = (ExerciseOptionView) view;

            // Clears every row before selecting the clicked one, which keeps at most one option
            // selected.
            for (int index = 0; index < optionsLayout.getChildCount(); index++) {
                View option = optionsLayout.getChildAt(index);
                if (option instanceof ExerciseOptionView) {
                    ((ExerciseOptionView) option).setIsSelected(false);
                }
            }

            mHasSelectedOption = true;
            optionView.setIsSelected(true);

            if (this.mListener != null) {
                mListener.onAnswered();
            }
        }
    }

    /**
     * Of these callbacks, this view calls only onAnswered and onChecked.
     */
    public interface ExerciseEvents {

        void onAnswered();

        void onChecked(String answerId, boolean isRight, String correctAnswerText);

        void onContinue();

        void onRedo();

    }
}
