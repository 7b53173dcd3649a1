package com.raltarel.browser.component;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

import app.browser.bookmark.RuleStore;
import app.common.ResultCallback;
import app.menu.FormViews;
import app.expression.PageController;
import app.feed.FeedItem;
import app.feed.Site;
import app.feed.Panel;
import app.browser.nav.SettingsPage;
import app.registry.LoadListener;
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
 * @Description 自定义规则编辑
 */
public class PageAbpRuleCustom extends SettingsPage {
    public ActionSheet popupMenu;
    public ViewItem itemTemplate;
    public ViewItem emptyTemplate;

    public PageAbpRuleCustom(Context paramContext, ViewItem paramViewItem) {
        super(paramContext, paramViewItem);
        new ResultCallback() {
            @Override
            public void onResult(int param1Int, String param1String, Object param1Object) {
                if (param1Int == 1)
                    PageAbpRuleCustom.this.onResume();
            }
        };
    }

    public final void showAddRuleDialog() {
        // The dialog starts empty, with a localized title and hint.
        FormViews.showInputDialog(getContext(), PageController.localize("@add_abp_rule_custom"), "",
                PageController.localize("@add_abp_rule_custom_hint"), new ResultCallback() {
                    @Override
                    public void onResult(int param1Int, String param1String, Object param1Object) {
                        // Only result code 10001 with a String payload counts as a submitted rule;
                        // any other result does nothing.
                        if (param1Int == 10001 && param1Object instanceof String) {
                            String rule = (String) param1Object;
                            // Only the empty string is rejected; text made only of spaces is still
                            // stored.
                            if (rule.length() > 0) {
                                FeedItem feedItem = new FeedItem();
                                feedItem.content = rule;
                                // The rule is stored before reload runs, so the reload can pick up
                                // the new entry.
                                RuleStore.addCustomRule(feedItem, false);
                                PageAbpRuleCustom.this.reload();
                            }
                        }
                    }
                });
    }

    @Override
    public ArrayList<FeedItem> prepareItems(ArrayList<FeedItem> paramArrayList, int paramInt) {
        if (paramArrayList != null && paramArrayList.size() != 0) {
            for (int i = 0; i < paramArrayList.size(); i++) {
                FeedItem feedItem = paramArrayList.get(i);
                // Only items with an o_id are restyled; the rest pass through unchanged.
                if (feedItem.o_id != null) {
                    ((Panel)feedItem).template = this.itemTemplate;
                    // The title is a fixed "*", and desc puts a label before the rule text, e.g.
                    // content "##.ad" gives desc "规则：##.ad".
                    feedItem.title = "*";
                    feedItem.desc = "规则：" + feedItem.content;
                }
            }
        }
        return paramArrayList;
    }

    @Override
    public void applyConfig(Context paramContext, ViewItem paramViewItem) {
        // A text-type template with centered text of size 20, used only for the empty-list
        // message.
        this.emptyTemplate = new ViewItem(ViewType.Text.getCode());
        this.emptyTemplate.putNestedExtra(null, "width", Integer.valueOf(-1));
        this.emptyTemplate.putNestedExtra(null, "height", Integer.valueOf(-1));
        this.emptyTemplate.putNestedExtra((String) null, "gravity", (Object) "center");
        this.emptyTemplate.putNestedExtra(null, "textSize", Integer.valueOf(20));
        this.emptyTemplate.putNestedExtra(null, "textColor", Integer.valueOf(-8947849));
        // Long press returns false, leaving the event unhandled, when there is no pageContext, the
        // list is in edit mode, or the view is not a CardItem.
        this.longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View param1View) {
                boolean bool = false;
                if (PageAbpRuleCustom.this.pageContext == null)
                    return bool;
                if (PageAbpRuleCustom.this.listView.isEditMode())
                    return bool;
                if (param1View instanceof CardItem) {
                    // The pressed card's panel is captured here, so the menu callback acts on that
                    // card even if popupMenu is replaced later.
                    final Panel panel = ((CardItem) param1View).getData();
                    // A new ActionSheet is built on every long press and stored in popupMenu,
                    // replacing any earlier one.
                    PageAbpRuleCustom.this.popupMenu = new ActionSheet(param1View.getContext());
                    PageAbpRuleCustom.this.popupMenu.setMode(1);
                    PageAbpRuleCustom.this.popupMenu.addItem(PageController.localize("@delete"), "method://deleteItem()");
                    PageAbpRuleCustom.this.popupMenu.build();
                    PageAbpRuleCustom.this.popupMenu.setListener(new ActionMenu.ActionMenuListener() {
                        @Override
                        public boolean onItemClick(int param2Int, ActionSheetItem param2ActionSheetItem) {
                            JSONObject jSONObject = new JSONObject();
                            try {
                                // The card is serialized under "cache", the key removeCacheItem
                                // reads back.
                                jSONObject.put("cache", panel.toJson());
                                return CellHelper.openSchemeWithCell(
                                        PageAbpRuleCustom.this.getContext(),
                                        param2ActionSheetItem.getUrl(),
                                        jSONObject,
                                        PageAbpRuleCustom.this);
                            } catch (Exception exception) {
                                // Any failure in toJson, put or opening the scheme makes the click
                                // report false.
                                return false;
                            }
                        }
                    });
                    // The sheet is anchored at the last touch coordinates the list view recorded.
                    PageAbpRuleCustom.this.popupMenu.show(param1View,
                            new Point(PageAbpRuleCustom.this.listView.getTouchX(),
                                    PageAbpRuleCustom.this.listView.getTouchY()));
                    // Returning true consumes the long press.
                    return true;
                }
                return false;
            }
        };
        super.applyConfig(paramContext, paramViewItem);
        // Without an "itemT" entry in the config, no item cell type is registered and restyled
        // items get a null template.
        this.itemTemplate = paramViewItem.parseNested("itemT");
        if (this.itemTemplate != null)
            this.listView.addCellType(this.itemTemplate);
        // The info cell is a Panel titled with the localized empty-list text and drawn with
        // emptyTemplate.
        Panel panel = new Panel();
        panel.template = this.emptyTemplate;
        panel.title = PageController.localize("@list_empty");
        this.listView.addCellType(this.emptyTemplate);
        this.listView.setCustomInfoCell(panel);
    }

    @Override
    public void loadPageWithCallback(String paramString, JSONObject paramJSONObject, LoadListener paramLoadListener) {
        // Commands not matched below fall through to the parent along with their listener; the
        // listener is not called for "add", "deleteItem" or "set".
        if ("add".equals(paramString)) {
            showAddRuleDialog();
        } else if ("deleteItem".equals(paramString)) {
            removeCacheItem(paramJSONObject);
        } else if ("set".equals(paramString)) {
            // "set" needs a non-null JSON object with a "key"; without a key, or when no rule
            // matches it, nothing changes.
            String str = paramJSONObject.optString("key", null);
            Object object = paramJSONObject.opt("value");
            if (str != null) {
                FeedItem feedItem = RuleStore.findRule(str);
                if (feedItem != null) {
                    // The value is stored in its string form via concatenation, e.g. 5 becomes
                    // "5"; a missing value becomes the text "null".
                    feedItem.content = "" + object;
                    RuleStore.updateCustomRule(feedItem);
                }
            }
        } else {
            super.loadPageWithCallback(paramString, paramJSONObject, paramLoadListener);
        }
    }

    public final void removeCacheItem(JSONObject paramJSONObject) {
        // The card arrives as JSON under "cache"; if that entry is absent nothing happens.
        paramJSONObject = paramJSONObject.optJSONObject("cache");
        if (paramJSONObject == null)
            return;
        // The JSON is rebuilt into a FeedItem without a Site; if parsing yields null nothing is
        // removed.
        FeedItem feedItem = Panel.parseWithResolver(paramJSONObject, (Site) null);
        if (feedItem == null)
            return;
        // The row is dropped by its o_id only when removeCustomRule returns zero or more; a
        // negative result leaves the list as it is.
        if (RuleStore.removeCustomRule(feedItem) >= 0L)
            this.listView.removeItemByKey(feedItem.o_id, true);
    }

    @Override
    public void loadPage(int paramInt) {
        // Only page 1 loads anything, since all custom rules arrive as one Panel.
        if (paramInt == 1)
            this.workerPool.execute(new Runnable() {
                @Override
                public void run() {
                    final Panel item = RuleStore.loadCustomRules(false);
                    PageAbpRuleCustom.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Skips delivery if the page was destroyed while the worker was still
                            // reading.
                            if (!PageAbpRuleCustom.this.destroyed) {
                                PageAbpRuleCustom.this.onDataLoaded(1, item);
                                PageAbpRuleCustom.this.updateTitle();
                            }
                        }
                    });
                }
            });
    }
}
