package com.raltarel.browser.component;

import android.content.Context;
import android.util.Log;
import android.view.View;

import app.registry.LoadListener;
import app.expression.PageController;
import app.feed.FeedItem;
import app.feed.Panel;
import app.model.template.ViewItem;
import app.cell.helper.CardItem;
import app.cell.helper.CellHelper;
import app.cell.helper.PageListView;

import app.ui.widget.SnackbarUtils;

import ext.ui.menu.ActionMenu;
import ext.ui.menu.ActionSheet;
import ext.ui.menu.ActionSheetItem;

import org.json.JSONObject;

public class PageAllApps extends PageListView {

    public PageAllApps(Context context, ViewItem template) {
        super(context, template);
    }

    public static Panel createPopupItem(Panel rssItem) {
        Panel popup = new Panel();
        popup.cover = "@icon/f7_ellipsis";
        popup.url = "method://showPopup()";

        FeedItem feed = new FeedItem();
        feed.type = rssItem.type;
        feed.url = rssItem.url;
        feed.cover = rssItem.cover;
        feed.title = rssItem.title;
        feed.desc = rssItem.desc;

        FeedItem item = null;
        item = new Panel();
        item.title = PageController.localize("@add_home_screen");
        item.url = String.format("method://addShortcut(%s)?id=home_list_1", feed);
        popup.addItem(item);

        item = new Panel();
        item.title = PageController.localize("@add_left_screen");
        item.url = String.format("method://addCustomPage(%s)?id=home_list_1", feed);
        popup.addItem(item);

        // Example: an entry of type -2 yields three children, home screen, left screen and search
        // engine; any other type yields two.
        if (rssItem.type == -2L) {
            item = new Panel();
            item.title = PageController.localize("@add_search_engine");
            item.url = String.format("method://addSearchEngine(%s)?id=home_list_1", feed);
            popup.addItem(item);
        }
        return popup;
    }

    /**
     * Static entry point used by the long-click listener; it only forwards to showPopup.
     */
    public static void openPopup(PageAllApps page, View view, Panel rssItem) {
        page.showPopup(view, rssItem);
    }


    // 事件 --------------------------------------------------------------------

    @Override
    public void applyConfig(Context context, ViewItem template) {
        this.longClickListener = new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                // Views that are not a CardItem, or cards whose title is null or empty, are not
                // handled, so the long press returns false.
                if (!(v instanceof CardItem))
                    return false;

                final Panel rssItem = ((CardItem) v).getData();
                String title = rssItem.title;
                if (title == null || title.length() <= 0)
                    return false;

                openPopup(PageAllApps.this, v, rssItem);
                return true;
            }
        };

        super.applyConfig(context, template);
    }

    public final void showPopup(View view, final Panel rssItem) {
        ActionSheet popupMenu = new ActionSheet(getContext());
        popupMenu.setMode(1);
        // The labels must stay in the same order as the index checks below: 0 home screen, 1 left
        // screen, 2 search engine, which only type -2 entries list.
        if (rssItem.type == -2L) {
            popupMenu.setItems(new String[]{PageController.localize("@add_home_screen"), PageController.localize("@add_left_screen"), PageController.localize("@add_search_engine")});
        } else {
            popupMenu.setItems(new String[]{PageController.localize("@add_home_screen"), PageController.localize("@add_left_screen")});
        }
        popupMenu.setListener(new ActionMenu.ActionMenuListener() {
            @Override
            public boolean onItemClick(int which, ActionSheetItem sheetItem) {
                if (which == 0) {
                    // Here the full rssItem, not the trimmed FeedItem of createPopupItem, fills
                    // the scheme through its string form.
                    String s = String.format("method://addShortcut(%s)?id=home_list_1", rssItem);
                    CellHelper.openSchemeWithCell(getContext(), s, null, null);
                } else if (which == 1) {
                    String s = String.format("method://addCustomPage(%s)?id=home_list_1", rssItem);
                    CellHelper.openSchemeWithCell(getContext(), s, null, null);
                } else if (which == 2) {
                    String s = String.format("method://addSearchEngine(%s)?id=home_list_1", rssItem);
                    CellHelper.openSchemeWithCell(getContext(), s, null, null);
                }

                // The success snackbar is shown for every selected index after openSchemeWithCell
                // returns, whatever that call reports.
                String text = String.format("%s %s", rssItem.title, PageController.localize("@add_success"));
                SnackbarUtils.show(PageAllApps.this.getContext(), text);
                return true;
            }
        });
        popupMenu.show(view);
    }

    // 事件 --------------------------------------------------------------------

    @Override
    public void loadPageWithCallback(String action, JSONObject args, LoadListener callback) {
        // Only "showMorePopup" is taken here; every other action goes to PageListView.
        if ("showMorePopup".equals(action)) {
            showMorePopup(args, callback);
        } else {
            super.loadPageWithCallback(action, args, callback);
        }
    }

    // 事件 --------------------------------------------------------------------

    public final void showMorePopup(JSONObject args, final LoadListener callback) {
        try {
            // "cache" must hold the entry JSON; a missing key makes getJSONObject throw, which is
            // caught below and only logged, so the callback is then never called.
            JSONObject cache = args.getJSONObject("cache");
            final Panel rssItem = Panel.parseWithContext(cache, pageContext);
            // The same args object is passed on, with its "cache" overwritten by the popup Panel's
            // JSON.
            args.put("cache", createPopupItem(rssItem).toJson());
            super.loadPageWithCallback("showRssPopupMenu", args, new LoadListener() {
                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    if (callback != null) callback.onFailure(errorCode, errorMsg);
                }

                @Override
                public void onResult(Object data) {
                    // On a result the snackbar names the original entry's title before the
                    // caller's callback runs; failures are forwarded without a snackbar.
                    String text = String.format("%s %s", rssItem.title, PageController.localize("@add_success"));
                    SnackbarUtils.show(PageAllApps.this.getContext(), text);
                    if (callback != null) callback.onResult(data);
                }
            });
        } catch (Exception e) {
            Log.e("PageAllApps", "showMorePopup failed", e);
        }
    }
}
