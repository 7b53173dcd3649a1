/*
 * Shows a list of search engines, lets the user add, edit or delete custom entries, and hands a
 * tapped engine to the system search-engine adder. prepareItems appends a plus entry that has no
 * url. The click listener uses that missing url to tell the plus entry, which opens the add
 * dialog, apart from real engines, which are passed on and close the parent page. Long-pressing a
 * stored engine opens a two-item menu that leads to showEditDialog or dispatchSelection. Saving,
 * updating and deleting go through the shortcut store. The add and edit paths then call reload,
 * and deleting calls removeItem, so the list reflects the change.
 */
package com.raltarel.browser.component;

import android.content.Context;
import android.os.Message;
import android.view.View;

import app.browser.bookmark.ShortcutManager;
import app.browser.bookmark.ShortcutRepository;
import app.core.AppContext;
import app.common.log.Logger;
import app.netcache.asset.DrawableUtils;
import app.netcache.asset.ScreenUtils;
import app.netcache.asset.ToastUtil;
import app.bridge.system.SystemApi;
import app.expression.PageController;
import app.feed.FeedItem;
import app.feed.Panel;
import app.feed.item.HtmlTextView;
import app.feed.item.ItemListView2;
import app.feed.item.ItemListView;
import app.feed.item.TextButton;
import app.feed.item.TextItemView;
import app.registry.LoadListener;
import app.model.template.ViewItem;
import app.model.template.ViewType;
import app.cell.helper.CardItem;
import app.cell.helper.PageListView;
import app.dialog.DialogController;
import ext.ui.menu.ActionMenu;
import ext.ui.menu.ActionSheet;
import ext.ui.menu.ActionSheetItem;

import java.util.ArrayList;

import org.json.JSONObject;

public class PageSearchEngine extends PageListView {

    /**
     * Holds the action sheet from the latest long press; each qualifying long press replaces it
     * with a new one.
     */
    public ActionSheet menu;

    public PageSearchEngine(Context context, ViewItem item) {
        super(context, item);
        // Keeps the list at least 180 dp tall, converted to pixels for the current screen.
        setMinimumHeight(ScreenUtils.dp2px(180.0F));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void bind(Panel item, int position, JSONObject payload) {
        super.bind(item, position, payload);
    }

    @Override
    public ArrayList<FeedItem> prepareItems(ArrayList<FeedItem> items, int apiId) {
        // Null or empty input returns null, so an empty list never gets a plus entry.
        if (items == null || items.size() == 0) {
            return null;
        }
        // append an "add" entry while there is room for more engines
        if (apiId == 1 && items.size() < 16) {
            Panel item = new Panel();
            item.cover = "@icon/f7_plus";
            item.template = ((Panel)items.get(0)).template;
            items.add(item);
        }
        Logger.log("SEARCH_ENGINE", "" + items.size());
        return items;
    }


    @Override
    public void onItemCreated(CardItem item) {
    }

    @Override
    public void applyConfig(Context context, final ViewItem item) {
        // The page's own click listener takes every row, the add entry included, unless the
        // template says otherwise.
        item.putNestedExtraIfAbsent(null, "capture", true);
        // Rows are routed by url: a row with a null url (the plus entry built in prepareItems sets
        // none) opens the add dialog, and any other row is registered as a search engine.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof CardItem) {
                    final FeedItem item = ((CardItem) v).getData();
                    if (item.url == null) {
                        showAddDialog((Panel) item);
                    } else {
                        try {
                            // The adder receives url, title and cover as arg0, arg1 and arg2 in
                            // that order.
                            JSONObject payload = new JSONObject();
                            payload.put("arg0", ((Panel)item).url);
                            payload.put("arg1", item.title);
                            payload.put("arg2", item.cover);
                            SystemApi.SearchEngineAdder.addSearchEngine(pageContext, payload);
                            // The parent page closes only after the adder call returns without
                            // throwing; an exception skips the dismissal.
                            dismissParentPage();
                        }catch (Exception e) {
                        }
                    }
                }
            }
        };
        // Long press gives the edit/delete menu only for CellFour or CellFive rows that have a
        // url; returning false leaves the event unhandled for other views.
        longClickListener = new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (v instanceof CardItem) {
                    final Panel item = ((CardItem) v).getData();
                    if (item.getTemplateId() == ViewType.CellFour.getCode()
                            || item.getTemplateId() == ViewType.CellFive.getCode()) {
                        // The plus entry has no stored shortcut to edit or delete, so it gets no
                        // menu.
                        if (item.url == null) {
                            return false;
                        }
                        menu = new ActionSheet(v.getContext());
                        menu.setMode(1);
                        // The menu's item order fixes the indices handled below: 0 is edit, 1 is
                        // delete.
                        menu.setItems(new String[] {
                                PageController.localize("@edit"),
                                PageController.localize("@delete")
                        });
                        menu.setListener(new ActionMenu.ActionMenuListener() {
                            @Override
                            public boolean onItemClick(int index, ActionSheetItem item1) {
                                if (index == 0) {
                                    showEditDialog(item);
                                } else if (index == 1) {
                                    // Deletion happens at once with no confirmation step.
                                    dispatchSelection(item);
                                }
                                return true;
                            }
                        });
                        menu.show(v);
                        return true;
                    }
                }
                return false;
            }
        };
        super.applyConfig(context, item);
    }

    @Override
    public void loadPage(String method, JSONObject payload) {
        super.loadPage(method, payload);
    }

    @Override
    public void loadPageWithCallback(String page, JSONObject params, LoadListener listener) {
        super.loadPageWithCallback(page, params, listener);
    }

    @Override
    public void onMessage(Message msg) {
        super.onMessage(msg);
    }

    /**
     * Builds and shows a centred dialog with title, url and icon fields that creates a new
     * shortcut on confirm. Only the title is prefilled, from the given panel.
     */
    public final void showAddDialog(final Panel panel) {
        ViewItem item = new ViewItem("Frame");
        item.putNestedExtra(null, "width", -1);
        item.putNestedExtra(null, "height", 2);

        // A full-width frame holds a white, rounded, padded vertical card that all the fields and
        // buttons go into.
        final ItemListView2 container = new ItemListView2(getContext(), item);
        item = new ViewItem("Linear");
        item.putNestedExtra(null, "width", -1);
        item.putNestedExtra(null, "margin", 30);
        item.putNestedExtra(null, "background-color", "#ffffff");
        item.putNestedExtra(null, "orientation", "vertical");
        item.putNestedExtra(null, "gravity", "center_horizontal");
        item.putNestedExtra(null, "radius", 10);
        item.putNestedExtra(null, "padding", 20);
        ItemListView view = new ItemListView(getContext(), item);
        container.addView(view);

        item = new ViewItem("Text");
        item.putNestedExtra(null, "textStyle", "bold");
        item.putNestedExtra(null, "textSize", 16);
        HtmlTextView textView = new HtmlTextView(getContext(), item);
        final String text = this.pageContext.resolveString("@edit");
        textView.setText(text);
        view.addView(textView);

        // One Input item styles all three text fields, so they share width, height, margin and
        // background.
        item = new ViewItem("Input");
        item.putValue("width", -1);
        item.putValue("height", 50);
        item.putValue("margin-top", 25);
        item.putValue("textSize", 16);
        item.putValue("padding", 14);
        item.putValue("background", "#eeeeee radius(25)");
        final TextItemView txt = new TextItemView(getContext(), item);
        txt.setText(panel.title);
        txt.setSingleLine();
        txt.setHint(this.pageContext.resolveString("@title"));
        view.addView(txt);

        final TextItemView urlView = new TextItemView(getContext(), item);
        urlView.setSingleLine();
        urlView.setHint(this.pageContext.resolveString("@url"));
        view.addView(urlView);

        final TextItemView iconView = new TextItemView(getContext(), item);
        iconView.setSingleLine();
        iconView.setHint(this.pageContext.resolveString("@icon"));
        view.addView(iconView);

        item = new ViewItem("Linear");
        item.putValue("margin-top", 15);
        ItemListView buttons = new ItemListView(getContext(), item);
        view.addView(buttons);

        item = new ViewItem("Button");
        TextButton btn = new TextButton(getContext(), item);
        btn.setText(PageController.localize("@confirm"));
        buttons.addView(btn);

        item = new ViewItem("Button");
        item.putNestedExtra(null, "margin-left", 15);
        item.putNestedExtra(null, "textColor", 0xff333333);
        item.putNestedExtra(null, "background", "#ffffff border(#f5f7fb) radius(15)");
        TextButton cancelBtn = new TextButton(getContext(), item);
        cancelBtn.setText(PageController.localize("@cancel"));
        buttons.addView(cancelBtn);

        // The button listeners below capture this dialog so they can dismiss it.
        final DialogController dialog = DialogController.create(getContext(), container);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden for all three fields whichever one has focus, before the
                // values are checked.
                final String newTxt = txt.getText().toString();
                final String newUrl = urlView.getText().toString();
                final String newIcon = iconView.getText().toString();
                ToastUtil.hideKeyboard(AppContext.getContext(), txt);
                ToastUtil.hideKeyboard(AppContext.getContext(), urlView);
                ToastUtil.hideKeyboard(AppContext.getContext(), iconView);
                String title = newTxt == null ? "" : newTxt.trim();
                String url = newUrl == null ? "" : newUrl.trim();
                if (title.length() == 0 || url.length() == 0 || !url.startsWith("http")) {
                    ToastUtil.show(AppContext.getContext(), PageController.localize("@input_invalid"));
                } else {
                    // The icon is optional, so an empty cover string is stored as is.
                    String cover = newIcon == null ? "" : newIcon.trim();
                    // The dialog is dismissed before saving, so a failed save closes it without a
                    // message.
                    dialog.dismiss();
                    try {
                        ShortcutManager.saveShortcut(url, title, cover);
                        // Reloading makes the page fetch its items again so the saved shortcut
                        // appears.
                        reload();
                    }catch (Exception e) {
                    }
                }
            }
        });
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.hideKeyboard(AppContext.getContext(), txt);
                ToastUtil.hideKeyboard(AppContext.getContext(), urlView);
                ToastUtil.hideKeyboard(AppContext.getContext(), iconView);
                dialog.dismiss();
            }
        });
        // Touching outside does not close the dialog; only confirm with valid input or cancel
        // does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setHeight(-1, false);
        dialog.setBackground(DrawableUtils.createRoundRect(0, 0.0F));
        dialog.showAt(DialogController.GRAVITY_CENTER);
    }

    /**
     * Same layout and validation as showAddDialog, but all three fields are prefilled from the
     * panel, and confirm updates the stored shortcut matched by panel.id.
     */
    public final void showEditDialog(final Panel panel) {
        ViewItem item = new ViewItem("Frame");
        item.putNestedExtra(null, "width", -1);
        item.putNestedExtra(null, "height", 2);

        final ItemListView2 container = new ItemListView2(getContext(), item);
        item = new ViewItem("Linear");
        item.putNestedExtra(null, "width", -1);
        item.putNestedExtra(null, "margin", 30);
        item.putNestedExtra(null, "background-color", "#ffffff");
        item.putNestedExtra(null, "orientation", "vertical");
        item.putNestedExtra(null, "gravity", "center_horizontal");
        item.putNestedExtra(null, "radius", 10);
        item.putNestedExtra(null, "padding", 20);
        ItemListView view = new ItemListView(getContext(), item);
        container.addView(view);

        item = new ViewItem("Text");
        item.putNestedExtra(null, "textStyle", "bold");
        item.putNestedExtra(null, "textSize", 16);
        HtmlTextView textView = new HtmlTextView(getContext(), item);
        final String text = this.pageContext.resolveString("@edit");
        textView.setText(text);
        view.addView(textView);

        item = new ViewItem("Input");
        item.putValue("width", -1);
        item.putValue("height", 50);
        item.putValue("margin-top", 25);
        item.putValue("textSize", 16);
        item.putValue("padding", 14);
        item.putValue("background", "#eeeeee radius(25)");
        final TextItemView txt = new TextItemView(getContext(), item);
        txt.setText(panel.title);
        txt.setSingleLine();
        txt.setHint(this.pageContext.resolveString("@title"));
        view.addView(txt);

        final TextItemView urlView = new TextItemView(getContext(), item);
        // Url and cover are prefilled here, unlike the add dialog, so the user edits the current
        // values.
        urlView.setText(panel.url);
        urlView.setSingleLine();
        urlView.setHint(this.pageContext.resolveString("@url"));
        view.addView(urlView);

        final TextItemView iconView = new TextItemView(getContext(), item);
        iconView.setText(panel.cover);
        iconView.setSingleLine();
        iconView.setHint(this.pageContext.resolveString("@icon"));
        view.addView(iconView);

        item = new ViewItem("Linear");
        item.putValue("margin-top", 15);
        ItemListView buttons = new ItemListView(getContext(), item);
        view.addView(buttons);

        item = new ViewItem("Button");
        TextButton btn = new TextButton(getContext(), item);
        btn.setText(PageController.localize("@confirm"));
        buttons.addView(btn);

        item = new ViewItem("Button");
        item.putNestedExtra(null, "margin-left", 15);
        item.putNestedExtra(null, "textColor", 0xff333333);
        item.putNestedExtra(null, "background", "#ffffff border(#f5f7fb) radius(15)");
        TextButton cancelBtn = new TextButton(getContext(), item);
        cancelBtn.setText(PageController.localize("@cancel"));
        buttons.addView(cancelBtn);

        final DialogController dialog = DialogController.create(getContext(), container);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final String newTxt = txt.getText().toString();
                final String newUrl = urlView.getText().toString();
                final String newIcon = iconView.getText().toString();
                ToastUtil.hideKeyboard(AppContext.getContext(), txt);
                ToastUtil.hideKeyboard(AppContext.getContext(), urlView);
                ToastUtil.hideKeyboard(AppContext.getContext(), iconView);
                String title = newTxt == null ? "" : newTxt.trim();
                String url = newUrl == null ? "" : newUrl.trim();
                if (title.length() == 0 || url.length() == 0 || !url.startsWith("http")) {
                    ToastUtil.show(AppContext.getContext(), PageController.localize("@input_invalid"));
                } else {
                    String cover = newIcon == null ? "" : newIcon.trim();
                    dialog.dismiss();
                    try {
                        // The update returns how many shortcuts changed; the list reloads only if
                        // at least one did, so an id that matches nothing leaves the page
                        // untouched.
                        int count = ShortcutManager.updateShortcutById(panel.id, url, title, cover);
                        if (count >= 1) {
                            reload();
                        }
                    }catch (Exception e) {
                    }
                }
            }
        });
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.hideKeyboard(AppContext.getContext(), txt);
                ToastUtil.hideKeyboard(AppContext.getContext(), urlView);
                ToastUtil.hideKeyboard(AppContext.getContext(), iconView);
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setHeight(-1, false);
        dialog.setBackground(DrawableUtils.createRoundRect(0, 0.0F));
        dialog.showAt(DialogController.GRAVITY_CENTER);
    }

    /**
     * Deletes the panel's stored shortcut and returns the number of removed entries.
     */
    public int dispatchSelection(Panel panel) {
        int count = ShortcutRepository.deleteShortcut(panel);
        // The row is taken off the list only when exactly one shortcut was deleted; 0 or more than
        // 1 leaves the list as it is.
        if (count == 1) {
            removeItem(panel, true);
        }
        return count;
    }
}
