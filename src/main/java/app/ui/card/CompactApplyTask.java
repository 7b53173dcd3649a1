/*
 * Takes a panel fetched by a CompactLoadTask, on the main thread, and binds it to the owning
 * section unless that section's activity is already destroyed.
 */
package app.ui.card;

import app.common.log.Logger;
import app.feed.Panel;
import app.expression.PageController;

public class CompactApplyTask implements Runnable {
    public final CompactLoadTask loadTask;
    public final Panel panel;

    public CompactApplyTask(CompactLoadTask loadTask, Panel panel) {
        this.loadTask = loadTask;
        this.panel = panel;
    }

    @Override
    public void run() {
        // When the activity is gone, the url is logged and the result is dropped.
        if (PageController.isActivityDestroyed(loadTask.owner.getContext())) {
            Logger.log("SC_DES", loadTask.controller.url);
            return;
        }
        CompactSection.bindItem(loadTask.owner, panel, loadTask.position, loadTask.json);
    }
}
