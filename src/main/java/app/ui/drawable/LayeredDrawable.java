/*
 * Stacks a foreground drawable on a background. draw stretches the background over its own bounds,
 * then places and draws the foreground on top. Size comes from the background unless overrideWidth
 * or overrideHeight is non-zero. Opacity, state, color filter, current-state jumps and constant
 * state all come from the foreground. Because this drawable registers as the foreground's
 * callback, the foreground's invalidations and scheduled frames pass up through it to whoever
 * hosts it.
 */
package app.ui.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class LayeredDrawable extends Drawable implements Drawable.Callback {
    public Drawable foreground;
    public Drawable background;
    public boolean insetForeground;

    public int offsetX;
    public int offsetY;
    public int insetX;
    public int insetY;
    public int foregroundWidth;
    public int foregroundHeight;
    public int overrideHeight;
    public int overrideWidth;

    public LayeredDrawable(Drawable background, Drawable foreground, int insetX, int insetY) {
        this.background = background;
        this.foreground = foreground;
        this.insetX = insetX;
        this.insetY = insetY;
        // Without this, the foreground's invalidateSelf and scheduleSelf calls would not reach
        // this drawable's own callback.
        if (foreground != null)
            foreground.setCallback(this);
    }

    public void setInsetForeground(boolean insetForeground) {
        this.insetForeground = insetForeground;
    }

    public void draw(Canvas canvas) {
        background.setBounds(getBounds());
        background.draw(canvas);
        if (foreground != null) {
            // Foreground bounds are recomputed on every draw, using the first mode that applies:
            // inset mode, then fixed foreground size, then intrinsic size.
            if (insetForeground) {
                Rect originBounds = getBounds();
                // insetY is applied only together with a non-zero insetX; with insetX at 0 the
                // foreground fills the whole bounds. For example, bounds (0,0,100,100) with insets
                // 10 and 5 give (10,5,90,95).
                if (insetX != 0) {
                    foreground.setBounds(originBounds.left + insetX, originBounds.top + insetY, originBounds.right - insetX, originBounds.bottom - insetY);
                } else {
                    foreground.setBounds(getBounds());
                }
            } else if (foregroundWidth != 0) {
                // Fixed-size mode centers a foregroundWidth by foregroundHeight box, then shifts
                // it by inset and offset. With center x 50, width 40 and no shifts, it spans x 30
                // to 70.
                int x = getBounds().centerX() - (foregroundWidth / 2) + insetX + offsetX;
                int y = getBounds().centerY() - (foregroundHeight / 2) + insetY + offsetY;
                foreground.setBounds(x, y, x + foregroundWidth, y + foregroundHeight);
            } else {
                // Intrinsic-size mode centers the foreground at its own size and applies the
                // insets, but not offsetX or offsetY.
                int x = getBounds().centerX() - (foreground.getIntrinsicWidth() / 2) + insetX;
                int y = getBounds().centerY() - (foreground.getIntrinsicHeight() / 2) + insetY;
                foreground.setBounds(x, y, x + foreground.getIntrinsicWidth(), y + foreground.getIntrinsicHeight());
            }

            foreground.draw(canvas);
        }
    }

    @Override
    public int getOpacity() {
        return foreground.getOpacity();
    }

    @Override
    public void setAlpha(int alpha) {
        foreground.setAlpha(alpha);
        background.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        foreground.setColorFilter(cf);
    }

    @Override
    public int getMinimumWidth() {
        return overrideWidth == 0 ? background.getMinimumWidth() : overrideWidth;
    }

    @Override
    public int getMinimumHeight() {
        return overrideHeight == 0 ? background.getMinimumHeight() : overrideHeight;
    }

    @Override
    public int getIntrinsicWidth() {
        return overrideWidth == 0 ? background.getIntrinsicWidth() : overrideWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return overrideHeight == 0 ? background.getIntrinsicHeight() : overrideHeight;
    }

    @Override
    public boolean isStateful() {
        return foreground.isStateful();
    }

    @Override
    public boolean setState(int[] stateSet) {
        foreground.setState(stateSet);
        // Always reports a change after forwarding the state, whatever the foreground returns.
        return true;
    }

    @Override
    public int[] getState() {
        return foreground.getState();
    }

    @Override
    public boolean onStateChange(int[] state) {
        return true;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }

    @Override
    public void jumpToCurrentState() {
        foreground.jumpToCurrentState();
    }

    @Override
    public ConstantState getConstantState() {
        return foreground.getConstantState();
    }
}
