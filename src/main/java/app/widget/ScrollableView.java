package app.widget;

import android.content.Context;

import d.l.a.b.d.a_2;

public class ScrollableView extends a_2 {


    public ScrollableView(Context context) {
        super(context);
    }

    /**
     * Delegates to canScrollVertically on y0's view: negative direction checks upward, positive
     * checks downward.
     */
    public boolean d(int direction) {
        return y0.getView().canScrollVertically(direction);
    }
}
