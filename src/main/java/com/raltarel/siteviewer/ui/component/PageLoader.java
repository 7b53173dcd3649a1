/*
 * Posted to the thread pool by PageList.loadPage, it runs a PageRequest against the list's shared
 * model. It hands the result back through the list's UI handler as a PageLoadCallback.
 */
package com.raltarel.siteviewer.ui.component;

import app.framework.core.item.PageItem;
import app.framework.core.request.PageRequest;

public class PageLoader implements Runnable {
    public final PageList owner;
    public final int page;

    public PageLoader(PageList pageList, int page) {
        this.owner = pageList;
        this.page = page;
    }

    @Override
    public void run() {
        PageItem item = new PageRequest(PageList.getModel(owner), false).execute();
        PageList.getUiHandler(owner).post(new PageLoadCallback(this, item));
    }
}
