/*
 * Draws a horizontal score bar whose left, wrong-coloured part and right, correct-coloured part
 * split the width by mPosition, a percentage from 0 to 100. Above the bar, a triangle and a
 * counter text appear for each of the correct and wrong counts when that count is above zero.
 * setProgress stores the three values and invalidates the view, and onDraw recomputes every size
 * from the current width and height on each pass.
 */
package com.norsavio.online.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.norsavio.online.R;

public class TugOfWarIndicator extends View {
    private static final int THUMB_SIZE_H = 20;
    /**
     * Height in pixels of the band reserved above the bar for counters; both bar rectangles start
     * at y = 56.
     */
    private static final int TEXT_SIZE_H = 56;
    /**
     * Gap in pixels left between the wrong and correct segments while both are visible.
     */
    private static final int THUMB_MIN_GAP = 15;

    private int mPosition;
    private int mCorrect;
    private int mWrong;

    private Paint paintCorrect = new Paint();
    private Paint paintWrong = new Paint();
    private Paint paintText = new Paint();

    private int mCorrectColor = getResources().getColor(R.color.colorGreenCorrect);
    private int mWrongColor = getResources().getColor(R.color.colorRedWrongBackground);
    private int mTextColor = getResources().getColor(R.color.colorText);
    private RectF rect = new RectF();

    public TugOfWarIndicator(Context context) {
        super(context);
    }

    public TugOfWarIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TugOfWarIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * position is expected from 0 to 100; values outside that range give negative segment widths
     * in onDraw.
     */
    public void setProgress(int position, int correct, int wrong) {
        mPosition = position;
        mCorrect = correct;
        mWrong = wrong;
        invalidate();
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // default size
        int width = 200;
        // Default size when the parent leaves a dimension unspecified; the given height is also
        // capped at 76 pixels.
        int height = 76;
        int w, h;

        // get parent measure spec
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            w = width;
        } else {
            w = MeasureSpec.getSize(widthMeasureSpec);
        }

        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            h = height;
        } else {
            h = MeasureSpec.getSize(heightMeasureSpec);
            h = Math.min(height, h);
        }

        setMeasuredDimension(w, h);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The paints are reconfigured on every draw, so changes to the colour fields take effect
        // on the next invalidate.
        paintCorrect.setAntiAlias(true);
        paintCorrect.setColor(mCorrectColor);
        paintCorrect.setStyle(Paint.Style.FILL);

        paintWrong.setAntiAlias(true);
        paintWrong.setColor(mWrongColor);
        paintWrong.setStyle(Paint.Style.FILL);

        paintText.setAntiAlias(true);
        paintText.setColor(mTextColor);
        paintText.setStyle(Paint.Style.FILL);
        paintText.setTextSize(32);

        int minGap = THUMB_MIN_GAP;

        // At 0 or 100 only one segment is visible, so no gap is needed.
        if (mPosition == 0 || mPosition == 100) {
            minGap = 0;
        }

        // Example: width 415 and position 40 give barWidth 400, correctWidth 160 and wrongWidth
        // 240, so wrong spans 0 to 240 and correct spans 255 to 415.
        int barWidth = getWidth() - minGap;
        int correctWidth = (barWidth * mPosition) / 100;
        int wrongWidth = barWidth - correctWidth;

        rect.set(0, TEXT_SIZE_H, wrongWidth, getHeight());
        canvas.drawRect(rect, paintWrong);

        rect.set(wrongWidth + minGap, TEXT_SIZE_H,wrongWidth+correctWidth + minGap, getHeight());
        canvas.drawRect(rect, paintCorrect);

        int correctXPos = getWidth() - (THUMB_SIZE_H + 10);

        if (mCorrect > 0) {
            // Start point (width - 30, 25) and side 30 give the points (width - 30, 25), (width,
            // 25) and (width - 15, 10), a triangle pointing up at the right edge.
            Path correctTriangle = getEquilateralTriangle(new Point(correctXPos, (THUMB_SIZE_H) + 5), THUMB_SIZE_H + 10, "NORTH");
            canvas.drawPath(correctTriangle, paintCorrect);

            // The counter text starts 180 pixels from the right edge, with its baseline at y = 26.
            canvas.drawText("Correct " + mCorrect, getWidth() - 180, 18 + 8, paintText);
        }

        if (mWrong > 0) {
            // Start point (0, 10) and side 30 give (0, 10), (30, 10) and (15, 25), a triangle
            // pointing down at the left edge.
            Path wrongTriangle = getEquilateralTriangle(new Point(0, THUMB_SIZE_H / 2), THUMB_SIZE_H + 10, "SOUTH");
            canvas.drawPath(wrongTriangle, paintWrong);

            canvas.drawText("Incorrect " + mWrong, 45, 18 + 8,  paintText);
        }
    }

    /**
     * The apex is offset by half the side from the midpoint of the base. position must be NORTH,
     * SOUTH, EAST or WEST; any other value leaves p1 null, so lineTo throws a
     * NullPointerException.
     */
    public Path getEquilateralTriangle(Point startPoint, int sideLength, String position) {
        Point p1 = null;
        Point p2 = null;
        if (position.equals("NORTH")) {
            p1 = new Point(startPoint.x + sideLength, startPoint.y);
            p2 = new Point(startPoint.x + sideLength / 2, startPoint.y - sideLength / 2);
        } else if (position.equals("SOUTH")) {
            p1 = new Point(startPoint.x + sideLength, startPoint.y);
            p2 = new Point(startPoint.x + sideLength / 2, startPoint.y + sideLength / 2);
        } else if (position.equals("EAST")) {
            p1 = new Point(startPoint.x, startPoint.y + sideLength);
            p2 = new Point(startPoint.x - sideLength, startPoint.y + sideLength / 2);
        } else if (position.equals("WEST")) {
            p1 = new Point(startPoint.x, startPoint.y + sideLength);
            p2 = new Point(startPoint.x + sideLength, startPoint.y + sideLength / 2);
        }

        // The path is not explicitly closed; drawing it with a FILL paint still fills the enclosed
        // triangle.
        Path path = new Path();
        path.moveTo(startPoint.x, startPoint.y);
        path.lineTo(p1.x, p1.y);
        path.lineTo(p2.x, p2.y);
        return path;
    }
}
