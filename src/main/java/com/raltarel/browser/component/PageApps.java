/*
 * A tab pager that logs when it is selected and handles back by selecting a tab through a scheme.
 */
package com.raltarel.browser.component;

import android.content.Context;

import app.common.log.Logger;
import app.browser.nav.TabPagerCell;
import app.model.template.ViewItem;
import app.cell.helper.CellHelper;

public class PageApps extends TabPagerCell {

    public PageApps(Context context, ViewItem template) {
        super(context, template);
    }

    // 事件 --------------------------------------------------------------------

    @Override
    public void onSelected() {
        super.onSelected();

        Logger.log("R_SCREEN");
    }

    @Override
    public boolean canGoBack() {
        // Back is answered by opening the select(1) scheme on app_1, and whatever that call
        // returns is what canGoBack returns.
        String url = "method://select(1)?id=app_1";
        return CellHelper.openSchemeWithCell(getContext(), url, null, this);
    }
}
