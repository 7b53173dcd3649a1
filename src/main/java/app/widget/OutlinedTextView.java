/*
 * Draws its text with a dark outline. setText pads non-empty text with one space on each side and
 * covers the inner part with a ReplacementSpan, whose draw paints the glyphs twice: first as a
 * stroke in the outline color, then filled in the paint's own color on top.
 */
package app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ReplacementSpan;
import android.widget.TextView;

public class OutlinedTextView extends TextView {
    public StrokeSpan strokeSpan;
    public int textColor = Color.rgb(235, 235, 235);
    public int strokeColor = Color.rgb(45, 45, 45);

    public OutlinedTextView(Context context) {
        super(context);
        setTextColor(textColor);
        // One span instance is shared by every setText call, and its stroke width of 4 is in
        // pixels.
        strokeSpan = new StrokeSpan(strokeColor, 4);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {

        if (text != null && text.length() != 0) {
            // For "hi" the content is " hi ", length 4, and the span covers indexes 1 to 3, so the
            // spaces are drawn normally; getText then returns the padded string.
            SpannableString content = new SpannableString(" " + text + " ");
            content.setSpan(strokeSpan, 1, content.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            super.setText(content, type);
        } else {
            // Null or empty text passes through without padding or span.
            super.setText(text, type);
        }
    }

    public class StrokeSpan extends ReplacementSpan {
        public int strokeColor;
        public int strokeWidth;

        public StrokeSpan(int color, int strokeWidth) {
            this.strokeColor = color;
            this.strokeWidth = strokeWidth;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            int preColor = paint.getColor();

            paint.setColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            canvas.drawText(text, start, end, x, y, paint);

            paint.setColor(preColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawText(text, start, end, x, y, paint);
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // The reported width ignores the stroke, so the outline can reach past the measured
            // width by half the stroke.
            return (int) paint.measureText(text.toString().substring(start, end));
        }
    }
}
