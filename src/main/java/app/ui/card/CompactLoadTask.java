/*
 * Worker-thread half of a CompactSection url load: it fetches a panel synchronously and hands it,
 * with the section, index and props, to the main thread for binding.
 */
package app.ui.card;

import app.core.AppContext;
import app.bridge.system.PageTask;
import app.feed.Panel;
import app.expression.PageController;

import org.json.JSONObject;

public class CompactLoadTask implements Runnable {
    public final CompactSection owner;
    public final PageController controller;
    public final int position;
    public final JSONObject json;

    public CompactLoadTask(CompactSection owner, PageController controller, int index, JSONObject props) {
        this.owner = owner;
        this.controller = controller;
        this.position = index;
        this.json = props;
    }

    @Override
    public void run() {
        PageTask task = new PageTask(controller, false);
        final Panel panel = task.load();

        // Views may only be touched on the main thread, so binding is posted as a
        // CompactApplyTask.
        AppContext.getMainHandler().post(new CompactApplyTask(this, panel));
    }
}
