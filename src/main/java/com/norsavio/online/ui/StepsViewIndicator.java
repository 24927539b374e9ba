package com.norsavio.online.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;

import com.norsavio.online.R;

/**
 * Row of one segment per exercise: answered steps are green (right) or red (wrong), the current
 * unanswered step is drawn in the primary colour and the remaining ones in silver.
 */
public class StepsViewIndicator extends View {
    private static final int DEFAULT_HEIGHT_DP = 6;
    private static final int STEP_GAP_DP = 4;

    private int mStepSize;
    private int mCurrentPosition;
    /**
     * Step position → true when answered right, false when answered wrong; absent = unanswered.
     */
    private SparseBooleanArray mAnswers = new SparseBooleanArray();

    private Paint paintStep = new Paint();
    private RectF rect = new RectF();

    private int mRightColor = getResources().getColor(R.color.colorGreenCorrect);
    private int mWrongColor = getResources().getColor(R.color.colorRedWrongBackground);
    private int mCurrentColor = getResources().getColor(R.color.colorPrimary);
    private int mPendingColor = getResources().getColor(R.color.colorSilver);

    public StepsViewIndicator(Context context) {
        super(context);
    }

    public StepsViewIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StepsViewIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Number of steps (exercises) drawn; answers already recorded are kept.
     */
    public void setStepSize(int stepSize) {
        mStepSize = stepSize;
        invalidate();
    }

    /**
     * Zero-based index of the step being shown.
     */
    public void setCurrentPosition(int position) {
        mCurrentPosition = position;
        invalidate();
    }

    /**
     * Marks the step at position as answered right or wrong; a later call for the same position
     * replaces the mark.
     */
    public void addAnswer(int position, boolean isRight) {
        mAnswers.put(position, isRight);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = dp(DEFAULT_HEIGHT_DP);
        int w, h;

        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            w = getSuggestedMinimumWidth();
        } else {
            w = MeasureSpec.getSize(widthMeasureSpec);
        }

        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            h = MeasureSpec.getSize(heightMeasureSpec);
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            h = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        } else {
            h = height;
        }

        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mStepSize <= 0) return;

        paintStep.setAntiAlias(true);
        paintStep.setStyle(Paint.Style.FILL);

        int gap = dp(STEP_GAP_DP);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float available = getWidth() - getPaddingLeft() - getPaddingRight() - gap * (mStepSize - 1);
        // For example 5 steps in 316px with 4px gaps give 60px segments.
        float stepWidth = Math.max(available / mStepSize, 0);
        float radius = (bottom - top) / 2;

        for (int i = 0; i < mStepSize; i++) {
            int answerIndex = mAnswers.indexOfKey(i);
            if (answerIndex >= 0) {
                paintStep.setColor(mAnswers.valueAt(answerIndex) ? mRightColor : mWrongColor);
            } else if (i == mCurrentPosition) {
                paintStep.setColor(mCurrentColor);
            } else {
                paintStep.setColor(mPendingColor);
            }

            rect.set(left, top, left + stepWidth, bottom);
            canvas.drawRoundRect(rect, radius, radius, paintStep);
            left += stepWidth + gap;
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
