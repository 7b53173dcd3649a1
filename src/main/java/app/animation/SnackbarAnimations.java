/*
 * Static helpers that start a one-shot animation on a view and attach the caller's listener to it.
 * Three helpers load an animation resource and two build a vertical TranslateAnimation in code.
 * Each helper then sets the shared interpolator and its own duration, so the timing is decided
 * here rather than by any XML. Because View.startAnimation is used, each call replaces whatever
 * animation the view was already running.
 */
package app.animation;

import android.content.Context;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import app.res.anim.AnimResources;

public class SnackbarAnimations {

    /**
     * Assigned once in the static block and reused by every helper, so all of these animations
     * share the same easing curve.
     */
    public final static Interpolator interpolator;

    static {

        // Only the shared interpolator is kept; the others are built and discarded.
        LinearInterpolator linear = new LinearInterpolator();

        interpolator = new FastOutSlowInInterpolator();

        FastOutLinearInInterpolator accelerate = new FastOutLinearInInterpolator();

        LinearOutSlowInInterpolator d = new LinearOutSlowInInterpolator();

        DecelerateInterpolator decelerate = new DecelerateInterpolator();

    }

    public static void snackbarIn(View view, Animation.AnimationListener listener) {

        final Context context = view.getContext();

        // Duration in milliseconds, applied after loading, so any duration declared in the
        // resource is overridden and editing the XML will not change the timing.
        int unit = 250;

        Animation ani = AnimationUtils.loadAnimation(
                context,
                AnimResources.design_snackbar_in
        );

        // Replaces any interpolator the resource declares.
        ani.setInterpolator(interpolator);
        ani.setDuration(unit);
        ani.setAnimationListener(listener);
        view.startAnimation(ani);

    }

    public static void slideUpIn(View view, Animation.AnimationListener listener) {

        int unit = 300;

        // X stays at an absolute offset of 0. Y runs from 1 to 0 in units of the view's own
        // height, so a view 120 px tall starts 120 px below its laid-out place and slides up into
        // it.
        TranslateAnimation ani = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0);
        ani.setInterpolator(interpolator);
        ani.setDuration(unit);
        ani.setAnimationListener(listener);
        view.startAnimation(ani);

    }

    public static void slideInTop(View view, Animation.AnimationListener listener) {

        final Context context = view.getContext();

        int unit = 250;

        Animation ani = AnimationUtils.loadAnimation(
                context,
                AnimResources.top_in
        );

        ani.setInterpolator(interpolator);
        ani.setDuration(unit);
        ani.setAnimationListener(listener);
        view.startAnimation(ani);

    }

    public static void snackbarOut(View view, Animation.AnimationListener listener) {

        final Context context = view.getContext();

        int unit = 250;

        Animation ani = AnimationUtils.loadAnimation(
                context,
                AnimResources.design_snackbar_out
        );

        ani.setInterpolator(interpolator);
        ani.setDuration(unit);
        ani.setAnimationListener(listener);
        view.startAnimation(ani);

    }

    public static void slideDownOut(View view, Animation.AnimationListener listener) {

        // Slightly longer than the resource-backed helpers, which use 250 ms.
        int unit = 300;

        // This is the reverse of slideUpIn and ends one full height below the view's place.
        // Fill-after is not set, so when the animation finishes the view is drawn at its laid-out
        // position again.
        TranslateAnimation ani = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        ani.setInterpolator(interpolator);
        ani.setDuration(unit);
        ani.setAnimationListener(listener);
        view.startAnimation(ani);

    }

    public static void slideOutTop(View view, Animation.AnimationListener listener) {

        final Context context = view.getContext();

        // The top-edge pair uses the same 250 ms as the snackbar pair.
        int unit = 250;

        Animation ani = AnimationUtils.loadAnimation(
                context,
                AnimResources.top_out
        );

        ani.setInterpolator(interpolator);
        ani.setDuration(unit);
        ani.setAnimationListener(listener);
        view.startAnimation(ani);

    }

}
