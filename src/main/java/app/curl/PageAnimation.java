package app.curl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.View;
import android.widget.Scroller;

/**
 * Base of the page-turn animations. A drag starts at the touch point (touchX, touchY) and moves
 * dragPoint; the subclass draws the current and next page bitmaps from them, and once released
 * runs the scroller to finish the turn or, when cancelled, to fall back.
 */
public abstract class PageAnimation {

    public enum Direction {
        none, next, prev
    }

    public Bitmap curBitmap;
    public Bitmap nextBitmap;
    public int viewWidth;
    public int viewHeight;
    public View touchView;
    public float touchX;
    public float touchY;
    public PointF dragPoint = new PointF();
    public Scroller scroller;
    private Direction direction = Direction.none;
    private boolean cancelled;

    public PageAnimation(Bitmap curBitmap, Bitmap nextBitmap, int viewWidth, int viewHeight, View touchView) {
        this.curBitmap = curBitmap;
        this.nextBitmap = nextBitmap;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.touchView = touchView;
    }

    public void startDrag(float x, float y) {
        touchX = x;
        touchY = y;
        dragPoint.set(x, y);
    }

    public void updateDrag(float x, float y) {
        dragPoint.set(x, y);
    }

    public Direction getDirection() {
        return direction;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    /** The flag the view sets on release: false when the turn goes through, true when it falls back. */
    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setScroller(Scroller scroller) {
        this.scroller = scroller;
    }

    public abstract void drawPage(Canvas canvas);

    public abstract void drawStatic(Canvas canvas);

    public abstract void startAnimation();
}
