/*
 * Rebuilds a vertical column of text rows, white on dark grey, each time setItems is called. Each
 * row is tagged with its index, and all rows share one click listener, which reads the tag to find
 * the item. largeUI is read only while rows are built, so it must be set before setItems to take
 * effect.
 */
package ext.ui.menu;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.netcache.asset.ScreenUtils;

import java.util.List;

/**
 * The rows of the popup menu, one under the other; a tap reports the row to the listener.
 */
public class ActionMenu extends LinearLayout {

    public interface ActionMenuListener {
        /**
         * position counts from 0.
         */
        boolean onItemClick(int position, ActionSheetItem item);
    }

    public boolean largeUI;

    public ActionMenu(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xff333333);
    }

    public void setLargeUI(boolean large) {
        largeUI = large;
    }

    public void setItems(List<ActionSheetItem> items, final View.OnClickListener onRow) {
        // Old rows are dropped first, so a second setItems call replaces the rows rather than
        // adding to them.
        removeAllViews();
        int pad = ScreenUtils.dp2px(16);
        for (int i = 0; i < items.size(); i++) {
            ActionSheetItem item = items.get(i);
            TextView row = new TextView(getContext());
            row.setText(item.title);
            row.setTextColor(0xffffffff);
            // The one-argument setTextSize uses sp: 18 in large mode, 15 otherwise. The minimum
            // row height follows the same switch, 56dp or 44dp.
            row.setTextSize(largeUI ? 18 : 15);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setMinHeight(ScreenUtils.dp2px(largeUI ? 56 : 44));
            row.setPadding(pad, 0, pad, 0);
            // setCompoundDrawablesRelative shows a drawable only within its bounds, so an icon
            // with empty bounds is given its intrinsic size. Bounds already set are kept.
            if (item.icon != null && item.icon.getBounds().isEmpty()) {
                item.icon.setBounds(0, 0, item.icon.getIntrinsicWidth(), item.icon.getIntrinsicHeight());
            }
            row.setCompoundDrawablesRelative(item.icon, null, null, null);
            row.setCompoundDrawablePadding(pad / 2);
            // The index tag is how the shared listener knows which item was tapped.
            row.setTag(i);
            row.setOnClickListener(onRow);
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
