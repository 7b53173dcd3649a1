/*
 * A horizontal ProgressBar whose maximum is 100, so getProgress reads directly as a percentage.
 * After the bar is drawn, the percentage is written right-aligned at its end, unless the text has
 * been set invisible.
 */
package app.base.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar out of 100 that can draw its percentage at the end of the bar.
 */
public class ProgressView extends ProgressBar {
    public enum TextVisibility { Visible, Invisible }

    public TextVisibility textVisibility = TextVisibility.Visible;
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ProgressView(Context context) {
        // Passing the horizontal style attribute gives a bar rather than a spinner.
        super(context, null, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
        // scaledDensity makes the text follow the user's font size setting.
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.RIGHT);
    }

    public void setProgressTextVisibility(TextVisibility visibility) {
        textVisibility = visibility;
        invalidate();
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (textVisibility == TextVisibility.Visible) {
            // Right-aligned at the padded right edge and vertically centred the same way as the
            // ring's label.
            canvas.drawText(getProgress() + "%", getWidth() - getPaddingRight(), getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
        }
    }
}
