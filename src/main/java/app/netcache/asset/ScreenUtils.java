/*
 * Converts units and reports screen sizes from DisplayMetrics. The helpers without a context read
 * the metrics cached by updateMetrics and fall back to the system metrics until it has run. The
 * overloads that take a context read that context's metrics on every call.
 */
package app.netcache.asset;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size and density helpers.
 */
public class ScreenUtils {

    /**
     * Null until updateMetrics runs.
     */
    public static DisplayMetrics metrics;

    /**
     * Takes the display metrics of the context, to be read by the other helpers.
     */
    public static void updateMetrics(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    public static DisplayMetrics getMetrics() {
        return metrics != null ? metrics : Resources.getSystem().getDisplayMetrics();
    }

    public static float getDensity() {
        return getMetrics().density;
    }

    public static int getDensityDpi() {
        return getMetrics().densityDpi;
    }

    public static int dp2px(float dp) {
        // Adding 0.5 and then truncating rounds positive values to the nearest pixel: 10dp at
        // density 2.625 is 26.25 + 0.5, which gives 26.
        return (int) (dp * getDensity() + 0.5f);
    }

    public static int px2dp(float px) {
        return (int) (px / getDensity() + 0.5f);
    }

    public static int sp2px(float sp) {
        // scaledDensity also includes the user's font scale, so sp values follow the text size
        // setting.
        return (int) (sp * getMetrics().scaledDensity + 0.5f);
    }

    public static int getScreenWidth() {
        return getMetrics().widthPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getMetrics().heightPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // 0 when the platform has no status_bar_height dimension.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * The diagonal of the screen in inches.
     */
    public static double getScreenInches(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // xdpi and ydpi are physical pixels per inch. 1080×1920 at 420 dpi gives 2.57 and 4.57
        // inches, and a diagonal of about 5.24.
        double w = dm.widthPixels / dm.xdpi;
        double h = dm.heightPixels / dm.ydpi;
        return Math.sqrt(w * w + h * h);
    }
}
