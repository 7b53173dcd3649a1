/*
 * Lists history records grouped under date headers, with a long-press delete and an "addBookShelf"
 * action. prepareItems inserts a header Panel using the "date" template before the first item and
 * whenever the day changes, comparing against the list's last row so appended pages continue the
 * grouping. Deleting or shelving a record goes through SiteRecordStore and then sends message
 * 58000107, the code PageBookShelf reloads on. setStyle fills defaults for the "date" template
 * before the superclass applies the style.
 */
package com.raltarel.browser.component;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

import app.common.TimeUtils;
import app.core.AppContext;
import app.core.MessageSender;
import app.browser.bookmark.SiteRecordStore;
import app.registry.LoadListener;
import app.expression.PageController;
import app.feed.FeedItem;
import app.feed.Panel;
import app.model.template.ViewItem;
import app.cell.helper.CardItem;
import app.cell.helper.ItemListView;
import app.cell.helper.PageListView;

import app.ui.widget.SnackbarUtils;

import ext.ui.menu.ActionMenu;
import ext.ui.menu.ActionSheet;
import ext.ui.menu.ActionSheetItem;

import java.util.ArrayList;

import org.json.JSONObject;

public class PageBookHistory extends PageListView {

    /**
     * Header template parsed from the "date" entry in the constructor; setStyle writes default
     * text settings for the same "date" entry when the style lacks them.
     */
    public ViewItem dateTemplate;

    public PageBookHistory(Context context, ViewItem template) {
        super(context, template);

        dateTemplate = template.parseNested("date");
        historyEnabled = false;
    }

    @Override
    public ArrayList<FeedItem> prepareItems(ArrayList<FeedItem> items, int action) {
        // Null or empty input yields null, not the input list.
        if (items == null || items.size() == 0) {
            return null;
        }

        // 添加为分组标题Cell
        listView.addCellType(dateTemplate);

        FeedItem lastItem = null;
        // Seeding lastItem with the list's final row keeps the grouping across loads: a next page
        // whose first item falls on the same day as the last shown row gets no new header.
        int itemCount = listView.getItemCount();
        if (itemCount > 0) {
            ArrayList<FeedItem> list = listView.getList();
            lastItem = list.get(itemCount - 1);

        }

        ArrayList<FeedItem> newList = new ArrayList<FeedItem>();
        for (int i = 0; i < items.size(); i++) {
            FeedItem item = items.get(i);
            // Example: on an empty list, items from day A, A and B give header A, item, item,
            // header B, item; headers show the date as yyyy-MM-dd.
            if (lastItem == null) {
                Panel titleItem = new Panel();
                titleItem.template = dateTemplate;
                titleItem.title = TimeUtils.formatDateTime(item.update_time, "yyyy-MM-dd");
                newList.add(titleItem);
            } else if (!TimeUtils.isSameDay(lastItem.update_time, item.update_time)) {
                Panel titleItem = new Panel();
                titleItem.template = dateTemplate;
                titleItem.title = TimeUtils.formatDateTime(item.update_time, "yyyy-MM-dd");
                newList.add(titleItem);
            }

            newList.add(item);
            lastItem = item;
        }

        return newList;
    }

    // 事件 --------------------------------------------------------------------

    @Override
    public void applyConfig(Context context, ViewItem template) {
        this.longClickListener = new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                if (!(v instanceof CardItem))
                    return false;

                final Panel item = ((CardItem) v).getData();

                ActionSheet popupMenu = new ActionSheet(v.getContext());
                popupMenu.setMode(1);
                popupMenu.setItems(new String[]{PageController.localize("@delete")});
                popupMenu.setListener(new ActionMenu.ActionMenuListener() {
                    @Override
                    public boolean onItemClick(int which, ActionSheetItem sheetItem) {
                        if (which == 0) {
                            // Only index 0 exists. The record is deleted from the store, the row
                            // is removed, and message 58000107 is sent so a listening page such as
                            // PageBookShelf reloads.
                            SiteRecordStore.deleteRecord(item);
                            removeItem(item, true);

                            MessageSender.sendEmpty(58000107);
                        }
                        return true;
                    }
                });

                // Both coordinates come from listView, read through the two static accessors.
                Point p = new Point(getListViewForTouchX(PageBookHistory.this).getTouchX(),
                        getListViewForTouchY(PageBookHistory.this).getTouchY());
                popupMenu.show(v, p);

                return true;
            }
        };

        super.applyConfig(context, template);
    }

    @Override
    public void loadPageWithCallback(String action, JSONObject args, LoadListener callback) {
        // The superclass handles every action first, "addBookShelf" included; the work below runs
        // after it.
        super.loadPageWithCallback(action, args, callback);

        if ("addBookShelf".equals(action)) {
            if (args == null) {
                return;
            }
            JSONObject feed = args.optJSONObject("cache");
            // Null args, a missing "cache" or a negative id skips the update; a missing id
            // defaults to -1.
            long id = feed == null ? -1L : feed.optLong("id", -1L);
            if (id >= 0) {
                // 更新状态
                long rs = SiteRecordStore.markRecordOk(AppContext.getContext(), id);
                // On a non-negative result a snackbar confirms, message 58000107 tells listeners
                // to reload, and this page reloads too.
                if (rs >= 0) {
                    SnackbarUtils.show(this.getContext(), PageController.localize("@add_bookshelf") + " " + PageController.localize("@success"));
                    MessageSender.sendEmpty(58000107);
                    reload();
                }
            }
            return;
        }
    }

    @Override
    public void setStyle(ViewItem style) {
        // putNestedExtraIfAbsent keeps any values the style already sets for "date"; the defaults
        // are written before super.setStyle so the superclass sees them.
        style.putNestedExtraIfAbsent("date", "name", "Text");
        style.putNestedExtraIfAbsent("date", "padding", Integer.valueOf(10));
        style.putNestedExtraIfAbsent("date", "textSize", Integer.valueOf(12));
        style.putNestedExtraIfAbsent("date", "textColor", Integer.valueOf(-6052957));
        super.setStyle(style);
    }

    public static ItemListView getListViewForTouchX(PageBookHistory c) {
        return c.listView;
    }

    public static ItemListView getListViewForTouchY(PageBookHistory c) {
        return c.listView;
    }
}
