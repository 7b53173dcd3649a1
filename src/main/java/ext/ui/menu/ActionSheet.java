/*
 * Collects menu items, then builds an ActionMenu from them and shows it in a focusable
 * PopupWindow, either below an anchor or at an offset from it. The popup is created on the first
 * build and reused after that. Every build or show lays the rows out again from the current items,
 * so items added after one show appear on the next. A tapped row closes the popup, then reports
 * its position and item to the listener. dismissListener hears each close, whether by a tap, an
 * outside touch or dismiss().
 */
package ext.ui.menu;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup menu anchored at a view: a list of items, one of which the user picks.
 */
public class ActionSheet {
    public final Context context;
    /**
     * width and height go to the PopupWindow as given; the short constructor passes -2 for both,
     * Android's WRAP_CONTENT value.
     */
    public final int width;
    public final int height;
    /**
     * 1 is the list form, the one form that this menu draws.
     */
    public int mode;
    /**
     * Taps look items up here by row index, so a tap reads this list as it is at tap time, not as
     * it was when the rows were built.
     */
    public final List<ActionSheetItem> items = new ArrayList<ActionSheetItem>();
    public ActionMenu menu;
    public PopupWindow popup;
    public ActionMenu.ActionMenuListener listener;
    public PopupWindow.OnDismissListener dismissListener;

    public ActionSheet(Context context) {
        this(context, -2, -2, 1);
    }

    public ActionSheet(Context context, int width, int height, int mode) {
        this.context = context;
        this.width = width;
        this.height = height;
        this.mode = mode;
        this.menu = new ActionMenu(context);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setItems(CharSequence[] titles) {
        // setItems replaces the whole list, while the addItem calls append to it.
        items.clear();
        for (CharSequence title : titles) {
            // String.valueOf turns a null title into the text "null".
            items.add(new ActionSheetItem(String.valueOf(title), null));
        }
    }

    public void addItem(String title, String url) {
        items.add(new ActionSheetItem(title, url));
    }

    public void addItem(ActionSheetItem item) {
        items.add(item);
    }

    public List<ActionSheetItem> getItems() {
        return items;
    }

    public ActionMenu getMenu() {
        return menu;
    }

    public void setListener(ActionMenu.ActionMenuListener listener) {
        this.listener = listener;
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * Lays out the rows of the current items; show() does it too.
     */
    public void build() {
        menu.setItems(items, new View.OnClickListener() {
            @Override
            public void onClick(View row) {
                // The tag is the row's index, set by ActionMenu.setItems.
                int position = (Integer) row.getTag();
                // The popup closes before the item listener runs, so dismissListener hears the
                // close first.
                dismiss();
                if (listener != null) {
                    listener.onItemClick(position, items.get(position));
                }
            }
        });
        if (popup == null) {
            ScrollView scroll = new ScrollView(context);
            scroll.addView(menu);
            // The last argument makes the popup focusable, so it takes input such as the back key
            // while shown.
            popup = new PopupWindow(scroll, width, height, true);
            // The background is fully transparent, so only the menu's own colour shows.
            popup.setBackgroundDrawable(new ColorDrawable(0));
            popup.setOutsideTouchable(true);
            // The wrapper reads dismissListener when the popup closes, so setOnDismissListener
            // still takes effect after the popup exists.
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (dismissListener != null) {
                        dismissListener.onDismiss();
                    }
                }
            });
        }
    }

    /**
     * Shows the menu below the anchor.
     */
    public void show(View anchor) {
        build();
        popup.showAsDropDown(anchor);
    }

    /**
     * Shows the menu at a point given relative to the anchor's top left corner.
     */
    public void show(View anchor, Point at) {
        build();
        int[] origin = new int[2];
        anchor.getLocationOnScreen(origin);
        // The offset is added to the anchor's screen position: an anchor at (100, 300) with at =
        // (10, 20) puts the popup's top-left corner at (110, 320).
        popup.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, origin[0] + at.x, origin[1] + at.y);
    }

    public void dismiss() {
        // popup is null before the first build, and a closed popup is left alone, so dismiss can
        // be called at any time.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }
}
