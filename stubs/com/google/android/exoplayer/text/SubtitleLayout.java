/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer, not served by any registry).
 * A view that draws the current captions centred at its bottom, one block of lines on a
 * background, in the colours of its CaptionStyleCompat. The text size follows the view's height.
 */
package com.google.android.exoplayer.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SubtitleLayout extends View {

    // Text height as a fraction of the view's height.
    private static final float TEXT_SIZE_FRACTION = 0.0533f;

    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint();
    private CaptionStyleCompat style = CaptionStyleCompat.DEFAULT;
    private List<Cue> cues = Collections.emptyList();

    public SubtitleLayout(Context context) {
        super(context);
    }

    public void setStyle(CaptionStyleCompat style) {
        this.style = style;
        invalidate();
    }

    public void setCues(List<Cue> cues) {
        this.cues = cues != null ? cues : Collections.<Cue>emptyList();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        List<CharSequence> lines = new ArrayList<>();
        for (Cue cue : cues) {
            if (!TextUtils.isEmpty(cue.text)) {
                lines.add(cue.text);
            }
        }
        int padding = getHeight() / 20;
        int width = getWidth() - 2 * padding;
        if (lines.isEmpty() || width <= 0) {
            return;
        }

        textPaint.setColor(style.foregroundColor);
        textPaint.setTextSize(Math.max(1f, getHeight() * TEXT_SIZE_FRACTION));
        backgroundPaint.setColor(style.backgroundColor);
        CharSequence text = TextUtils.join("\n", lines);
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, width)
                .setAlignment(Layout.Alignment.ALIGN_CENTER)
                .build();

        canvas.save();
        canvas.translate(padding, getHeight() - padding - layout.getHeight());
        float margin = textPaint.getTextSize() / 4;
        for (int i = 0; i < layout.getLineCount(); i++) {
            canvas.drawRect(layout.getLineLeft(i) - margin, layout.getLineTop(i),
                    layout.getLineRight(i) + margin, layout.getLineBottom(i), backgroundPaint);
        }
        layout.draw(canvas);
        canvas.restore();
    }

}
