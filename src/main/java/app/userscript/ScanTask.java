/*
 * Background scan for user scripts that apply to a page URL. It stops for null or destroyed pages
 * and for URLs that RuleStore matches with rule type 4, then loads up to 99 scripts with status 3
 * from ScriptStore. Scripts whose exclude, include and match rules accept the URL are prepared
 * with wrapScriptContent and collected. The list goes to ScanDone through the main handler.
 */
package app.userscript;

import android.content.Context;

import app.browser.bookmark.RuleStore;
import app.browser.bookmark.ScriptStore;
import app.cell.helper.PageWeb;
import app.core.AppContext;
import app.feed.FeedItem;
import app.json.JsonBuilder;

import java.util.ArrayList;

import org.json.JSONObject;

public class ScanTask implements Runnable {
    public final String url;
    public final PageWeb page;

    public ScanTask(final UserScriptManager manager, final PageWeb page, final String url) {
        this.page = page;
        this.url = url;
    }

    @Override
    public void run() {
        PageWeb pageWeb = page;
        if (pageWeb == null) {
            return;
        }
        if (pageWeb.isDestroyed()) {
            return;
        }
        // A rule match here suppresses the whole scan for this URL.
        if (RuleStore.matchesUrl(url, 4)) {
            return;
        }
        JSONObject params = new JSONObject();
        JsonBuilder.putInto(params, "count", 99);
        JsonBuilder.putInto(params, "status", 3);
        Context context = AppContext.getContext();
        FeedItem feedItem = ScriptStore.loadScriptList(context, params);
        // The list is posted even when empty; ScanDone then injects nothing.
        ArrayList matches = new ArrayList();
        if (feedItem != null && feedItem.items != null) {
            int size = feedItem.items.size();
            for (FeedItem item : feedItem.items) {
                if (UserScriptManager.matchesRule(url, item)) {
                    ScriptStore.wrapScriptContent(item);
                    matches.add(item);
                }
            }
        }
        AppContext.getMainHandler().post(new ScanDone(this, matches));
    }
}
