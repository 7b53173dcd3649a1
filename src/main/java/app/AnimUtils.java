/*
 * Wraps a list of animators in one AnimatorSet that starts them all at the same moment, so callers
 * can start, cancel or listen to the group as a single Animator.
 */
package app;

import android.animation.Animator;
import android.animation.AnimatorSet;

import java.util.List;

/**
 * Animator helpers.
 */
public class AnimUtils {

    public static Animator playTogether(List<Animator> animators) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        return set;
    }
}
