/*
 * Keeps at most one custom view on screen. show first clears any previous view, then adds the new
 * one at full size to the window's decor view and stores it with its callback. hide removes the
 * view and notifies the callback, so each stored callback is told at most once.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

/**
 * Shows a page's custom view (a video in full screen) over the activity's window, and takes it
 * away again.
 */
public class CustomViewHelper {
    public final Context context;
    public View view;
    public WebChromeClient.CustomViewCallback callback;

    public CustomViewHelper(Context context) {
        this.context = context;
    }

    public void show(View view, WebChromeClient.CustomViewCallback callback) {
        // Hiding first tells the previous callback that its view is gone before the new view takes
        // its place.
        hide();
        if (!(context instanceof Activity)) {
            // Without an Activity there is no window to show the view in, so the page is told at
            // once that its view was hidden.
            callback.onCustomViewHidden();
            return;
        }
        ViewGroup decor = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        decor.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        this.view = view;
        this.callback = callback;
    }

    public void hide() {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (callback != null) {
            callback.onCustomViewHidden();
        }
        // Clearing both fields makes a second hide a no-op.
        view = null;
        callback = null;
    }
}
