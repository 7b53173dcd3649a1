/*
 * Shows a styled Snackbar: a rounded, colored bar with white text and 10dp margins plus extra
 * bottom spacing, centered at the bottom when its width wraps its content. The convenience methods
 * attach either to an Activity's content view or to a given FrameLayout. They all pass through
 * showSnackbarDefaultDuration into showSnackbar with 3000 ms as the length. Nothing is shown when
 * no view is found, and any exception during setup or show is swallowed.
 */
package app.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.netcache.asset.ScreenUtils;
import android.support.design.R;

public class SnackbarUtils {

    /**
     * Static and mutable, so setting it changes the color of every snackbar shown afterwards.
     */
    public static int backgroundColor = 0xFF03A9F4;

    public static void show(Context context, String text) {
        showDefault(context, text);
    }

    public static void showWithAction(Context context, String text, String actionText, int bottomSpacing, View.OnClickListener actionListener) {
        showSnackbarDefaultDuration(findContentView(context), text, actionText, FrameLayout.LayoutParams.WRAP_CONTENT, bottomSpacing, actionListener);
    }

    public static void showInFrame(FrameLayout parent, String text) {
        showSnackbarDefaultDuration(parent, text, null, FrameLayout.LayoutParams.WRAP_CONTENT, 20, null);
    }

    public static void showInFrameWithAction(FrameLayout parent, String text, String actionText, int bottomSpacing, View.OnClickListener actionListener) {
        showSnackbarDefaultDuration(parent, text, actionText, FrameLayout.LayoutParams.WRAP_CONTENT, bottomSpacing, actionListener);
    }

    public static void showDefault(Context context, String text) {
        showSnackbarDefaultDuration(findContentView(context), text, null, FrameLayout.LayoutParams.WRAP_CONTENT, 20, null);
    }

    public static void showSnackbarDefaultDuration(View view, String text, String actionText, int width, int bottomSpacing, View.OnClickListener actionListener) {
        // The 3000 ms length takes effect only when an action is attached; see showSnackbar.
        showSnackbar(view, text, actionText, width, bottomSpacing, 3000, actionListener);
    }

    public static void showSnackbar(View view, final String text, String actionText, final int width, final int bottomSpacing, int length, View.OnClickListener actionListener) {
        if (view == null) return;
        try {
            // Created with LENGTH_SHORT; the length argument replaces it only in the action branch
            // below, so plain messages keep the short duration.
            Snackbar snackbar = Snackbar.make(view, text, Snackbar.LENGTH_SHORT);
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(backgroundColor);
            final float radius = ScreenUtils.dp2px(25);
            snackbarView.setClipToOutline(true);
            snackbarView.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // Clipping to this outline rounds the corners with a 25dp radius, on whatever
                    // size the bar has after layout.
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                }
            });

            ViewGroup.LayoutParams params = snackbarView.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                // bottomSpacing is added to the converted 10dp margin as is, without dp2px, so
                // showDefault's 20 adds 20 pixels.
                int margin = ScreenUtils.dp2px(10);
                ((ViewGroup.MarginLayoutParams) params).width = width;
                ((ViewGroup.MarginLayoutParams) params).leftMargin = margin;
                ((ViewGroup.MarginLayoutParams) params).topMargin = margin;
                ((ViewGroup.MarginLayoutParams) params).rightMargin = margin;
                ((ViewGroup.MarginLayoutParams) params).bottomMargin = margin + bottomSpacing;
            } else {
                // When the bar's params carry no margins, plain MarginLayoutParams are built with
                // the requested width and a wrap-content height. These are neither Frame nor
                // Coordinator params, so the gravity step below skips them.
                params = new ViewGroup.MarginLayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                int margin = ScreenUtils.dp2px(10);
                ((ViewGroup.MarginLayoutParams) params).leftMargin = margin;
                ((ViewGroup.MarginLayoutParams) params).topMargin = margin;
                ((ViewGroup.MarginLayoutParams) params).rightMargin = margin;
                ((ViewGroup.MarginLayoutParams) params).bottomMargin = margin + bottomSpacing;
            }
            // Gravity is set only for a wrap-content width, and only when the params type has a
            // gravity field.
            if (width == FrameLayout.LayoutParams.WRAP_CONTENT) {
                if (params instanceof FrameLayout.LayoutParams) {
                    ((FrameLayout.LayoutParams) params).gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                } else if (params instanceof CoordinatorLayout.LayoutParams) {
                    ((CoordinatorLayout.LayoutParams) params).gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                }
            }

            snackbarView.setLayoutParams(params);
            // R here is the design support library's resource class, which defines the snackbar
            // text id.
            TextView textView = ((TextView) snackbarView.findViewById(R.id.snackbar_text));
            if (textView != null) {
                textView.setTextColor(Color.WHITE);
            }
            // Both action text and listener are needed; if either is missing, the snackbar has no
            // action and keeps the short duration.
            if (actionText != null && actionListener != null) {
                snackbar.setDuration(length);
                snackbar.setAction(actionText, actionListener);
                snackbar.setActionTextColor(Color.WHITE);
            }
            snackbar.show();
        } catch (Exception ignored) {
        }
    }

    public static View findContentView(Context context) {
        if (context instanceof Activity) {
            View v = null;
            try {
                // Returns null when the context is not an Activity or the lookup throws, and then
                // showSnackbar returns without showing anything.
                v = ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
            } catch (Exception ignored) {
            }
            return v;
        }
        return null;
    }

    public static void showSnackbarCompat(View view, final String text, String actionText, final int width, final int bottomSpacing, int length, View.OnClickListener actionListener) {
        // Behaves exactly like showSnackbar.
        showSnackbar(view, text, actionText, width, bottomSpacing, length, actionListener);
    }
}
