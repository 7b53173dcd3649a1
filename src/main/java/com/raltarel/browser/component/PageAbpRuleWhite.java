/*
 * Shows a settings list of custom rules from RuleStore and lets the user add, edit and delete
 * them. loadPage(1) reads the rules on workerPool and posts them back through handler into
 * onDataLoaded. prepareItems then gives each row that has an o_id the itemT template, a globe icon
 * and its content as title. Actions reach loadPageWithCallback: "add" opens an input dialog, "set"
 * writes new content for a rule key, and "deleteItem" is opened from the long-press sheet, whose
 * entry carries the row's JSON under "cache". Each store change is followed by reload() or a keyed
 * row removal so the list follows the store.
 */
package com.raltarel.browser.component;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

import app.common.ResultCallback;
import app.menu.FormViews;
import app.browser.bookmark.RuleStore;
import app.registry.LoadListener;
import app.expression.PageController;
import app.feed.FeedItem;
import app.feed.Site;
import app.feed.Panel;
import app.browser.nav.SettingsPage;
import app.model.template.ViewItem;
import app.model.template.ViewType;
import app.cell.helper.CardItem;
import app.cell.helper.CellHelper;

import ext.ui.menu.ActionMenu;
import ext.ui.menu.ActionSheet;
import ext.ui.menu.ActionSheetItem;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 白名单页面 - 显示用户添加的白名单规则列表
 */
public class PageAbpRuleWhite extends SettingsPage {

    // 属性 --------------------------------------------------------------------

    public ActionSheet popupMenu;

    /**
     * Row template parsed from the page template's "itemT" entry in applyConfig; when that entry
     * is absent it stays null, and prepareItems then assigns null to rule rows.
     */
    public ViewItem itemTemplate;

    /**
     * Built in applyConfig as a centered Text cell; it is the template of the single placeholder
     * Panel given to listView as its custom info cell.
     */
    public ViewItem emptyStyle;

    // 构造函数 ----------------------------------------------------------------

    public PageAbpRuleWhite(Context context, ViewItem template) {
        super(context, template);
        new ResultCallback() {

            @Override
            public void onResult(int resultCode, String resultMessage,
                                 Object data) {
                if (resultCode == 1) {
                    reload();
                }
            }
        };
    }

    // 方法 --------------------------------------------------------------------

    /**
     * 显示添加白名单对话框
     */
    public final void showAddDialog() {
        // The dialog starts with an empty value. Only a callback with code 10001 and a String
        // payload is acted on; any other code, a non-String payload or an empty string leaves the
        // store unchanged.
        FormViews.showInputDialog(getContext(), PageController.localize("@add_whitelist"), "",
                PageController.localize("@add_whitelist_hint"), new ResultCallback() {
                    @Override
                    public void onResult(int code, String msg, Object data) {
                        if (code == 10001 && data instanceof String) {
                            String rule = (String) data;
                            if (rule.length() > 0) {
                                // A fresh FeedItem carries only the rule text;
                                // RuleStore.addCustomRule stores it with the flag true, and
                                // reload() then refreshes the page so the new rule can show as a
                                // row.
                                FeedItem item = new FeedItem();
                                item.content = rule;
                                RuleStore.addCustomRule(item, true);
                                reload();
                            }
                        }
                    }
                });
    }

    @Override
    public ArrayList<FeedItem> prepareItems(ArrayList<FeedItem> items, int action) {
        // Null or empty input is handed back unchanged.
        if (items == null || items.size() == 0) {
            return items;
        }

        for (int i = 0; i < items.size(); i++) {
            FeedItem item = items.get(i);
            // Only items with an o_id are styled as rule rows, and the cast requires each of them
            // to be a Panel. The rule text doubles as the title: an item with content
            // "example.org" shows "example.org" beside the globe icon.
            if (item.o_id != null) {
                ((Panel) item).template = itemTemplate;
                item.title = item.content;
                item.cover = "@icon/f7_globe";
            }
        }
        return items;
    }

    @Override
    public void applyConfig(Context context, ViewItem template) {
        // 初始化一些模板
        emptyStyle = new ViewItem(ViewType.Text.getCode());
        // -1 is the value Android uses for MATCH_PARENT, so the placeholder fills both the width
        // and the height of the list.
        Integer matchParent = -1;
        emptyStyle.putNestedExtra(null, "width", matchParent);
        emptyStyle.putNestedExtra(null, "height", matchParent);
        emptyStyle.putNestedExtra((String) null, "gravity", (Object) "center");
        emptyStyle.putNestedExtra(null, "textSize", Integer.valueOf(20));
        emptyStyle.putNestedExtra(null, "textColor", Integer.valueOf(0xFF777777));

        // 长按弹出删除菜单
        longClickListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // The long press is left unhandled, returning false, when there is no pageContext,
                // when the list is in edit mode or when the view is not a CardItem.
                if (pageContext == null) {
                    return false;
                }

                if (listView.isEditMode()) {
                    return false;
                }

                if (!(v instanceof CardItem)) {
                    return false;
                }

                final Panel item = ((CardItem) v).getData();
                popupMenu = new ActionSheet(v.getContext());
                popupMenu.setMode(1);
                popupMenu.addItem(PageController.localize("@delete"), "method://deleteItem()");

                popupMenu.build();
                popupMenu.setListener(new ActionMenu.ActionMenuListener() {
                    @Override
                    public boolean onItemClick(int which, ActionSheetItem sheetItem) {
                        JSONObject args = new JSONObject();
                        // If toJson or the scheme call throws, the exception is swallowed and the
                        // click reports false.
                        try {
                            args.put("cache", item.toJson());
                            return CellHelper.openSchemeWithCell(getContext(), sheetItem.getUrl(), args, PageAbpRuleWhite.this);
                        } catch (Exception e) {
                            // ignore
                        }
                        return false;
                    }
                });

                // The sheet opens at the touch coordinates listView last recorded.
                Point p = new Point(listView.getTouchX(), listView.getTouchY());
                popupMenu.show(v, p);

                return true;
            }
        };

        // listView is used below only after the superclass configuration has run.
        super.applyConfig(context, template);

        // 获取列表项模板 (itemT)
        itemTemplate = template.parseNested("itemT");

        // 添加到 ItemListView 支持
        if (itemTemplate != null) {
            // Registering the template lets listView build the rule rows that prepareItems assigns
            // it to.
            listView.addCellType(itemTemplate);
        }

        // 设置空列表提示
        Panel emptyItem = new Panel();
        // The placeholder's template is registered as a cell type before the placeholder is set as
        // the custom info cell.
        emptyItem.template = emptyStyle;
        emptyItem.title = PageController.localize("@list_empty");
        listView.addCellType(emptyStyle);
        listView.setCustomInfoCell(emptyItem);
    }

    @Override
    public void loadPageWithCallback(String action, JSONObject args, final LoadListener callback) {
        // 处理添加白名单
        if ("add".equals(action)) {
            showAddDialog();
            return;
        }

        // 处理删除项目
        if ("deleteItem".equals(action)) {
            // args must hold the row JSON under "cache"; without it deleteItem3 returns without
            // deleting.
            deleteItem3(args);
            return;
        }

        // 处理规则输入框值变化
        if ("set".equals(action)) {
            // "set" needs a "key"; a missing key, or one RuleStore.findRule does not return a rule
            // for, is ignored. The value becomes text by string concatenation, so a missing
            // "value" is stored as the text "null".
            String key = args.optString("key", null);
            Object value = args.opt("value");
            if (key != null) {
                FeedItem rule = RuleStore.findRule(key);
                if (rule != null) {
                    rule.content = "" + value;
                    RuleStore.updateCustomRule(rule);
                }
            }
            return;
        }

        // Any other action falls through to SettingsPage; the add, deleteItem and set branches
        // return before this and never call the callback.
        super.loadPageWithCallback(action, args, callback);
    }

    // 删除项目
    public final void deleteItem3(JSONObject args) {
        JSONObject feed = args.optJSONObject("cache");
        if (feed == null) {
            return;
        }
        // 解析出 item
        final FeedItem item = Panel.parseWithResolver(feed, (Site) null);
        if (item == null) {
            return;
        }

        // 从规则存储删除
        long rs = RuleStore.removeCustomRule(item);
        // The row is removed by its o_id only when removeCustomRule reports a non-negative result,
        // so a negative result leaves the row visible.
        if (rs >= 0) {
            listView.removeItemByKey(item.o_id, true);
        }
    }

    // 事件 --------------------------------------------------------------------

    @Override
    public void loadPage(int type) {
        // 加载白名单数据
        if (type == 1) {
            // Rules are read on a worker thread and handed to the handler. They are applied only
            // while the page is not destroyed.
            workerPool.execute(new Runnable() {
                @Override
                public void run() {
                    // Type 1 is the only load this page performs; any other type returns without
                    // work.
                    final Panel page = RuleStore.loadCustomRules(true);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!destroyed) {
                                onDataLoaded(1, page);
                                updateTitle();
                            }
                        }
                    });
                }
            });
        }
    }

}
