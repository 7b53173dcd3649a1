package ext.ui.scroll.effect.helper;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the over-scroll effect library (not served for the support library), written from
 * the app's calls: dragging a list or pager past its first or last position moves the view by a
 * third of the drag, and letting go springs it back.
 */
public class ScrollEffectHelper {

    /** Orientation 0 is vertical, 1 horizontal. */
    public static void setUp(RecyclerView view, int orientation) {
        view.setOnTouchListener(new Bounce(orientation == 1));
    }

    public static void setUp(ViewPager view) {
        view.setOnTouchListener(new Bounce(true));
    }

    private static class Bounce implements View.OnTouchListener {
        private final boolean horizontal;
        private float start = Float.NaN;

        Bounce(boolean horizontal) {
            this.horizontal = horizontal;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float pos = horizontal ? event.getRawX() : event.getRawY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    float delta = Float.isNaN(start) ? 0 : pos - start;
                    int direction = delta > 0 ? -1 : 1;
                    boolean atEdge = horizontal ? !v.canScrollHorizontally(direction) : !v.canScrollVertically(direction);
                    if (Float.isNaN(start) || !atEdge) {
                        start = pos;
                        return false;
                    }
                    if (horizontal) {
                        v.setTranslationX(delta / 3);
                    } else {
                        v.setTranslationY(delta / 3);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    start = Float.NaN;
                    v.animate().translationX(0).translationY(0).setDuration(200).start();
                    return false;
                default:
                    start = pos;
                    return false;
            }
        }
    }
}
