package app.curl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Horizontal cover turn: the upper page follows the finger sideways over the lower one, with a
 * shadow at its edge. Turning to the next page moves the current page off to the left; turning
 * back brings the previous page (nextBitmap) in from the left.
 */
public class CoverAnimation extends PageAnimation {
    public GradientDrawable shadowDrawable;

    public CoverAnimation(Bitmap curBitmap, Bitmap nextBitmap, int screenWidth, int screenHeight, View touchView) {
        super(curBitmap, nextBitmap, screenWidth, screenHeight, touchView);
        shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0x66000000, 0x00000000});
    }

    /** How far the moving page is from its rest place, within one page width. */
    public int offset() {
        int offset = (int) (dragPoint.x - touchX);
        if (getDirection().equals(Direction.next)) {
            return Math.max(-viewWidth, Math.min(0, offset));
        }
        return Math.max(0, Math.min(viewWidth, offset));
    }

    @Override
    public void drawPage(Canvas canvas) {
        int offset = offset();
        int edge;
        if (getDirection().equals(Direction.next)) {
            canvas.drawBitmap(nextBitmap, 0, 0, null);
            canvas.drawBitmap(curBitmap, offset, 0, null);
            edge = offset + viewWidth;
        } else {
            canvas.drawBitmap(curBitmap, 0, 0, null);
            canvas.drawBitmap(nextBitmap, offset - viewWidth, 0, null);
            edge = offset;
        }
        shadowDrawable.setBounds(edge, 0, edge + 20, viewHeight);
        shadowDrawable.draw(canvas);
    }

    @Override
    public void drawStatic(Canvas canvas) {
        canvas.drawBitmap(isTurning() ? nextBitmap : curBitmap, 0, 0, null);
    }

    /**
     * A turn that goes through (isTurning false) runs the page to the far side; one that falls
     * back returns it to rest.
     */
    @Override
    public void startAnimation() {
        int offset = offset();
        int dx;
        if (isTurning()) {
            dx = -offset;
        } else if (getDirection().equals(Direction.next)) {
            dx = -viewWidth - offset;
        } else {
            dx = viewWidth - offset;
        }
        int duration = Math.abs(dx) * 400 / viewWidth;
        scroller.startScroll((int) dragPoint.x, (int) dragPoint.y, dx, 0, duration);
    }
}
