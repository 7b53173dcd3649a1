package com.raltarel.browser.component;

import app.browser.bookmark.ScriptStore;
import app.core.AppContext;
import app.feed.Panel;

import org.json.JSONObject;

/**
 * 按页加载脚本列表数据, for the script manager (PageStm) or the script quick menu (PageStmBottomMenu).
 */
public class PageLoader implements Runnable {

    final PageStm stm;
    final PageStmBottomMenu menu;
    final int page;

    public PageLoader(PageStm stm, int page) {
        this.stm = stm;
        this.menu = null;
        this.page = page;
    }

    public PageLoader(PageStmBottomMenu menu, int page) {
        this.stm = null;
        this.menu = menu;
        this.page = page;
    }

    @Override
    public void run() {

        JSONObject params = new JSONObject();
        try {
            // The quick menu asks for up to 99 scripts per page; a failed put leaves args incomplete.
            if (menu != null) {
                params.put("count", 99);
            }
            params.put("page", page);
        } catch (Exception e) {
        }
        // Runs on a worker thread. The panel is applied on the UI thread: the menu's handler or
        // the manager's postToUi.
        Panel panel = ScriptStore.loadScriptList(AppContext.getContext(), params);
        if (menu != null) {
            PageStmBottomMenu.handlerOf(menu).post(new PageResultTask(this, panel));
        } else {
            stm.postToUi(new ApplyLoadedPage(this, panel));
        }
    }
}
