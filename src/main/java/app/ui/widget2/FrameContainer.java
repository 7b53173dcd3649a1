/*
 * A FrameLayout subclass that adds only a context constructor.
 */
package app.ui.widget2;

import android.content.Context;
import android.widget.FrameLayout;

public class FrameContainer extends FrameLayout {

    public FrameContainer(Context context) {
        super(context);
    }
}
