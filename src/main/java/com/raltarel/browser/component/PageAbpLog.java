/*
 * Shows a log of ad-block rule hits. loadPage reads the log from RuleStore on the worker pool and
 * posts it to the handler for onDataLoaded. prepareItems rewrites each item it receives into a
 * three-line description under itemTemplate. applyConfig builds the empty-list info cell and
 * registers the cell templates on listView. The "clear" command wipes the stored logs and resets
 * the list.
 */
package com.raltarel.browser.component;

import android.content.Context;

import app.browser.bookmark.RuleStore;
import app.expression.PageController;
import app.feed.FeedItem;
import app.feed.Panel;
import app.browser.nav.SettingsPage;
import app.registry.LoadListener;
import app.model.template.ViewItem;
import app.model.template.ViewType;

import java.util.ArrayList;

import org.json.JSONObject;

public class PageAbpLog extends SettingsPage {
    public ViewItem emptyTemplate;
    public ViewItem itemTemplate;
    
    public PageAbpLog(Context paramContext, ViewItem paramViewItem) {
        super(paramContext, paramViewItem);
    }
    
    @Override
    public ArrayList<FeedItem> prepareItems(ArrayList<FeedItem> paramArrayList, int paramInt) {
        // Null or empty input is returned as is.
        if (paramArrayList != null && paramArrayList.size() != 0) {
            for (int i = 0; i < paramArrayList.size(); i++) {
                // Each item is cast to Panel on the next line, so a non-Panel entry throws
                // ClassCastException.
                FeedItem feedItem = paramArrayList.get(i);
                ((Panel)feedItem).template = this.itemTemplate;
                // The hit count defaults to 0 when the item has no "count" extra.
                int l = feedItem.getExtraInt("count", 0);
                feedItem.cover = "@icon/f7_globe";
                // The description holds the rule text, the hit count, then the item's url, each on
                // its own line; e.g. content "||ads^" with count 3 gives a second line reading
                // 命中次数：3.
                feedItem.desc = String.format("规则：%s\n命中次数：%s\n%s", new Object[] { feedItem.content, Integer.valueOf(l), feedItem.url });
                // url is cleared only after it has been copied into desc; done in the other order,
                // the third line would read "null".
                feedItem.url = null;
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
        super.applyConfig(paramContext, paramViewItem);
        // Without an "itemT" entry in the config, no item cell type is registered and prepareItems
        // assigns a null template.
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
        // Only "clear" is handled here, and its listener is never called; every other command goes
        // to the parent with its listener.
        if ("clear".equals(paramString)) {
            clearPages(paramJSONObject);
        } else {
            super.loadPageWithCallback(paramString, paramJSONObject, paramLoadListener);
        } 
    }
    
    @Override
    public void loadPage(int paramInt) {
        // Only page 1 loads anything, since the whole log arrives as one Panel; other page numbers
        // do nothing.
        if (paramInt == 1)
            this.workerPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            final Panel item = RuleStore.getLogRules();
                            PageAbpLog.this.handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Skips delivery if the page was destroyed while the
                                            // worker was still reading.
                                            if (!PageAbpLog.this.destroyed) {
                                                PageAbpLog.this.onDataLoaded(1, item);
                                                PageAbpLog.this.updateTitle();
                                            } 
                                        }
                                    });
                        }
                    }); 
    }
    
    public final void clearPages(JSONObject param1JSONObject) {
        // The list is reset only when clearLogs reports a count above zero.
        if (RuleStore.clearLogs() > 0L)
            this.listView.resetItems(false); 
    }
}
