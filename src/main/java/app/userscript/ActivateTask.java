/*
 * Prepares one user-script item with ScriptStore.wrapScriptContent on the calling worker thread,
 * then posts ActivateDone to the main handler so the page is touched only on the main thread.
 */
package app.userscript;

import app.browser.bookmark.ScriptStore;
import app.cell.helper.PageWeb;
import app.core.AppContext;
import app.feed.FeedItem;

public class ActivateTask implements Runnable {
    public final FeedItem item;
    public final PageWeb page;

    public ActivateTask(final UserScriptManager manager, final FeedItem item, final PageWeb page) {
        this.item = item;
        this.page = page;
    }

    @Override
    public void run() {
        ScriptStore.wrapScriptContent(item);
        AppContext.getMainHandler().post(new ActivateDone(this));
    }
}
