/*
 * Checks that ControlBarView, after small-window mode is turned on and off, restores the layout
 * last passed to applyLayout rather than the first one.
 */
package app.video.player;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControlBarViewTest {

    @Test
    public void leavingTheSmallWindowReturnsToTheLatestLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ControlBarView bar = new ControlBarView(activity);
        // The layout is applied as false and then as true, and the button must end visible, which
        // only the second, latest call allows.
        bar.applyLayout(false);
        bar.applyLayout(true);
        bar.setSmallWindowMode(true);
        bar.setSmallWindowMode(false);
        // Only the fullscreen layout shows the fullscreen button.
        assertEquals(View.VISIBLE, bar.viewfinderButton.getVisibility());
    }
}
