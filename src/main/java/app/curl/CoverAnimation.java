package app.curl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Cover turn: the upper page follows the finger over the lower one, with a shadow at its edge,
 * sideways (or up and down in a vertical turn). Turning to the next page moves the current page
 * off to the left (or top); turning back brings the previous page (nextBitmap) in from there.
 */
public class CoverAnimation extends PageAnimation {
    public GradientDrawable shadowDrawable;
    public final boolean vertical;

    public CoverAnimation(Bitmap curBitmap, Bitmap nextBitmap, int screenWidth, int screenHeight, View touchView) {
        this(curBitmap, nextBitmap, screenWidth, screenHeight, touchView, false);
    }

    public CoverAnimation(Bitmap curBitmap, Bitmap nextBitmap, int screenWidth, int screenHeight, View touchView, boolean vertical) {
        super(curBitmap, nextBitmap, screenWidth, screenHeight, touchView);
        this.vertical = vertical;
        shadowDrawable = new GradientDrawable(vertical ? GradientDrawable.Orientation.TOP_BOTTOM : GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{0x66000000, 0x00000000});
    }

    /** The page size along the turn. */
    public int size() {
        return vertical ? viewHeight : viewWidth;
    }

    /** How far the moving page is from its rest place, within one page. */
    public int offset() {
        int offset = (int) (vertical ? dragPoint.y - touchY : dragPoint.x - touchX);
        if (getDirection().equals(Direction.next)) {
            return Math.max(-size(), Math.min(0, offset));
        }
        return Math.max(0, Math.min(size(), offset));
    }

    /** Draws the bitmap shifted by the given distance along the turn. */
    public void drawShifted(Canvas canvas, Bitmap bitmap, int shift) {
        canvas.drawBitmap(bitmap, vertical ? 0 : shift, vertical ? shift : 0, null);
    }

    @Override
    public void drawPage(Canvas canvas) {
        int offset = offset();
        int edge;
        if (getDirection().equals(Direction.next)) {
            canvas.drawBitmap(nextBitmap, 0, 0, null);
            drawShifted(canvas, curBitmap, offset);
            edge = offset + size();
        } else {
            canvas.drawBitmap(curBitmap, 0, 0, null);
            drawShifted(canvas, nextBitmap, offset - size());
            edge = offset;
        }
        if (vertical) {
            shadowDrawable.setBounds(0, edge, viewWidth, edge + 20);
        } else {
            shadowDrawable.setBounds(edge, 0, edge + 20, viewHeight);
        }
        shadowDrawable.draw(canvas);
    }

    @Override
    public void drawStatic(Canvas canvas) {
        canvas.drawBitmap(isCancelled() ? nextBitmap : curBitmap, 0, 0, null);
    }

    /**
     * A turn that goes through (isCancelled false) runs the page to the far side; one that falls
     * back returns it to rest.
     */
    @Override
    public void startAnimation() {
        int offset = offset();
        int d;
        if (isCancelled()) {
            d = -offset;
        } else if (getDirection().equals(Direction.next)) {
            d = -size() - offset;
        } else {
            d = size() - offset;
        }
        int duration = Math.abs(d) * 400 / size();
        scroller.startScroll((int) dragPoint.x, (int) dragPoint.y, vertical ? 0 : d, vertical ? d : 0, duration);
    }
}
