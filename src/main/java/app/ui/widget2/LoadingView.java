package app.ui.widget2;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * An indeterminate spinner shown while content loads.
 */
public class LoadingView extends ProgressBar {

    public LoadingView(Context context) {
        super(context);
        setIndeterminate(true);
    }
}
