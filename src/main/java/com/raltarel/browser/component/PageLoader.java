package com.raltarel.browser.component;

import app.browser.bookmark.ScriptStore;
import app.core.AppContext;
import app.feed.Panel;

import org.json.JSONObject;

/**
 * 按页加载脚本列表数据
 */
class PageLoader implements Runnable {

    final PageStm stm;
    final int page;

    public PageLoader(PageStm stm, int page) {
        this.stm = stm;
        this.page = page;
    }

    @Override
    public void run() {

        JSONObject params = new JSONObject();
        try {
            params.put("page", page);
        } catch (Exception e) {
        }
        // Runs on a worker thread. The queried panel is applied on the UI thread through postToUi.
        Panel panel = ScriptStore.queryPanel(AppContext.getContext() , params);
        stm.postToUi(new ApplyLoadedPage(this, panel));
    }
}
