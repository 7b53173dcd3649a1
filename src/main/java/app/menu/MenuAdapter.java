/*
 * Presents a Menu to a list view by counting and indexing only its visible items, so list
 * positions skip hidden ones. getView shows each item's title in the platform's one-line list row.
 */
package app.menu;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The visible items of a Menu as a list, one row of text each.
 */
public class MenuAdapter extends BaseAdapter {
    public final Context context;
    public final Menu menu;

    public MenuAdapter(Context context, Menu menu) {
        this.context = context;
        this.menu = menu;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                count++;
            }
        }
        return count;
    }

    @Override
    public MenuItem getItem(int position) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // position-- compares first and then counts down once per visible item. With A
            // visible, B hidden and C visible, position 1 skips A (1 becomes 0), passes over B and
            // returns C.
            if (item.isVisible() && position-- == 0) {
                return item;
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        MenuItem item = getItem(position);
        // An out-of-range position gives the id 0.
        return item == null ? 0 : item.getItemId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView when it is a TextView; otherwise it inflates simple_list_item_1,
        // whose root is a TextView.
        TextView view = convertView instanceof TextView ? (TextView) convertView
                : (TextView) View.inflate(context, android.R.layout.simple_list_item_1, null);
        view.setText(getItem(position).getTitle());
        return view;
    }
}
