/*
 * Makes drawables that fill a rectangle or rounded rectangle with one colour and print a short
 * text centred on it. Callers set the text colour and size on the builder, then buildRect or
 * buildRoundRect passes them into a new drawable. The constructor copies those values, so later
 * builder changes do not reach drawables already built. draw paints the shape first and the text
 * over it, sizing the text from the current bounds when no size was given.
 */
package app.ui.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;

/**
 * A placeholder drawable: text centred on a filled rectangle, plain or with round corners.
 */
public class ImageLoader extends ShapeDrawable {

    public static class ImageRequestBuilder {
        public int textColor = 0xff333333;
        /**
         * Text size in pixels; 0 fits the text to the height.
         */
        public int fontSize = 0;

        /**
         * beginConfig and endConfig change nothing; they return the builder so the call chain
         * continues.
         */
        public ImageRequestBuilder beginConfig() {
            return this;
        }

        public ImageRequestBuilder textColor(int color) {
            textColor = color;
            return this;
        }

        public ImageRequestBuilder fontSize(int px) {
            fontSize = px;
            return this;
        }

        public ImageRequestBuilder endConfig() {
            return this;
        }

        public ImageLoader buildRect(String text, int color) {
            return new ImageLoader(new RectShape(), text, color, this);
        }

        public ImageLoader buildRoundRect(String text, int color, float radius) {
            // RoundRectShape takes eight values, an x and a y radius for each of the four corners,
            // so one radius rounds every corner evenly. The null inset and inner radii give a
            // solid shape.
            float[] radii = {radius, radius, radius, radius, radius, radius, radius, radius};
            return new ImageLoader(new RoundRectShape(radii, null, null), text, color, this);
        }
    }

    public static ImageRequestBuilder builder() {
        return new ImageRequestBuilder();
    }

    public final String text;
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final int fontSize;

    public ImageLoader(Shape shape, String text, int color, ImageRequestBuilder config) {
        super(shape);
        // A null text is stored as "" so drawText always gets a string.
        this.text = text == null ? "" : text;
        this.fontSize = config.fontSize;
        getPaint().setColor(color);
        textPaint.setColor(config.textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect r = getBounds();
        // The size is worked out on each draw. With fontSize 0, a drawable 40px high gets 20px
        // text.
        textPaint.setTextSize(fontSize > 0 ? fontSize : r.height() / 2f);
        // ascent is negative and descent positive, so subtracting their mean from the centre puts
        // the text's vertical middle on the centre line. For ascent -15 and descent 5, the
        // baseline sits 5px below centre.
        float y = r.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, r.exactCenterX(), y, textPaint);
    }
}
