/*
 * Checks that TransitionSet2.clone gives the copy transitions of its own, so handing the copy new
 * views leaves the first transition of set animating the view it was given.
 */
package app.anim.transition;

import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransitionSet2Test {

    @Test
    public void aCopiedSetMovesItsOwnViewsOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        View start = new View(activity), end = new View(activity), other = new View(activity);
        parent.addView(start);
        parent.addView(end);
        parent.addView(other);
        TransitionSet2 set = new TransitionSet2().addTransition(new BoundsTransition());
        set.setViews(start, end, start);
        // The clone gets a different trio of views; had it shared transition objects with set, the
        // assertion below would see a view other than start.
        set.clone().setViews(end, start, other);
        assertSame(start, set.transitions.get(0).animationView);
    }
}
