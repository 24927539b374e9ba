package com.norsavio.online.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose height follows its width (or the width its height) by a fixed ratio, for
 * example 0.56 gives a 16:9 picture whatever the loaded image's size.
 */
public class AspectRatioImageView extends ImageView {

    /**
     * The measured width decides the height (height = width * ratio).
     */
    private static final int MEASUREMENT_WIDTH = 0;
    /**
     * The measured height decides the width (width = height / ratio).
     */
    private static final int MEASUREMENT_HEIGHT = 1;

    /**
     * Height divided by width.
     */
    private float aspectRatio = 1.0f;
    private boolean aspectRatioEnabled = false;
    private int dominantMeasurement = MEASUREMENT_WIDTH;

    public AspectRatioImageView(Context context) {
        super(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Disabled, the view measures as a plain ImageView.
        if (!aspectRatioEnabled) return;

        int newWidth;
        int newHeight;
        switch (dominantMeasurement) {
            case MEASUREMENT_HEIGHT:
                newHeight = getMeasuredHeight();
                newWidth = (int) (newHeight / aspectRatio);
                break;
            case MEASUREMENT_WIDTH:
            default:
                newWidth = getMeasuredWidth();
                newHeight = (int) (newWidth * aspectRatio);
                break;
        }

        setMeasuredDimension(newWidth, newHeight);
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        if (aspectRatioEnabled) requestLayout();
    }

    public void setAspectRatioEnabled(boolean aspectRatioEnabled) {
        this.aspectRatioEnabled = aspectRatioEnabled;
        requestLayout();
    }

    /**
     * 0 (MEASUREMENT_WIDTH) keeps the width and derives the height; 1 (MEASUREMENT_HEIGHT) the
     * reverse. Any other value is treated as width.
     */
    public void setDominantMeasurement(int dominantMeasurement) {
        this.dominantMeasurement = dominantMeasurement;
        requestLayout();
    }
}
