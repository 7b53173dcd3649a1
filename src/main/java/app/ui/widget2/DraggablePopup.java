/*
 * Shows a view in a floating, non-focusable PopupWindow placed from the top-left corner and lets
 * the user drag it by hand. show() replaces any window already open and places the new one at
 * offsetX/offsetY, which start at 0 and the status bar height. The inner touch listener adds each
 * raw-coordinate drag delta to those same fields and moves the window with update(), so a later
 * show() reopens it where it was last dropped.
 */
package app.ui.widget2;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import app.netcache.asset.ScreenUtils;

public class DraggablePopup {
    public PopupWindow popupWindow;
    /**
     * Shared with DragTouchListener and kept across show() calls, so the last drag position
     * survives a dismiss.
     */
    public int offsetX;
    public int offsetY;

    public DraggablePopup(Context context) {
        Activity activity = (Activity)context;
        offsetX = 0;
        // Starts the popup just below the status bar.
        offsetY = ScreenUtils.getStatusBarHeight(context);
        ScreenUtils.dp2px(20.0F);
    }

    public void show(View popupView, View anchorView) {
        // Closes any earlier window first so at most one popup from this object is on screen.
        dismiss();
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setTouchable(true);
        // The interceptor sees every touch on the popup before the content view does, which is how
        // dragging works without the content's cooperation.
        popupWindow.setTouchInterceptor(new DragTouchListener());
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x0));

        // With TOP|LEFT gravity the offsets are absolute pixel positions from the window's
        // top-left corner.
        popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.LEFT, offsetX, offsetY);
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Uses raw screen coordinates because the popup itself moves during a drag, so view-relative
     * coordinates would shift under the finger.
     */
    public class DragTouchListener implements View.OnTouchListener {
        public int lastRawX;
        public int lastRawY;
        public int downRawX;
        public int downRawY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastRawX = (int) event.getRawX();
                    lastRawY = (int) event.getRawY();
                    downRawX = (int) event.getRawX();
                    downRawY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int moveX = (int) event.getRawX();
                    int moveY = (int) event.getRawY();
                    // Delta since the previous event, e.g. last raw X 100, now 112 gives dx 12 and
                    // offsetX grows by 12.
                    int dx = moveX - lastRawX;
                    int dy = moveY - lastRawY;
                    lastRawX = moveX;
                    lastRawY = moveY;
                    offsetX += dx;
                    offsetY += dy;
                    // Width and height of -1 keep the window's current size.
                    popupWindow.update(offsetX, offsetY, -1, -1);
                    break;
                case MotionEvent.ACTION_UP:
                    int upX = (int) event.getRawX();
                    int upY = (int) event.getRawY();
                    break;
            }
            // Returning false lets the event continue to the content view, so taps inside the
            // popup still work.
            return false;
        }
    }
}
