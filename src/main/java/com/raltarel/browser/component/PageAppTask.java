/*
 * Hosts a template page with a task view keyed "app_task_view", which it refreshes on each resume
 * and forwards the "closeAllTask" action to. The "back" action goes to the nearest section
 * ancestor when that is a PageCustom, and otherwise to this page.
 */
package com.raltarel.browser.component;

import android.content.Context;

import com.raltarel.browser.cell.StackCell2;

import app.registry.LoadListener;
import app.browser.nav.TemplateContainerPage;
import app.model.template.ViewItem;
import app.cell.helper.CellHelper;
import app.cell.helper.PageView;

import org.json.JSONObject;

public class PageAppTask extends TemplateContainerPage {

    public PageAppTask(Context context, ViewItem template) {
        super(context, template);
    }

    @Override
    public void loadPageWithCallback(String action, JSONObject args, LoadListener callback) {
        if ("back".equals(action)) {
            // canGoBack's return value is dropped in both branches, and "back" returns without
            // calling the callback or the superclass.
            PageView findPage = CellHelper.findSectionAncestorExcludingEmpty(this);
            if (findPage instanceof PageCustom) {
                findPage.canGoBack();
            } else {
                canGoBack();
            }
            return;
        } else if ("closeAllTask".equals(action)) {
            StackCell2 findViewById = (StackCell2) findViewByKey("app_task_view");
            if (findViewById != null) {
                findViewById.handleEvent(action, args);
            }
            return;
        }
        super.loadPageWithCallback(action, args, callback);
    }

    @Override
    public void onResume() {
        super.onResume();

        StackCell2 findViewById = (StackCell2) findViewByKey("app_task_view");
        if (findViewById != null) {
            findViewById.refresh();
        }
    }
}
