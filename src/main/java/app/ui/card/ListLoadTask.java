/*
 * Fetches a panel for a ListSection on a worker thread through a blocking PageTask load, then
 * posts the result to the main thread as a ListApplyTask.
 */
package app.ui.card;

import app.core.AppContext;
import app.bridge.system.PageTask;
import app.feed.Panel;
import app.expression.PageController;

import org.json.JSONObject;

public class ListLoadTask implements Runnable {
    public final ListSection owner;
    public final PageController controller;
    public final int position;
    public final JSONObject json;

    public ListLoadTask(ListSection owner, PageController controller, int index, JSONObject props) {
        this.owner = owner;
        this.controller = controller;
        this.position = index;
        this.json = props;
    }

    @Override
    public void run() {
        PageTask task = new PageTask(controller, false);
        // The result, null included, is passed on unchecked.
        final Panel panel = task.load();

        AppContext.getMainHandler().post(new ListApplyTask(this, panel));
    }
}
