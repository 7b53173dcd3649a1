/*
 * Draws a round check mark straight onto the canvas and keeps its checked state in a field.
 * setChecked changes the state, repaints and then tells the listener. It does nothing when the
 * state is unchanged, so the listener never hears a repeat. onDraw sizes the circle from the
 * smaller padded side on each draw, so it follows any resize.
 */
package app.ui.widget2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.theme.ThemeColors;

/**
 * A round check mark: an outlined circle, filled with the accent colour and ticked when checked.
 * Its owner toggles it; a listener hears each change.
 */
public class CheckBoxView extends android.view.View {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CheckBoxView view, boolean checked);
    }

    public boolean checked;
    public OnCheckedChangeListener listener;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CheckBoxView(Context context) {
        super(context);
        ThemeColors.init(context);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        setChecked(checked, false);
    }

    public void setChecked(boolean checked, boolean animate) {
        // Returning early on an unchanged state stops a listener that calls setChecked with the
        // same value from looping.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle fits the smaller of the padded width and height and is centred in the padded
        // area. For a 48x40 view with no padding, size is 40, the centre is (24, 20) and the
        // radius 18, leaving 2px at the edge.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float r = size / 2f - 2;
        // The line width grows with the view, at a twelfth of its size, but never drops below 2px;
        // size 40 gives about 3.3px.
        paint.setStrokeWidth(Math.max(2, size / 12));
        if (checked) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(ThemeColors.get("PrimaryColor"));
            canvas.drawCircle(cx, cy, r, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xffffffff);
            // The tick is two strokes scaled by r: a short one down from the left to a point just
            // left of and below centre, then a longer one up to the right.
            canvas.drawLine(cx - r / 2, cy, cx - r / 8, cy + r / 3, paint);
            canvas.drawLine(cx - r / 8, cy + r / 3, cx + r / 2, cy - r / 3, paint);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(ThemeColors.get("disabledColor"));
            canvas.drawCircle(cx, cy, r, paint);
        }
    }
}
