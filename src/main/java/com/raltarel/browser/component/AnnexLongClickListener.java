/*
 * Long-press handler for attachment rows. For a CardItem view it opens a three-entry action sheet,
 * and an AnnexMenuListener bound to this handler, the row's Panel and the view handles the chosen
 * entry.
 */
package com.raltarel.browser.component;

import android.view.View;

import app.cell.helper.CardItem;
import app.expression.PageController;
import app.feed.Panel;

import ext.ui.menu.ActionSheet;

public class AnnexLongClickListener implements View.OnLongClickListener {
    /**
     * Owning page; the menu and URL callback reach the page's setters through this field.
     */
    public final PageUpload pageUpload;

    public AnnexLongClickListener(PageUpload pageUpload) {
        this.pageUpload = pageUpload;
    }

    @Override
    public boolean onLongClick(View view) {
        if (view instanceof CardItem) {
            final Panel item = ((CardItem) view).getData();
            ActionSheet actionSheet = new ActionSheet(view.getContext());
            actionSheet.setMode(1);
            actionSheet.setItems(new String[]{PageController.localize("@set_cover"), PageController.localize("@set_avatar"),
                    PageController.localize("@edit_attach_url")});
            actionSheet.setListener(new AnnexMenuListener(this, item, view));
            actionSheet.show(view);
            return true;
        }
        // Non-CardItem views get no menu, and returning false leaves the press unhandled.
        return false;
    }
}
