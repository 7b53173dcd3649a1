/*
 * Shows saved book records in grid or list form with a trailing entry cell, plus long-press
 * actions for delete, search, book info and site info. prepareItems tags loaded items with the
 * template chosen by the bookshelf_mode config, drops the previous entry cell before a later page
 * is appended and adds the entry cell again at the end. The "switchDisplayMode" action flips a
 * config flag named in arg0 and retemplates the rows in place. Message 58000107, registered with
 * the handler in ensureResources, triggers reload(), which keeps the shelf in step with pages that
 * change SiteRecordStore.
 */
package com.raltarel.browser.component;

import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.view.View;

import app.common.ResourceRequest;
import app.browser.bookmark.SiteRecordStore;
import app.registry.LoadListener;
import app.config.SiteManager;
import app.expression.PageController;
import app.feed.FeedItem;
import app.feed.Panel;
import app.model.template.ViewItem;
import app.cell.helper.CardItem;
import app.cell.helper.CellHelper;
import app.cell.helper.PageListView;

import ext.ui.menu.ActionMenu;
import ext.ui.menu.ActionSheet;
import ext.ui.menu.ActionSheetItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PageBookShelf extends PageListView {

    /**
     * Cell appended to the end of each loaded batch, taken from the "addLast" template's data or,
     * when that is absent or gives null, built with the bookshelf drawable and a store URL. Its
     * cover is what prepareItems matches to find it again.
     */
    public Panel addLastCell;

    public ViewItem gridTemplate;

    public ViewItem listTemplate;

    public PageBookShelf(Context context, ViewItem template) {
        super(context, template);

        // The two mode templates are registered only when both parse; with one missing, neither is
        // added.
        gridTemplate = template.parseNested("mode_grid");
        listTemplate = template.parseNested("mode_list");
        if (gridTemplate != null && listTemplate != null) {
            listView.addCellType(gridTemplate);
            listView.addCellType(listTemplate);
        }

        ViewItem addLastItem = template.parseNested("addLast");
        if (addLastItem != null) {
            addLastCell = addLastItem.getData();
        }
        if (addLastCell == null) {
            addLastCell = new Panel();
            addLastCell.cover = "@drawable/bookshelf";
            addLastCell.url = "https://books.example/store/";
        }
    }

    @Override
    public ArrayList<FeedItem> prepareItems(ArrayList<FeedItem> items, int action) {
        if (items == null || items.size() == 0) {
            return items;
        }

        // For action values above 1, the last row of the current list is removed when its cover is
        // the bookshelf drawable, so after appending a single entry cell ends the list.
        if (action > 1) {
            // 移除上一页末尾的书架入口
            ArrayList<FeedItem> currentList = listView.getList();
            if (currentList.size() > 0) {
                FeedItem lastItem = currentList.get(currentList.size()-1);
                if ("@drawable/bookshelf".equals(lastItem.cover)) {
                    currentList.remove(lastItem);
                }
            }
        }

        ViewItem mode = gridTemplate;
        // A stored 0, or no stored value, picks the grid template; any other value picks the list
        // template.
        if (PageController.getConfig().getInt("bookshelf_mode", 0) != 0) {
            mode = listTemplate;
        }

        // When action is 0 or 1 the loop starts at index 1, so the first loaded item keeps its own
        // template; for other actions every item is retemplated. Example: action 1 with three
        // items retemplates items 1 and 2. Each retemplated item must be a Panel.
        int k = (action == 1 || action == 0) ? 1 : 0;

        for (int i = k; i < items.size(); i++) {
            Panel item = (Panel) items.get(i);
            item.template = mode;
        }
        addLastCell.template = mode;
        // The same addLastCell object is appended to each non-empty batch, so it is always the
        // last item returned.
        items.add(addLastCell);
        return items;
    }

    // 事件 --------------------------------------------------------------------

    @Override
    public void applyConfig(Context context, ViewItem template) {
        // 长按弹出书籍菜单
        this.longClickListener = new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                if (!(v instanceof CardItem))
                    return false;

                final Panel item = ((CardItem) v).getData();
                // Only book rows get the menu, matched by template id as the mode switches match
                // them, so the first item's own template passes too. The entry cell shares the
                // mode template, so the null-title check is what excludes the fallback cell.
                if (item.template.getIntId() != getGridTemplate(PageBookShelf.this).getIntId() && item.template.getIntId() != getListTemplate(PageBookShelf.this).getIntId()) {
                    return false;
                }
                if (item.title == null) {
                    return false;
                }

                ActionSheet popupMenu = new ActionSheet(v.getContext());
                popupMenu.setMode(1);
                popupMenu.setItems(new String[]{PageController.localize("@delete"), PageController.localize("@search"), PageController.localize("@book_info"), PageController.localize("@site_info")});
                popupMenu.setListener(new ActionMenu.ActionMenuListener() {
                    @Override
                    public boolean onItemClick(int which, ActionSheetItem sheetItem) {
                        String url;
                        // Indexes follow the label order: 0 delete, 1 search, 2 book info, 3 site
                        // info.
                        if (which == 0) {
                            SiteRecordStore.deleteRecord(item);
                            removeItem(item, true);

                        } else if (which == 1) {
                            // 搜索书名
                            url = getPageData(PageBookShelf.this).site.getConfig().getString("search_engine", SiteManager.getDefaultSearchUrl());
                            if (url == null) {
                                return true;
                            }
                            // The title replaces {input} after URI encoding.
                            url = url.replace("{input}", Uri.encode(item.title));
                            CellHelper.openSchemeWithCell(getContext(), url, null, null);

                        } else if (which == 2) {
                            // 书籍信息
                            JSONObject args = new JSONObject();
                            try {
                                args.put("cache", item.toJson());
                                CellHelper.openSchemeWithCell(getContext(), item.url, args, null);
                            } catch (JSONException e) {
                                // ignore
                            }

                        } else if (which == 3) {
                            // 网站信息
                            url = ResourceRequest.extractOrigin(item.url);
                            CellHelper.openSchemeWithCell(getContext(), url, null, null);

                        }
                        return true;
                    }
                });
                popupMenu.show(v);
                return true;
            }
        };

        super.applyConfig(context, template);
    }

    @Override
    public void onMessage(Message msg) {
        super.onMessage(msg);

        // 58000107 is the code PageBookHistory sends after deleting or shelving a record.
        if (msg.what == 58000107) {
            reload();
        }
    }

    @Override
    public void loadPageWithCallback(String s, JSONObject jsonObject, LoadListener loadListener) {
        // The superclass sees every action first; mode switching runs after it.
        super.loadPageWithCallback(s, jsonObject, loadListener);

        if ("switchDisplayMode".equals(s)) {
            // arg0 names the config key to flip. Example: a stored 0 becomes 1 and the rows switch
            // to list, a stored 1 becomes 0 and they switch to grid, and any other stored value
            // changes nothing. prepareItems reads bookshelf_mode, so later loads follow the switch
            // only when arg0 is that key.
            String profileKeyArg = jsonObject == null ? null : jsonObject.optString("arg0", null);
            if (profileKeyArg != null && profileKeyArg.length() > 0) {
                int mode = PageController.getConfig().getInt(profileKeyArg, 0);
                switch (mode) {
                    case 0: {
                        PageController.getConfig().putInt(profileKeyArg, 1);
                        switchToListMode();
                        break;
                    }
                    case 1: {
                        PageController.getConfig().putInt(profileKeyArg, 0);
                        switchToGridMode();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Rows whose template id matches the list template get the grid template; rows with any other
     * template are left alone, and the adapter is then notified so the list redraws.
     */
    public final void switchToGridMode() {
        ArrayList<FeedItem> list = listView.getList();
        if (list == null)
            return;

        for (FeedItem item : list) {
            Panel rssItem = (Panel) item;
            if (rssItem.template.getIntId() == listTemplate.getIntId()) {
                rssItem.template = gridTemplate;
            }
        }
        listView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Mirror of switchToGridMode: grid rows get the list template and the adapter is notified.
     */
    public final void switchToListMode() {
        ArrayList<FeedItem> list = listView.getList();
        if (list == null)
            return;

        for (FeedItem item : list) {
            Panel rssItem = (Panel) item;
            if (rssItem.template.getIntId() == gridTemplate.getIntId()) {
                rssItem.template = listTemplate;
            }
        }
        listView.getAdapter().notifyDataSetChanged();
    }

    // 启动时间 ----------------------------------------------------------------

    @Override
    public void ensureResources() {
        super.ensureResources();
        // Registering 58000107 with the handler is what lets onMessage receive it.
        handler.addWhat(58000107);
    }

    /**
     * Static accessors used from the anonymous long-click listener to reach the mode templates and
     * pageContext.
     */
    public static ViewItem getGridTemplate(PageBookShelf c) {
        return c.gridTemplate;
    }

    public static ViewItem getListTemplate(PageBookShelf c) {
        return c.listTemplate;
    }

    public static PageController getPageData(PageBookShelf c) {
        return c.pageContext;
    }
}
