/*
 * Runs several transitions as one, on the same three views. setViews, finish and createState pass
 * each call to every child in insertion order. createAnimator instead gives each child its own
 * animator and combines them with AnimUtils.playTogether.
 */
package app.anim.transition;

import android.animation.Animator;
import android.view.View;

import app.AnimUtils;
import app.anim.state.AnimState;
import app.anim.state.GroupState;

import java.util.ArrayList;
import java.util.List;

public class TransitionSet2 extends Transition {

    public ArrayList<Transition> transitions = new ArrayList<>();

    public TransitionSet2 addTransition(Transition transition) {
        this.transitions.add(transition);
        return this;
    }

    @Override
    public void setViews(View startView, View endView, View animationView) {
        super.setViews(startView, endView, animationView);
        for (Transition transition : transitions) {
            transition.setViews(startView, endView, animationView);
        }
    }

    @Override
    public void finish(boolean isEnter) {
        for (Transition transition : transitions) {
            transition.finish(isEnter);
        }

    }

    @Override
    public AnimState createState(boolean isEnter) {
        // GroupState forwards progress through onProgress, so a child state's duration is not
        // applied on this path. It is applied in the per-child animators that createAnimator
        // builds.
        GroupState groupState = new GroupState();
        for (Transition transition : transitions) {
            groupState.addState(transition.createState(isEnter));
        }
        return groupState;
    }

    @Override
    public Animator createAnimator(boolean isEnter) {
        List<Animator> animators = new ArrayList<>();
        for (Transition transition : transitions) {
            animators.add(transition.createAnimator(isEnter));
        }
        return AnimUtils.playTogether(animators);
    }

    @Override
    public TransitionSet2 clone() {
        // A copy gets its own list and children, so its views never reach the original's.
        TransitionSet2 set = (TransitionSet2) super.clone();
        set.transitions = new ArrayList<>();
        for (Transition transition : transitions) {
            // Each child is copied through its own clone, so subclass overrides of clone take
            // effect.
            set.transitions.add(transition.clone());
        }
        return set;
    }

}
