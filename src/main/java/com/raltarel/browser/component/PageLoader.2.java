package com.raltarel.browser.component;

import app.browser.bookmark.ScriptStore;
import app.core.AppContext;
import app.feed.Panel;

import org.json.JSONObject;

public class PageLoader implements Runnable {
	public final PageStmBottomMenu menu;
	public final int page;
	
	public PageLoader(PageStmBottomMenu menu, int page) {
		this.menu = menu;
		this.page = page;
	}
	public void run() {
		JSONObject args = new JSONObject();
		try {
			// Asks for up to 99 scripts per page; a failed put leaves args incomplete.
			int count = 99;
			args.put("count", count);
			args.put("page", page);
		} catch (Exception e) {
			// ignore exception;
		}
		Panel panel = ScriptStore.queryScripts(AppContext.getContext(), args); 
		// Posts the result so it is delivered on the menu's handler.
		PageStmBottomMenu.handlerOf(menu).post(new PageResultTask(this, panel));
	}
}
