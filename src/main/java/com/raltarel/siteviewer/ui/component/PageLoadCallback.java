/*
 * Runs on a PageList's UI handler after a PageLoader finishes. It applies the loaded item, title
 * and history to that list only once the list has been resumed.
 */
package com.raltarel.siteviewer.ui.component;

import app.framework.core.item.PageItem;

/**
 * 页面加载完成之后的回调函数
 */
public class PageLoadCallback implements Runnable {
    public final PageLoader loader;
    public final PageItem item;

    public PageLoadCallback(PageLoader loader, PageItem item) {
        this.loader = loader;
        this.item = item;
    }

    @Override
    public void run() {
        if (PageList.isResumed(loader.owner)) {
            loader.owner.applyResult(loader.page, item);
            loader.owner.updateTitle();
            loader.owner.saveHistory();
        }
    }
}
