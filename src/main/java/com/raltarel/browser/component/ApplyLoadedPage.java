/*
 * Runs on the page's UI handler after a page of scripts loads: unless PageStm is destroyed, it
 * hands over the page number and panel, then refreshes the title.
 */
package com.raltarel.browser.component;

import app.feed.Panel;

class ApplyLoadedPage implements Runnable {

    private final PageLoader loader;
    private final Panel item;

    public ApplyLoadedPage(PageLoader loader, Panel item) {
        this.loader = loader;
        this.item = item;
    }

    @Override
    public void run() {
        if (!loader.stm.isLoadStopped()) {
            loader.stm.applyLoadedData(loader.page, item);
            loader.stm.refreshList();
        }
    }
}
