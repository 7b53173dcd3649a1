package app.ui.widget2;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * A thin horizontal bar with the loading progress of a web page, 0 to 100.
 */
public class WebProgressBar extends ProgressBar {

    public WebProgressBar(Context context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }

    public void setWebProgress(int progress) {
        setProgress(progress);
    }
}
