/*
 * Helpers for window chrome measurements and view margins. The action bar height comes from a live
 * ActionBar when one reports a non-zero height. Otherwise it comes from the theme's actionBarSize
 * attribute, falling back to 0. The status bar height is read once from the platform dimension
 * resource and kept in a static field for later calls.
 */
package app.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

public class ActionBarUtils {
    /**
     * -1 marks a height not yet read; any other value is returned without touching resources.
     */
    public static int statusBarHeight = -1;

    public static int getActionBarHeight(Context context) {
        int actionBarHeight = 0;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (null != activity.getActionBar()) {
                Log.d("isActivity", "==Activity");
                // Before the action bar has been laid out this height can be 0, which falls
                // through to the theme lookup.
                actionBarHeight = activity.getActionBar().getHeight();
            }
        }
        if (actionBarHeight != 0) {
            return actionBarHeight;
        }
        final TypedValue tv = new TypedValue();
        // The nested check repeats the same lookup, so the support attribute's value is used
        // whenever it resolves at all.
        if (context.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.actionBarSize, tv, true)) {
            if (context.getTheme().resolveAttribute(
                    android.support.v7.appcompat.R.attr.actionBarSize, tv, true)) {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(
                        tv.data, context.getResources().getDisplayMetrics());
            }
        } else {
            // Reached only when the theme lacks the support actionBarSize; tries the platform attribute
            // instead.
            if (Build.VERSION.SDK_INT >= 11) {
                // 11 is Build.VERSION_CODES.HONEYCOMB
                if (context.getTheme().resolveAttribute(
                        android.R.attr.actionBarSize, tv, true))
                    actionBarHeight = TypedValue.complexToDimensionPixelSize(
                            tv.data, context.getResources().getDisplayMetrics());
            } else {
                // Retries the support attribute that just failed to resolve; if it fails again,
                // the height stays 0.
                if (context.getTheme().resolveAttribute(
                        android.support.v7.appcompat.R.attr.actionBarSize, tv, true))
                    actionBarHeight = TypedValue.complexToDimensionPixelSize(
                            tv.data, context.getResources().getDisplayMetrics());
            }
        }
        Log.d("actionBarHeight", "====" + actionBarHeight);
        return actionBarHeight;
    }

    public static void setMargins(View v, int left, int top, int right, int bottom) {
        // With any other type of layout params this does nothing, and no layout is requested.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            v.requestLayout();
        }
    }


    public static int getStatusBarHeight(Context context) {
        int result = ActionBarUtils.statusBarHeight;
        if (result != -1) {
            return result;
        } else {
            try {
                int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
                // When the resource is absent or the lookup throws, -1 is returned and nothing is
                // cached, so the next call tries again.
                if (resourceId > 0) {
                    result = context.getResources().getDimensionPixelSize(resourceId);
                    ActionBarUtils.statusBarHeight = result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
