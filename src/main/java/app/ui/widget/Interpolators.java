/*
 * Creates one shared fast-out-slow-in interpolator when the class is initialized and exposes it as
 * SMOOTH_INTERPOLATOR for animations that want a smooth easing curve.
 */
package app.ui.widget;

import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class Interpolators {
    /**
     * Static and final, so every user shares the same instance.
     */
    public static final Interpolator SMOOTH_INTERPOLATOR;

    // only one of the created interpolators is kept
    static {
        new LinearInterpolator();
        SMOOTH_INTERPOLATOR = new FastOutSlowInInterpolator();
        new FastOutLinearInInterpolator();
        new LinearOutSlowInInterpolator();
        new DecelerateInterpolator();
    }
}
