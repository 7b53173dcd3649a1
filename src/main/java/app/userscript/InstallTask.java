/*
 * Work behind queryAndInstall: skips pages that are null or destroyed, loads the .user.js text,
 * parses its header with ScriptStore into a FeedItem and posts InstallDone to the main handler
 * with that item, which may be null.
 */
package app.userscript;

import app.browser.bookmark.ScriptStore;
import app.cell.helper.PageWeb;
import app.common.ResourceRequest;
import app.core.AppContext;
import app.feed.FeedItem;

public class InstallTask implements Runnable {
    public final String url;
    public final PageWeb page;

    public InstallTask(final UserScriptManager manager, final PageWeb page, final String url) {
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
        String text = ResourceRequest.loadText(url);
        final FeedItem feedItem = ScriptStore.parseUserScriptHeader(text, url);
        AppContext.getMainHandler().post(new InstallDone(this, feedItem));
    }
}
