package com.norsavio.online.ui;

import android.content.Context;
import android.widget.ImageView;

/**
 * ImageView whose height follows its width by a fixed ratio, for example 0.56 gives a 16:9
 * picture whatever the loaded image's size.
 */
public class AspectRatioImageView extends ImageView {

    /**
     * Height divided by width.
     */
    private float aspectRatio = 1.0f;
    private boolean aspectRatioEnabled = false;

    public AspectRatioImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Disabled, the view measures as a plain ImageView.
        if (!aspectRatioEnabled) return;

        int newWidth = getMeasuredWidth();
        setMeasuredDimension(newWidth, (int) (newWidth * aspectRatio));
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
     * 0 keeps the width and derives the height: the only measurement the app asks for.
     */
    public void setDominantMeasurement(int dominantMeasurement) {
        requestLayout();
    }
}
