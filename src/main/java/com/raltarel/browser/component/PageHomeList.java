/*
 * Drives the browser's home page list: a shortcut list whose items from index 2 onward can be
 * dragged into a new order, edited, deleted or copied through a long-press menu, with each change
 * written back to the shortcut store. The search bar and stack cells are captured in onItemCreated
 * as the list builds them, and most refresh methods return early until then. Config changes arrive
 * as messages whose codes initPageContext registers, and onMessage turns them into cell refreshes,
 * list reloads or a full app restart. Named page commands from loadPageWithCallback route to the
 * add, scan, share and toggle helpers, and unknown names fall through to the base class.
 */
package com.raltarel.browser.component;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.raltarel.browser.cell.StackCell2;
import com.raltarel.scan.component.PageScan;

import app.adblock.filter.AdBlockManager;
import app.common.ResourceRequest;
import app.common.ResultCallback;
import app.core.AppContext;
import app.common.log.Logger;
import app.menu.FormViews;
import app.ui.widget.SnackbarUtils;
import app.netcache.asset.DrawableUtils;
import app.netcache.asset.ScreenUtils;
import app.netcache.asset.ToastUtil;
import d.b.task.TaskHelper;
import app.browser.bookmark.BookmarkUtils;
import app.browser.bookmark.ShortcutManager;
import app.browser.bookmark.ShortcutRepository;
import app.bridge.system.SystemApi;
import app.registry.LoadListener;
import app.json.JsonBuilder;
import app.feed.FeedItem;
import app.feed.Panel;
import app.feed.Site;
import app.expression.LinkTarget;
import app.expression.PageController;
import app.config.SiteManager;
import app.model.template.ViewItem;
import app.model.template.ViewType;
import app.feed.item.HtmlTextView;
import app.feed.item.ItemListView;
import app.feed.item.ItemListView2;
import app.feed.item.SearchBar;
import app.feed.item.TextButton;
import app.feed.item.TextItemView;
import app.pagestore.CustomPageStore;
import app.theme.ThemeColors;
import app.cell.helper.CardItem;
import app.cell.helper.CellHelper;
import app.cell.helper.PageListView;
import app.dialog.DialogController;
import ext.ui.menu.ActionMenu;
import ext.ui.menu.ActionSheetItem;
import ext.ui.menu.ActionSheet;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home list page; shortcut items start at list index 2, while indexes 0 and 1 hold cells that are
 * neither dragged nor restyled.
 */
public class PageHomeList extends PageListView {
    /**
     * Set in onItemCreated; null until the search bar cell exists, and chooseEngine,
     * refreshSearchSuggest and insertPanel do nothing while it is null.
     */
    public SearchBar searchView;
    /**
     * Set in onItemCreated; updateTaskArea, handleTaskArea and the stack refresh message skip all
     * work while it is null.
     */
    public StackCell2 stackCell;
    /**
     * The long-press menu currently open, kept so onMove can dismiss it once a drag begins from
     * the same long press.
     */
    public ActionSheet popupMenu;
    /**
     * Parsed together with shortcutFive on the first loadShortcutColumn call that finds a column
     * setting, then reused on later calls.
     */
    public ViewItem shortcutFour;
    public ViewItem shortcutFive;
    /**
     * Template that prepareItems sets on shortcut items; it stays null, leaving items on their own
     * templates, until a "four" or "five" setting is loaded.
     */
    public ViewItem shortcutColumn;
    // The first cell is the home list's first item, the task stack.
    public ViewGroup container = listView;
    /**
     * Attached to listView at the end of the constructor; it is what turns long presses into
     * drag-to-reorder.
     */
    public ItemTouchHelper itemTouchHelper;

    public PageHomeList(Context context, ViewItem viewItem) {
        super(context, viewItem);
        // Runs before the touch helper is built, so the first cell shows any saved custom page
        // from the start; container is already assigned because field initializers run before the
        // constructor body.
        updateCustomPageCell();
        this.itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            // Marks that at least one move happened during the current drag, so a press that ends
            // without moving anything writes nothing to the store.
            boolean dragged = false;

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                // persist the new order once a drag has ended
                if (this.dragged) {
                    PageHomeList.this.syncShortcuts();
                    this.dragged = false;
                }
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                    RecyclerView.ViewHolder target) {
                // A drag starts from the same long press that opens the shortcut menu, so the menu
                // is closed before any reordering happens.
                if (PageHomeList.this.popupMenu != null) {
                    PageHomeList.this.popupMenu.dismiss();
                    PageHomeList.this.popupMenu = null;
                }
                ArrayList<FeedItem> listData = PageHomeList.this.listView.getList();
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                // the first two positions are fixed
                if (fromPosition == 0 || fromPosition == 1 || toPosition == 0 || toPosition == 1) {
                    return false;
                }
                // Moving one step at a time keeps the other items in order: dragging from 2 to 5
                // swaps (2,3), (3,4) and (4,5), so the dragged item lands at 5 and the items that
                // were at 3 to 5 each shift up one place.
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(listData, i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(listData, i, i - 1);
                    }
                }
                this.dragged = true;
                // The adapter is told of the move after the data list has changed so the view
                // matches the list; the store itself is written only later, in clearView.
                recyclerView.getAdapter().notifyItemMoved(fromPosition, toPosition);
                return true;
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // The stack cell returns no movement flags, so it can never be picked up.
                if (viewHolder != null && (viewHolder.itemView instanceof StackCell2)) {
                    return 0;
                }
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    // In a grid, 15 combines the ItemTouchHelper up, down, left and right flags
                    // (1, 2, 4 and 8); swipe flags are 0, so no swipe is enabled.
                    return ItemTouchHelper.Callback.makeMovementFlags(15, 0);
                }
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    // A linear list allows only up and down drags, flags 1 and 2.
                    return ItemTouchHelper.Callback.makeMovementFlags(3, 0);
                }
                return 0;
            }
        });
        this.itemTouchHelper.attachToRecyclerView(listView);
        loadShortcutColumn();
    }

    /**
     * Opens the search-engine chooser as a dialog tied to the search bar cell, so it needs that
     * cell to exist first.
     */
    public final void chooseEngine() {
        if (this.searchView == null) {
            return;
        }
        CellHelper.openSchemeWithCell(getContext(), String.format("appara://dialog?url=https://%s/chooseengine", AppContext.getChannel()), null, this.searchView);
    }

    /**
     * Writes the whole current list, in its on-screen order, to the shortcut store; called once a
     * drag with moves has ended.
     */
    public final void syncShortcuts() {
        ShortcutRepository.saveShortcuts(listView.getList());
    }

    /**
     * Reads the "shortcut_column" setting. A null setting leaves shortcutColumn as it was; "four"
     * or "five" selects the matching parsed template, and any other value also keeps the previous
     * choice.
     */
    public final void loadShortcutColumn() {
        String string = Site.loadConfig(AppContext.getChannel()).getString("shortcut_column", null);
        if (string != null) {
            if (this.shortcutFour == null) {
                this.shortcutFour = style.parseNested("shortcut_four");
                this.shortcutFive = style.parseNested("shortcut_five");
            }
            if ("four".equals(string)) {
                this.shortcutColumn = this.shortcutFour;
            } else if ("five".equals(string)) {
                this.shortcutColumn = this.shortcutFive;
            }
        }
    }

    /**
     * Builds share text from the home address plus a newline and the site description, or the
     * title when there is no description, and opens the share dialog with it; returns false only
     * when building the JSON fails.
     */
    public final boolean share() {
        try {
            JSONObject jSONObject = new JSONObject();
            String text = "https://apphome.example";
            // The description wins: when both desc and title are set, only the description is
            // appended after the address.
            if (pageContext.site.desc != null) {
                StringBuilder sb = new StringBuilder();
                sb.append("https://apphome.example");
                sb.append("\n");
                sb.append(pageContext.site.getDesc());
                text = sb.toString();
            } else if (pageContext.site.title != null) {
                StringBuilder sb2 = new StringBuilder();
                sb2.append("https://apphome.example");
                sb2.append("\n");
                sb2.append(pageContext.site.getTitle());
                text = sb2.toString();
            }
            jSONObject.put("android.intent.extra.TEXT", text);
            jSONObject.put("share.TEXT", text);
            jSONObject.put("share.PAGEID", this.style.o_id);
            CellHelper.openSchemeWithCell(getContext(), String.format("appara://dialog?pageID=%s&position=bottom&url=https://%s/share", this.style.o_id, AppContext.getChannel()), jSONObject, this);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Turns the stack cell's task area on only when "app_task_area" is exactly "home"; a missing
     * or any other value turns it off.
     */
    public final void updateTaskArea() {
        if (this.stackCell != null) {
            if ("home".equals(Site.loadConfig(AppContext.getChannel()).getString("app_task_area", null))) {
                this.stackCell.setTaskEnabled(true);
            } else {
                this.stackCell.setTaskEnabled(false);
            }
        }
    }

    /**
     * Copies the saved custom page's cover, title and URL into the first cell's own data and
     * rebinds it; with nothing saved, or a first child that is not a card, the cell is left alone.
     */
    public final void updateCustomPageCell() {
        ViewGroup itemListView = this.container;
        if (itemListView == null) {
            return;
        }
        View childAt = itemListView.getChildAt(0);
        if (childAt instanceof CardItem) {
            FeedItem customPage = CustomPageStore.loadCustomPage();
            if (customPage != null) {
                CardItem cardItem = (CardItem) childAt;
                Panel data = cardItem.getData();
                data.cover = customPage.cover;
                data.title = customPage.title;
                data.url = customPage.url;
                cardItem.bind(data, 0, null);
            }
        }
    }

    /**
     * Puts the "search_suggest" setting into the search bar as its query; a missing setting leaves
     * the current query untouched.
     */
    public final void refreshSearchSuggest() {
        if (this.searchView == null) {
            return;
        }
        String string = Site.loadConfig(AppContext.getChannel()).getString("search_suggest", null);
        if (string != null) {
            this.searchView.setQuery(string);
        }
    }

    /**
     * Picks the home site's search engine in this order: a JSON object under "search_engine", else
     * a string URL under the same key, else the default search URL; a null or empty result stops
     * without change. A plain URL is wrapped as {"url": value} so insertPanel parses both forms
     * the same way.
     */
    public final void refreshSearchEngine() {
        Site site = SiteManager.getHomeSite();
        if (site == null) {
            return;
        }
        JSONObject json = site.getConfig().getObject("search_engine");
        if (json == null) {
            String string = site.getConfig().getString("search_engine", null);
            if (string == null) {
                string = SiteManager.getDefaultSearchUrl();
            }
            if (string == null || string.length() == 0) {
                return;
            }
            json = new JSONObject();
            try {
                json.put("url", string);
            } catch (JSONException ignored) {
            }
        }
        insertPanel(json);
    }

    /**
     * Order matters: the column template must be chosen before reload, so that prepareItems
     * restyles the reloaded items with it.
     */
    public final void reloadShortcutColumn() {
        loadShortcutColumn();
        reload();
    }

    /**
     * Stores a custom page for the first cell from JSON holding url, title and cover. Returns 1
     * when it was saved and the cell refreshed, and 0 for null input, an item without URL, an
     * unresolvable URL or a failed save.
     */
    public final int addCustomPage(JSONObject jSONObject) {
        if (jSONObject == null) {
            return 0;
        }
        FeedItem item = FeedItem.fromJson(jSONObject);
        if (item != null && item.url != null) {
            LinkTarget target = LinkTarget.resolve(item.url, null);
            if (target == null) {
                return 0;
            }
            Panel panel = new Panel();
            // The stored URL is the resolved target's URL, not the raw item URL.
            panel.url = target.url;
            panel.title = item.title;
            panel.cover = item.cover;
            if (CustomPageStore.saveCustomPage(panel)) {
                updateCustomPageCell();
                return 1;
            }
        }
        return 0;
    }

    @Override
    public ArrayList<FeedItem> prepareItems(ArrayList<FeedItem> list, int index) {
        if (list != null && list.size() != 0) {
            ViewItem viewItem = this.shortcutColumn;
            if (viewItem != null) {
                listView.addCellType(viewItem);
                // the first two items keep their own layout
                for (int i = 2; i < list.size(); i++) {
                    ((Panel) list.get(i)).template = this.shortcutColumn;
                }
            }
            Logger.log("H_SCREEN", list.size() + "");
            return list;
        }
        return null;
    }

    @Override
    public void applyConfig(Context context, ViewItem viewItem) {
        // The listener is assigned before super.applyConfig runs. A long press opens the menu only
        // on cards using the CellFour or CellFive template; other views return false so the press
        // is not consumed.
        this.longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (view instanceof CardItem) {
                    final Panel panel = ((CardItem) view).getData();
                    if (panel.getTemplateId() != ViewType.CellFour.getCode() && panel.getTemplateId() != ViewType.CellFive.getCode()) {
                        return false;
                    }
                    PageHomeList.this.popupMenu = new ActionSheet(view.getContext());
                    PageHomeList.this.popupMenu.setMode(1);
                    // The order of these four labels must match the positions checked in
                    // onItemClick: 0 edit, 1 delete, 2 copy link, 3 site settings.
                    PageHomeList.this.popupMenu.setItems(new String[]{PageController.localize("@edit"), PageController.localize("@delete"), PageController.localize("@copyLink"), PageHomeList.this.pageContext.resolveString("@site_settings")});
                    PageHomeList.this.popupMenu.setListener(new ActionMenu.ActionMenuListener() {
                        @Override
                        public boolean onItemClick(int position, ActionSheetItem menuItem) {
                            if (position == 0) {
                                PageHomeList.this.showEditDialog(panel);
                            } else if (position == 1) {
                                PageHomeList.this.deleteShortcut(panel);
                            } else if (position == 2) {
                                PageHomeList.this.copyLink(panel);
                            } else if (position == 3) {
                                PageHomeList.this.showSiteSettings(panel);
                            }
                            return true;
                        }
                    });
                    PageHomeList.this.popupMenu.show(view);
                    return true;
                }
                return false;
            }
        };
        super.applyConfig(context, viewItem);
    }

    @Override
    public void onMessage(Message message) {
        // Handles the seven codes registered in initPageContext after the base class has seen the
        // message. For 58000100, obj is the name of the changed setting, and each known name gets
        // its own refresh; unknown names do nothing.
        super.onMessage(message);
        int what = message.what;
        if (what == 58000100) {
            String str = (String) message.obj;
            if ("search_suggest".equals(str)) {
                refreshSearchSuggest();
                return;
            }
            if ("shortcut_column".equals(str)) {
                reloadShortcutColumn();
                return;
            }
            // Ad blocking starts loading only when the setting is now true; switching it off does
            // nothing further here.
            if ("enable_abp".equals(str)) {
                if (Site.loadConfig(AppContext.getChannel()).getBoolean("enable_abp", false)) {
                    AdBlockManager.getInstance().startLoading();
                }
                return;
            }
            if ("app_display_size".equals(str)) {
                // relaunch the app and end the current process
                TaskHelper.finishAllTasks(getContext());
                Intent launchIntent = getContext().getPackageManager().getLaunchIntentForPackage(getContext().getPackageName());
                // 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP; the launch intent is started before
                // the current process is killed.
                launchIntent.addFlags(67108864);
                getContext().startActivity(launchIntent);
                android.os.Process.killProcess(android.os.Process.myPid());
                return;
            }
            if ("browser_dark_mode".equals(str)) {
                String string = Site.loadConfig(AppContext.getChannel()).getString("browser_dark_mode", null);
                ThemeColors.setDarkMode(string);
                // A fixed light or dark choice below API level 31 only recreates the activity, and
                // does nothing more when the context is not an AppCompatActivity; a "system"
                // value, or any value on API 31 and later, takes the full restart below.
                if (!"system".equals(string) && Build.VERSION.SDK_INT < 31) {
                    if (getContext() instanceof AppCompatActivity) {
                        ((AppCompatActivity) getContext()).recreate();
                    }
                    return;
                }
                TaskHelper.finishAllTasks(getContext());
                Intent launchIntent2 = getContext().getPackageManager().getLaunchIntentForPackage(getContext().getPackageName());
                launchIntent2.addFlags(67108864);
                getContext().startActivity(launchIntent2);
                android.os.Process.killProcess(android.os.Process.myPid());
                return;
            }
            if ("app_task_area".equals(str)) {
                handleTaskArea(Site.loadConfig(AppContext.getChannel()).getString("app_task_area", null));
            }
            return;
        }
        if (what == 58000105) {
            // 58000105 reloads the whole list, which runs prepareItems again.
            reload();
            return;
        }
        if (what == 58000106) {
            // 58000106 puts a sent Panel into the first cell, or resets the cell to the empty add
            // card for any other obj.
            updateFirstCell(message.obj);
            return;
        }
        if (what == 58000300) {
            Object obj = message.obj;
            if (obj instanceof JSONObject) {
                insertPanel((JSONObject) obj);
            }
            return;
        }
        // Copies cover, URL and title from the sent item onto the list item with the same id and
        // redraws it; a non-FeedItem obj or any other failure is swallowed and leaves the list
        // unchanged.
        if (what == 58000109) {
            try {
                FeedItem feedItem = (FeedItem) message.obj;
                FeedItem itemById = listView.getItemById(feedItem.id);
                itemById.cover = feedItem.cover;
                itemById.url = feedItem.url;
                itemById.title = feedItem.title;
                listView.updateItemById(feedItem.id, true, true);
            } catch (Exception ignored) {
            }
            return;
        }
        if (what == 58000010) {
            Object obj = message.obj;
            // The notice text is obj itself when it is a String, otherwise the localized
            // "@new_version" text formatted with arg1; the action opens the store page for the
            // channel id.
            String text = obj instanceof String ? (String) obj
                    : String.format(PageController.localize("@new_version"), Integer.valueOf(message.arg1));
            SnackbarUtils.showWithAction(getContext(), text, PageController.localize("@view"), ScreenUtils.dp2px(50.0f), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CellHelper.openScheme(PageHomeList.this.getContext(), String.format("market://details?id=%s", AppContext.getChannel()), (JSONObject) null);
                }
            });
            return;
        }
        if (what == 58000110) {
            StackCell2 cell = this.stackCell;
            if (cell != null) {
                cell.refresh();
            }
        }
    }

    /**
     * Used for "addSearchEngine": saves the resolved URL with the panel's title and cover through
     * ShortcutManager; an unresolvable link or a null URL saves nothing, and the list is not
     * reloaded here.
     */
    public final void saveShortcut(Panel panel) {
        LinkTarget target = LinkTarget.resolve(panel.url, null);
        if (target == null) {
            return;
        }
        String url = target.url;
        if (url == null) {
            return;
        }
        ShortcutManager.saveShortcut(url, panel.title, panel.cover);
    }

    @Override
    public void bind(Panel panel, int position, JSONObject jSONObject) {
        super.bind(panel, position, jSONObject);
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.clear();
            }
        }, 3000L);
    }

    @Override
    public void onItemCreated(CardItem cardItem) {
        if (cardItem instanceof SearchBar) {
            this.searchView = (SearchBar) cardItem;
            refreshSearchEngine();
            refreshSearchSuggest();
        } else if (cardItem instanceof StackCell2) {
            this.stackCell = (StackCell2) cardItem;
            updateTaskArea();
        }
    }

    @Override
    public void loadPageWithCallback(String str, JSONObject jSONObject, LoadListener loadListener) {
        if ("addShortcut".equals(str)) {
            addShortcut(jSONObject.optJSONObject("arg0"));
            return;
        }
        if ("addWebApp".equals(str)) {
            addWebApp(jSONObject.optJSONObject("arg0"));
            return;
        }
        if ("onScanResult".equals(str)) {
            handleScanResult(jSONObject.optString("arg0"));
            return;
        }
        if ("scan".equals(str)) {
            Context context = getContext();
            // The callback string calls onScanResult, the branch above that forwards arg0 to
            // handleScanResult; the scan page class is passed as "page_name".
            String url = "appara://page?url=test&callback=" + Uri.encode("method://onScanResult('$1')?id=home_list_1");
            JsonBuilder builder = JsonBuilder.create();
            builder.put("page_name", PageScan.class.getName());
            CellHelper.openScheme(context, url, builder.getJson());
            return;
        }
        if ("onSearch".equals(str)) {
            return;
        }
        if ("share".equals(str)) {
            share();
            return;
        }
        if ("chooseEngine".equals(str)) {
            chooseEngine();
            return;
        }
        if ("addCustomPage".equals(str)) {
            addCustomPage(jSONObject.optJSONObject("arg0"));
            return;
        }
        if ("newBookmark".equals(str)) {
            showBookmarkDialog(jSONObject);
            return;
        }
        if ("switchSecret".equals(str)) {
            toggleSecretMode(jSONObject);
            return;
        }
        if ("switchPc".equals(str)) {
            toggleDesktopMode(jSONObject);
        } else if ("addSearchEngine".equals(str)) {
            saveShortcut(Panel.parseWithContext(jSONObject.optJSONObject("arg0"), pageContext));
        } else {
            super.loadPageWithCallback(str, jSONObject, loadListener);
        }
    }

    /**
     * Saves a shortcut from item JSON and returns the repository's result, reloading the list only
     * when it is 1, so any other code leaves the screen as it was. Null or unparsable input
     * returns 0.
     */
    public final int addShortcut(JSONObject jSONObject) {
        if (jSONObject == null) {
            return 0;
        }
        FeedItem item = FeedItem.fromJson(jSONObject);
        if (item == null) {
            return 0;
        }
        int result = ShortcutRepository.saveShortcut(item.url, item.title, item.cover);
        if (result == 1) {
            reload();
        }
        return result;
    }

    /**
     * Copies the resolved target URL, not the panel's raw URL, to the clipboard; nothing is copied
     * when the link cannot be resolved or has no URL.
     */
    public final void copyLink(Panel panel) {
        LinkTarget target = LinkTarget.resolve(panel.url, null);
        if (target == null) {
            return;
        }
        if (target.url == null) {
            return;
        }
        SystemApi.Clipboard.setClipboardText(AppContext.getContext(), target.url);
    }

    /**
     * With a Panel, copies its cover, title and URL into the first cell's data; with anything
     * else, including null, resets the cell to a plus icon, empty title and null URL. The stored
     * custom page is not touched here, so callers save or clear it themselves.
     */
    public final void updateFirstCell(Object obj) {
        ViewGroup itemListView = this.container;
        if (itemListView == null) {
            return;
        }
        View childAt = itemListView.getChildAt(0);
        if (childAt instanceof CardItem) {
            if (obj instanceof Panel) {
                FeedItem feedItem = (Panel) obj;
                if (feedItem != null) {
                    CardItem cardItem = (CardItem) childAt;
                    Panel data = cardItem.getData();
                    data.cover = feedItem.cover;
                    data.title = feedItem.title;
                    data.url = feedItem.url;
                    cardItem.bind(data, 0, null);
                }
            } else {
                CardItem cardItem2 = (CardItem) childAt;
                Panel data2 = cardItem2.getData();
                data2.cover = "@icon/f7_plus_square";
                data2.title = "";
                data2.url = null;
                cardItem2.bind(data2, 0, null);
            }
        }
    }

    @Override
    public void initPageContext(String str, JSONObject jSONObject) {
        // After the base setup, registers with the handler the seven message codes that onMessage
        // branches on.
        super.initPageContext(str, jSONObject);
        this.handler.addWhat(58000100);
        this.handler.addWhat(58000300);
        this.handler.addWhat(58000109);
        this.handler.addWhat(58000105);
        this.handler.addWhat(58000106);
        this.handler.addWhat(58000010);
        this.handler.addWhat(58000110);
    }

    public final int addWebApp(JSONObject jSONObject) {
        if (jSONObject == null) {
            return 0;
        }
        FeedItem item = FeedItem.fromJson(jSONObject);
        if (item == null) {
            return 0;
        }
        String url = item.url;
        if (url == null) {
            return 0;
        }
        int result = ShortcutRepository.saveShortcut(url.startsWith("http") ? "appara://webapp?url=" + Uri.encode(item.url) : item.url, item.title, item.cover);
        if (result == 1) {
            reload();
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows a centered edit dialog with title, URL and icon fields for one shortcut; does nothing
     * when its link cannot be resolved.
     */
    public final void showEditDialog(final Panel panel) {
        final LinkTarget linkTarget = LinkTarget.resolve(panel.url, null);
        if (linkTarget == null) {
            return;
        }
        ViewItem viewItem = new ViewItem("Frame");
        viewItem.putNestedExtra(null, "width", -1);
        viewItem.putNestedExtra(null, "height", 2);
        ItemListView2 itemListView2 = new ItemListView2(getContext(), viewItem);
        ViewItem viewItem2 = new ViewItem("Linear");
        viewItem2.putNestedExtra(null, "width", -1);
        viewItem2.putNestedExtra(null, "margin", 30);
        viewItem2.putNestedExtra((String) null, "background-color", (Object) "#ffffff");
        viewItem2.putNestedExtra((String) null, "orientation", (Object) "vertical");
        viewItem2.putNestedExtra((String) null, "gravity", (Object) "center_horizontal");
        viewItem2.putNestedExtra(null, "radius", 10);
        viewItem2.putNestedExtra(null, "padding", 20);
        ItemListView itemListView = new ItemListView(getContext(), viewItem2);
        itemListView2.addView(itemListView);
        ViewItem viewItem3 = new ViewItem("Text");
        viewItem3.putNestedExtra((String) null, "textStyle", (Object) "bold");
        viewItem3.putNestedExtra(null, "textSize", 16);
        HtmlTextView htmlTextView = new HtmlTextView(getContext(), viewItem3);
        htmlTextView.setText(this.pageContext.resolveString("@edit"));
        itemListView.addView(htmlTextView);
        ViewItem viewItem4 = new ViewItem("Input");
        viewItem4.putValue("width", -1);
        viewItem4.putValue("height", 50);
        viewItem4.putValue("margin-top", 25);
        viewItem4.putValue("textSize", 16);
        viewItem4.putValue("padding", 14);
        viewItem4.putValue("background", (Object) "#eeeeee radius(25)");
        // The three input fields share the one style in viewItem4.
        final TextItemView textItemView = new TextItemView(getContext(), viewItem4);
        textItemView.setText(panel.title);
        textItemView.setSingleLine();
        textItemView.setHint(this.pageContext.resolveString("@title"));
        itemListView.addView(textItemView);
        final TextItemView textItemView2 = new TextItemView(getContext(), viewItem4);
        // The field shows the resolved target URL, so a web-app shortcut shows its inner address
        // and is wrapped again on confirm.
        textItemView2.setText(linkTarget.url);
        textItemView2.setSingleLine();
        textItemView2.setHint(this.pageContext.resolveString("@url"));
        itemListView.addView(textItemView2);
        final TextItemView textItemView3 = new TextItemView(getContext(), viewItem4);
        textItemView3.setText(panel.cover);
        textItemView3.setSingleLine();
        textItemView3.setHint(this.pageContext.resolveString("@icon"));
        itemListView.addView(textItemView3);
        ViewItem viewItem5 = new ViewItem("Linear");
        viewItem5.putValue("margin-top", 15);
        ItemListView itemListView3 = new ItemListView(getContext(), viewItem5);
        itemListView.addView(itemListView3);
        ViewItem viewItem6 = new ViewItem("Button");
        TextButton textButton = new TextButton(getContext(), viewItem6);
        textButton.setText(PageController.localize("@confirm"));
        itemListView3.addView(textButton);
        ViewItem viewItem7 = new ViewItem("Button");
        viewItem7.putNestedExtra(null, "margin-left", 15);
        viewItem7.putNestedExtra(null, "textColor", Integer.valueOf(-13421773));
        viewItem7.putNestedExtra((String) null, "background", (Object) "#ffffff border(#f5f7fb) radius(15)");
        TextButton textButton2 = new TextButton(getContext(), viewItem7);
        textButton2.setText(PageController.localize("@cancel"));
        itemListView3.addView(textButton2);
        final DialogController dialogController = DialogController.create(getContext(), itemListView2);
        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = textItemView.getText().toString();
                String url = textItemView2.getText().toString();
                String cover = textItemView3.getText().toString();
                ToastUtil.hideKeyboard(AppContext.getContext(), textItemView);
                ToastUtil.hideKeyboard(AppContext.getContext(), textItemView2);
                ToastUtil.hideKeyboard(AppContext.getContext(), textItemView3);
                // Null text becomes an empty string before trimming; for web-app links the trimmed
                // URL is encoded back into the webapp scheme.
                String trimmedUrl = url == null ? "" : url.trim();
                if (linkTarget.type == LinkTarget.LinkType.webapp.getValue()) {
                    trimmedUrl = "appara://webapp?url=" + Uri.encode(trimmedUrl);
                }
                String trimmedTitle = title == null ? "" : title.trim();
                String trimmedCover = cover == null ? "" : cover.trim();
                // The dialog is dismissed before saving, so a failed save below is swallowed with
                // the dialog already gone.
                dialogController.dismiss();
                try {
                    JSONObject jSONObject = new JSONObject();
                    // Keys arg0 to arg3 carry URL, title, icon and the shortcut id, so the
                    // existing entry with that id is the one passed to addBookmark.
                    jSONObject.put("arg0", trimmedUrl);
                    jSONObject.put("arg1", trimmedTitle);
                    jSONObject.put("arg2", trimmedCover);
                    jSONObject.put("arg3", panel.id);
                    SystemApi.BrowserActions.addBookmark(PageHomeList.this.pageContext, jSONObject);
                } catch (Exception ignored) {
                }
            }
        });
        textButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtil.hideKeyboard(AppContext.getContext(), textItemView);
                ToastUtil.hideKeyboard(AppContext.getContext(), textItemView2);
                ToastUtil.hideKeyboard(AppContext.getContext(), textItemView3);
                dialogController.dismiss();
            }
        });
        dialogController.setCancelable(false);
        dialogController.setHeight(-1, false);
        dialogController.setBackground(DrawableUtils.createRoundRect(0, 0.0f));
        dialogController.showAt(DialogController.GRAVITY_CENTER);
    }

    /**
     * Opens the site settings page for the shortcut's host; only targets whose URL starts with
     * "http" and yields a host do anything.
     */
    public final void showSiteSettings(Panel panel) {
        LinkTarget target = LinkTarget.resolve(panel.url, null);
        if (target == null) {
            return;
        }
        String url = target.url;
        if (url != null && url.startsWith("http")) {
            String host = ResourceRequest.extractHost(target.url);
            if (host != null) {
                CellHelper.openSchemeWithCell(getContext(), String.format("https://%s/settings/site?host=%s", AppContext.getChannel(), host), null, null);
            }
        }
    }

    /**
     * Routes a scanned string: blank shows a no-result toast; an "http" value ending in "app.json"
     * opens the install dialog; other "http" values open as a web app; an "appara" value opens as
     * given; anything else shows an unsupported toast with the string appended.
     */
    public final void handleScanResult(String str) {
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(str.trim())) {
            ToastUtil.show(getContext(), PageController.localize("@scan_no_result"));
            return;
        }
        if (str.startsWith("http")) {
            if (str.endsWith("app.json")) {
                // The scanned value is encoded into the install URL, and that whole URL is encoded
                // again as the dialog's url parameter, so it passes through two levels of query
                // parsing intact.
                CellHelper.openSchemeWithCell(getContext(), String.format("appara://dialog?auto_dismiss=false&url=%s", Uri.encode("https://browser.apphome.example/install?app=" + Uri.encode(str))), null, this);
                return;
            }
            CellHelper.openScheme(getContext(), String.format("appara://webapp?url=%s", Uri.encode(str)), (JSONObject) null);
            return;
        }
        if (str.startsWith("appara")) {
            CellHelper.openScheme(getContext(), str, (JSONObject) null);
        } else {
            ToastUtil.show(getContext(), PageController.localize("@scan_not_support") + str);
        }
    }

    /**
     * Opens the bookmark form with empty title and URL. On code 10001 with a Panel the bookmark is
     * added; when str is "true" a home shortcut is also added, with "http" URLs wrapped as web
     * apps, and a toast confirms when the bookmark id is 0 or more. Any exception is swallowed.
     */
    public final void showBookmarkDialog(JSONObject jSONObject) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        Panel panel = new Panel();
        panel.title = "";
        panel.url = "";
        FormViews.showBookmarkDialog(context, panel, this.pageContext.resolveString("@title"), this.pageContext.resolveString("@url"), new ResultCallback() {
            @Override
            public void onResult(int code, String str, Object obj) {
                if (code == 10001 && (obj instanceof Panel)) {
                    try {
                        FeedItem item = (Panel) obj;
                        long bookmarkId = BookmarkUtils.addBookmark(item);
                        if ("true".equals(str)) {
                            JSONObject json = new JSONObject();
                            json.put("arg0", item.url != null && item.url.startsWith("http")
                                    ? "appara://webapp?url=" + Uri.encode(item.url) : item.url);
                            json.put("arg1", item.title);
                            json.put("arg2", item.cover);
                            SystemApi.BrowserActions.addShortcut(PageHomeList.this.getPageContext(), json, false);
                        }
                        if (bookmarkId >= 0L) {
                            ToastUtil.show(AppContext.getContext(), PageController.localize("@bookmark_added"));
                        }
                    } catch (Throwable ignored) {
                    }
                }
            }
        });
    }

    /**
     * Removes the list item only when the store reports 1, so a failed delete leaves both screen
     * and store as they were.
     */
    public int deleteShortcut(Panel panel) {
        int result = ShortcutRepository.deleteShortcut(panel);
        if (result == 1) {
            listView.removeItemById(panel.id, true);
        }
        return result;
    }

    /**
     * Applies a task-area setting. "left" saves a custom page pointing at the channel's apptask
     * page, shows it in the first cell and turns the stack's task area off. "home" turns it on and
     * any other value, null included, turns it off; in both cases a saved custom page whose URL
     * ends with "apptask" is cleared and the first cell reset, while other custom pages are kept.
     */
    public final void handleTaskArea(String str) {
        if (this.stackCell != null) {
            if ("left".equals(str)) {
                Panel panel = new Panel();
                panel.url = "https://" + AppContext.getChannel() + "/apptask";
                panel.cover = "@icon/f7_square_stack_3d_down_right";
                panel.title = "多窗口管理";
                CustomPageStore.saveCustomPage(panel);
                updateFirstCell(panel);
                this.stackCell.setTaskEnabled(false);
                return;
            }
            if ("home".equals(str)) {
                this.stackCell.setTaskEnabled(true);
                FeedItem customPage = CustomPageStore.loadCustomPage();
                if (customPage == null) {
                    return;
                }
                String url = customPage.url;
                if (url == null || !url.endsWith("apptask")) {
                    return;
                }
            } else {
                this.stackCell.setTaskEnabled(false);
                FeedItem customPage2 = CustomPageStore.loadCustomPage();
                if (customPage2 == null) {
                    return;
                }
                String url2 = customPage2.url;
                if (url2 == null || !url2.endsWith("apptask")) {
                    return;
                }
            }
            // the task manager page is no longer shown in the first cell
            CustomPageStore.clearCustomPage();
            updateFirstCell(null);
        }
    }

    public final void toggleDesktopMode(JSONObject jSONObject) {
        // Flips "mode_desktop" in the page config; the JSON argument is not read.
        boolean enabled = !PageController.getConfig().getBoolean("mode_desktop", false);
        PageController.getConfig().putBoolean("mode_desktop", enabled);
    }

    public final void toggleSecretMode(JSONObject jSONObject) {
        // Flips "mode_secret" and shows a toast naming the new state.
        boolean enabled = !PageController.getConfig().getBoolean("mode_secret", false);
        PageController.getConfig().putBoolean("mode_secret", enabled);
        if (enabled) {
            ToastUtil.show(getContext(), PageController.localize("@secret_mode_enable"));
        } else {
            ToastUtil.show(getContext(), PageController.localize("@secret_mode_disable"));
        }
    }

    /**
     * Binds a search-engine entry to the search bar at position -1; does nothing without the bar,
     * with null JSON, an unparsable entry or an empty URL.
     */
    public final void insertPanel(JSONObject jSONObject) {
        if (this.searchView == null) {
            return;
        }
        if (jSONObject == null) {
            return;
        }
        FeedItem item = Panel.parseWithResolver(jSONObject, (Site) null);
        if (item == null) {
            return;
        }
        String url = item.url;
        if (url != null && url.length() != 0) {
            Panel panel = new Panel();
            panel.url = item.url;
            panel.cover = item.cover;
            panel.copyFrom(item);
            this.searchView.bind(panel, -1, null);
        }
    }
}
