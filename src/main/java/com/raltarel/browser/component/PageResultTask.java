/*
 * Delivers a finished page load to its PageStmBottomMenu: it drops the result if the menu is
 * refreshing, or else passes the page and panel on and refreshes the title.
 */
package com.raltarel.browser.component;

import app.feed.Panel;

public class PageResultTask implements Runnable {
	public final PageLoader loader;
	public final Panel panel;
	
	public PageResultTask(PageLoader loader, Panel panel) {
		this.loader = loader;
		this.panel = panel;
	}
	public void run() {
		if (PageStmBottomMenu.checkRefreshing(loader.menu)) {
			return;
		}
		loader.menu.onDataLoaded(loader.page, panel);
		PageStmBottomMenu.refreshListOf(loader.menu);
	}
}
