/*
 * Base for a transition between a start view and an end view, played out on an animation view. The
 * calls come in this order: setViews, then createState or createAnimator, then finish.
 * createAnimator drives the state from a ValueAnimator running from 0 to 1 and does not call
 * finish itself.
 */
package app.anim.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

import app.anim.state.AnimState;

abstract public class Transition implements Cloneable {
    public View startView;
    public View endView;
    public View animationView;

    public Transition(){}

    public void setViews(View startView, View endView, View animationView) {
        // Only animationView is checked. The start and end views are stored without a check.
        if(animationView == null)
            throw new IllegalArgumentException("animationView cant be null");
        this.startView = startView;
        this.endView = endView;
        this.animationView = animationView;
    }

    public abstract void finish(boolean isEnter);

    public abstract AnimState createState(boolean isEnter);


    public Animator createAnimator(boolean isEnter) {
        final AnimState state = createState(isEnter);
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                state.setProgress((float) animation.getAnimatedValue());
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Android also calls onAnimationEnd after a cancel, so the state still reaches its
                // final values.
                state.setProgress(1.0f);
            }
        });
        return animator;
    }


    @Override
    public Transition clone() {
        try {
            // This is a shallow copy. The three views are set to null, so setViews must run on the
            // copy before it is used. Subclass fields such as rectangles and matrices still point
            // to the same objects as the original.
            Transition transition = (Transition) super.clone();
            transition.startView = null;
            transition.endView =null;
            transition.animationView = null;
            return transition;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
