package app.curl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Horizontal slide turn: both pages move together with the finger, the next one following the
 * current from the right, the previous one leading it from the left.
 */
public class SlideAnimation extends CoverAnimation {

    public SlideAnimation(Bitmap curBitmap, Bitmap nextBitmap, int screenWidth, int screenHeight, View touchView) {
        super(curBitmap, nextBitmap, screenWidth, screenHeight, touchView);
    }

    @Override
    public void drawPage(Canvas canvas) {
        int offset = offset();
        drawShifted(canvas, curBitmap, offset);
        drawShifted(canvas, nextBitmap, getDirection().equals(Direction.next) ? offset + size() : offset - size());
    }
}
