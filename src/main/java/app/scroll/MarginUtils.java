/*
 * Zeroes the top and bottom margins of the given layout params, doing nothing for null.
 */
package app.scroll;

import android.view.ViewGroup;

public class MarginUtils {

    public static void resetVerticalMargins(ViewGroup.MarginLayoutParams layoutParams) {
        if (layoutParams != null) {
            layoutParams.topMargin = 0;
            layoutParams.bottomMargin = 0;
        }
    }
}
