// Stand-in for RangeBar of material-range-bar (com.appyvet:materialrangebar), written for this project
// because the library is not served. A bar of whole-number ticks from tickStart to tickEnd (step
// tickInterval) with two pins that the user drags; the layout may set app:tickStart, app:tickEnd and
// app:tickInterval (attributes of the app, looked up by name), else the ticks are 0 to 23.
package com.appyvet.rangebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/** Selects a range of ticks between a left and a right pin. */
public class RangeBar extends View {

    /** Told whenever a pin moves to another tick. */
    public interface OnRangeBarChangeListener {

        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                                   String leftPinValue, String rightPinValue);
    }

    private static final int DEFAULT_TICK_START = 0;
    private static final int DEFAULT_TICK_END = 23;
    private static final int DEFAULT_TICK_INTERVAL = 1;

    private final int tickStart;
    private final int tickInterval;
    private final int tickCount;

    private int leftIndex;
    private int rightIndex;
    private boolean draggingLeft;
    private boolean dragging;

    private IRangeBarFormatter formatter;
    private OnRangeBarChangeListener listener;

    private final float density;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeBar(Context context) {
        this(context, null);
    }

    /**
     * In this stub only the three tick attributes are read; the library's RangeBar also reads its
     * colour, pin and single-pin attributes, which this class ignores.
     */
    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        tickStart = readInt(context, attrs, "tickStart", DEFAULT_TICK_START);
        int tickEnd = readInt(context, attrs, "tickEnd", DEFAULT_TICK_END);
        tickInterval = Math.max(1, readInt(context, attrs, "tickInterval", DEFAULT_TICK_INTERVAL));
        tickCount = Math.max(1, (tickEnd - tickStart) / tickInterval + 1);
        leftIndex = 0;
        rightIndex = tickCount - 1;

        density = context.getResources().getDisplayMetrics().density;
        barPaint.setColor(Color.LTGRAY);
        barPaint.setStrokeWidth(2 * density);
        rangePaint.setColor(accentColor(context));
        rangePaint.setStrokeWidth(4 * density);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics()));
    }

    /** Reads a number attribute of the app by name; the default when the layout does not set it. */
    private static int readInt(Context context, AttributeSet attrs, String name, int defaultValue) {
        int attr = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        if (attrs == null || attr == 0) {
            return defaultValue;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
        try {
            return a.hasValue(0) ? Math.round(a.getFloat(0, defaultValue)) : defaultValue;
        } finally {
            a.recycle();
        }
    }

    private static int accentColor(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return Color.rgb(0x00, 0x96, 0x88);
    }

    public void setFormatter(IRangeBarFormatter formatter) {
        this.formatter = formatter;
        invalidate();
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    /** The value of the left pin's tick, e.g. "9". */
    public String getLeftPinValue() {
        return valueAt(leftIndex);
    }

    /** The value of the right pin's tick. */
    public String getRightPinValue() {
        return valueAt(rightIndex);
    }

    /** Puts the pins on the ticks with these indices and tells the listener. */
    public void setRangePinsByIndices(int leftPinIndex, int rightPinIndex) {
        if (leftPinIndex < 0 || rightPinIndex >= tickCount || leftPinIndex > rightPinIndex) {
            throw new IllegalArgumentException("Pin indices " + leftPinIndex + ", " + rightPinIndex
                    + " are out of bounds 0.." + (tickCount - 1));
        }
        leftIndex = leftPinIndex;
        rightIndex = rightPinIndex;
        invalidate();
        notifyListener();
    }

    private String valueAt(int index) {
        return String.valueOf(tickStart + index * tickInterval);
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onRangeChangeListener(this, leftIndex, rightIndex, valueAt(leftIndex), valueAt(rightIndex));
        }
    }

    private float pinRadius() {
        return 10 * density;
    }

    private float barLeft() {
        return getPaddingLeft() + 2 * pinRadius();
    }

    private float barRight() {
        return getWidth() - getPaddingRight() - 2 * pinRadius();
    }

    private float tickX(int index) {
        if (tickCount == 1) {
            return barLeft();
        }
        return barLeft() + (barRight() - barLeft()) * index / (tickCount - 1);
    }

    private int nearestTick(float x) {
        if (tickCount == 1 || barRight() <= barLeft()) {
            return 0;
        }
        int index = Math.round((x - barLeft()) / (barRight() - barLeft()) * (tickCount - 1));
        return Math.max(0, Math.min(tickCount - 1, index));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = Math.round(200 * density) + getPaddingLeft() + getPaddingRight();
        int desiredHeight = Math.round(64 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
    }

    /** A touch takes the nearer pin; dragging moves it from tick to tick, never past the other pin. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toLeft = Math.abs(x - tickX(leftIndex));
                float toRight = Math.abs(x - tickX(rightIndex));
                // Pins on one tick: the side of the touch decides which one moves.
                draggingLeft = toLeft < toRight || (toLeft == toRight && x < tickX(leftIndex));
                dragging = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                moveDraggedPin(x);
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    moveDraggedPin(x);
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    dragging = false;
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveDraggedPin(float x) {
        int index = nearestTick(x);
        if (draggingLeft) {
            index = Math.min(index, rightIndex);
            if (index == leftIndex) {
                return;
            }
            leftIndex = index;
        } else {
            index = Math.max(index, leftIndex);
            if (index == rightIndex) {
                return;
            }
            rightIndex = index;
        }
        invalidate();
        notifyListener();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float barY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) * 0.65f;
        canvas.drawLine(barLeft(), barY, barRight(), barY, barPaint);
        for (int i = 0; i < tickCount; i++) {
            canvas.drawCircle(tickX(i), barY, 2 * density, barPaint);
        }
        canvas.drawLine(tickX(leftIndex), barY, tickX(rightIndex), barY, rangePaint);
        drawPin(canvas, leftIndex, barY);
        drawPin(canvas, rightIndex, barY);
    }

    /**
     * This draws a plain circle with the label above it, whereas the library draws pin markers
     * that grow while they are pressed.
     */
    private void drawPin(Canvas canvas, int index, float barY) {
        float x = tickX(index);
        canvas.drawCircle(x, barY, pinRadius(), rangePaint);
        String value = valueAt(index);
        String label = formatter != null ? formatter.format(value) : value;
        canvas.drawText(label, x, barY - pinRadius() - 6 * density, textPaint);
    }
}
