/*
 * Supplies the slide animations used when one scene replaces another, for every pair of scene
 * classes, since both checks return true. The exit animator pushes the outgoing view down from its
 * resting place by its own measured height on an accelerating curve. The enter animator brings the
 * incoming view up from one height below to translation 0 on a decelerating curve. Both run 350
 * ms, clear the moving view's background when they start and set the fixed color 0x7F000000 when
 * they end.
 */
package app.scene;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.bytedance.scene.Scene;
import nav.stack.core.transition.TransitionHandler;
import nav.stack.core.transition.TransitionTarget;

public class SlideTransition extends TransitionHandler {

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean canHandle(Class<? extends Scene> toHost, Class<? extends Scene> fromHost) {
        return true;
    }

    @Override
    public Animator createExitAnimator(TransitionTarget from, TransitionTarget to) {

        // Measured height is read once, here, so a view not yet measured gives 0 and the animator
        // runs without visible movement; a 1920 px tall view travels from 0 to 1920.
        final ValueAnimator anim = ValueAnimator.ofFloat(0, from.view.getMeasuredHeight());

        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The background stays transparent while the view moves; the color is set in
                // onAnimationEnd, which Android's animator also calls after a cancel.
                from.view.setBackgroundColor(Color.TRANSPARENT);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                from.view.setBackgroundColor(0x7F000000);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                from.view.setTranslationY(value);
            }
        });

        // Accelerating here and decelerating on enter, so the outgoing view speeds up as it leaves
        // and the incoming one slows as it lands.
        anim.setInterpolator(new AccelerateInterpolator());

        anim.setDuration(350);

        return anim;
    }

    @Override
    public Animator createEnterAnimator(TransitionTarget from, TransitionTarget to) {
        View view = to.view;
        // Mirrors the exit path: starts one measured height below and ends at translation 0, so
        // the view finishes exactly where layout placed it.
        final ValueAnimator anim = ValueAnimator.ofFloat(view.getMeasuredHeight(), 0);

        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setBackgroundColor(Color.TRANSPARENT);

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setBackgroundColor(0x7F000000);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });


        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                view.setTranslationY(value);
            }
        });

        anim.setInterpolator(new DecelerateInterpolator());

        anim.setDuration(350);

        return anim;

    }
}
