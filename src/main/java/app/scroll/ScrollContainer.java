/*
 * Lets a view name the inner view that really scrolls; unwrapScrollable follows getScrollTarget.
 */
package app.scroll;

import android.view.View;

import java.util.List;

public interface ScrollContainer {
    View getScrollTarget();

    List<View> getScrollTargets();
}
