package app.ui.widget;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class Interpolators {
    public static final Interpolator SMOOTH_INTERPOLATOR;

    // only one of the created interpolators is kept
    static {
        new LinearInterpolator();
        // The other constructors still run once, when the class loads.
        SMOOTH_INTERPOLATOR = new a.b.g.k.g0.b_2();
        new a.b.g.k.g0.a_2();
        new a.b.g.k.g0.c_2();
        new DecelerateInterpolator();
    }
}
