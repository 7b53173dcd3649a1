package app.cell.helper;

import app.common.ResultCallback;
import app.core.ObserverHandler;
import app.expression.PageController;
import app.feed.Panel;
import app.bridge.system.PageTask;

public class PageLoadTask implements Runnable {
    public final PageListView owner;
    public final int mode;
    public final ResultCallback callback;

    public PageLoadTask(PageListView listView, int mode, ResultCallback callback) {
        this.owner = listView;
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public void run() {
        PageController pageController = PageListView.getPageInfo(owner);
        Panel panel = new PageTask(pageController, false).load();
        ObserverHandler notify = PageListView.getPageSource(owner);
        Delivery delivery = new Delivery(this, panel);
        // The Delivery runs later through the owner's handler, and only then does the result reach
        // the page.
        notify.post(delivery);
    }
}
