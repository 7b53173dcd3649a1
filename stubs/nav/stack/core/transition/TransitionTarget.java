package nav.stack.core.transition;

import android.view.View;

/**
 * Stand-in of the scene library's animation info (not served here): the view of a scene that an
 * animation moves.
 */
public class TransitionTarget {
    public final View view;

    public TransitionTarget(View view) {
        this.view = view;
    }
}
