package app.curl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Vertical turn: the current page is lifted up off the next one (or the previous page comes down
 * over the current one), following the finger, with a shadow along its lower edge. The page is
 * moved whole; no fold is drawn.
 */
public class VerticalCurlAnimation extends PageAnimation {
    public GradientDrawable shadowDrawable;

    public VerticalCurlAnimation(Bitmap curBitmap, Bitmap nextBitmap, int screenWidth, int screenHeight, View touchView) {
        super(curBitmap, nextBitmap, screenWidth, screenHeight, touchView);
        shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x66000000, 0x00000000});
    }

    /** How far the moving page is from its rest place, within one page height. */
    public int offset() {
        int offset = (int) (dragPoint.y - touchY);
        if (getDirection().equals(Direction.next)) {
            return Math.max(-viewHeight, Math.min(0, offset));
        }
        return Math.max(0, Math.min(viewHeight, offset));
    }

    @Override
    public void drawPage(Canvas canvas) {
        int offset = offset();
        int edge;
        if (getDirection().equals(Direction.next)) {
            canvas.drawBitmap(nextBitmap, 0, 0, null);
            canvas.drawBitmap(curBitmap, 0, offset, null);
            edge = offset + viewHeight;
        } else {
            canvas.drawBitmap(curBitmap, 0, 0, null);
            canvas.drawBitmap(nextBitmap, 0, offset - viewHeight, null);
            edge = offset;
        }
        shadowDrawable.setBounds(0, edge, viewWidth, edge + 20);
        shadowDrawable.draw(canvas);
    }

    @Override
    public void drawStatic(Canvas canvas) {
        canvas.drawBitmap(isTurning() ? nextBitmap : curBitmap, 0, 0, null);
    }

    @Override
    public void startAnimation() {
        int offset = offset();
        int dy;
        if (isTurning()) {
            dy = -offset;
        } else if (getDirection().equals(Direction.next)) {
            dy = -viewHeight - offset;
        } else {
            dy = viewHeight - offset;
        }
        int duration = Math.abs(dy) * 400 / viewHeight;
        scroller.startScroll((int) dragPoint.x, (int) dragPoint.y, 0, dy, duration);
    }
}
