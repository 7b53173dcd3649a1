package app.netcache.asset;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and density helpers.
 */
public class ScreenUtils {

    public static DisplayMetrics metrics;

    /**
     * Takes the display metrics of the context, to be read by the other helpers.
     */
    public static void updateMetrics(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }
}
