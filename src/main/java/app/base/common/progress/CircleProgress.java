/*
 * Draws a progress ring from a 0 to 100 value. A full track circle is drawn first, then an arc
 * clockwise from the top, then the centred percentage text when it is visible. Each setter stores
 * its value and calls invalidate, so onDraw always shows the current state.
 */
package app.base.common.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Ring that fills clockwise with the progress out of 100, with the percentage in its middle
 * unless the text is set invisible.
 */
public class CircleProgress extends View {
    public enum TextVisibility { Visible, Invisible }

    public TextVisibility textVisibility = TextVisibility.Visible;
    public int progress;
    public final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bounds = new RectF();

    public CircleProgress(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
    }

    public void setProgressTextVisibility(TextVisibility visibility) {
        textVisibility = visibility;
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamped, so 150 shows as 100 and -5 as 0, which keeps the sweep within a full circle.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Insetting by half the stroke keeps the whole ring inside the view; with a 4dp stroke at
        // density 2 the inset is 4px.
        float inset = ringPaint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        ringPaint.setColor(0xffe0e0e0);
        canvas.drawArc(bounds, 0, 360, false, ringPaint);
        ringPaint.setColor(0xff1e88e5);
        // Starting at -90 degrees puts zero at the top; each percent sweeps 3.6 degrees, so 50
        // sweeps 180.
        canvas.drawArc(bounds, -90, progress * 3.6f, false, ringPaint);
        if (textVisibility == TextVisibility.Visible) {
            // Moving the baseline down by half of ascent plus descent centres the text's height on
            // the view's middle instead of sitting on it.
            canvas.drawText(progress + "%", getWidth() / 2f, getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
        }
    }
}
