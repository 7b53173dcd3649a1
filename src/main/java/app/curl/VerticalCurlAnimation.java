package app.curl;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Vertical turn: the current page is lifted up off the next one (or the previous page comes down
 * over the current one), following the finger. The page is moved whole; no fold is drawn.
 */
public class VerticalCurlAnimation extends CoverAnimation {

    public VerticalCurlAnimation(Bitmap curBitmap, Bitmap nextBitmap, int screenWidth, int screenHeight, View touchView) {
        super(curBitmap, nextBitmap, screenWidth, screenHeight, touchView, true);
    }
}
