/*
 * Main-thread half of a ListSection url load: if the section's activity still exists, it hides the
 * progress indicator shown by loadFromUrl and binds the fetched panel.
 */
package app.ui.card;

import app.common.log.Logger;
import app.feed.Panel;
import app.expression.PageController;

public class ListApplyTask implements Runnable {
    public final ListLoadTask loadTask;
    public final Panel panel;

    public ListApplyTask(ListLoadTask loadTask, Panel panel) {
        this.loadTask = loadTask;
        this.panel = panel;
    }

    @Override
    public void run() {
        // A destroyed activity gets a log line and no view changes.
        if (PageController.isActivityDestroyed(loadTask.owner.getContext())) {
            Logger.log("HL_DES", loadTask.controller.url);
            return;
        }
        loadTask.owner.list.setProgressVisible(false);
        ListSection.bindItem(loadTask.owner, panel, loadTask.position, loadTask.json);
    }
}
