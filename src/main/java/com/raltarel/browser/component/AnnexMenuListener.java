/*
 * Turns the attachment menu choice into a PageUpload call. Entry 0 makes the row's cover the share
 * cover, entry 1 makes it the author avatar, and entry 2 opens a URL dialog prefilled with the
 * row's url whose answer goes to AnnexUrlCallback.
 */
package com.raltarel.browser.component;

import android.view.View;

import app.expression.PageController;
import app.feed.Panel;

import ext.ui.menu.ActionMenu.ActionMenuListener;
import ext.ui.menu.ActionSheetItem;

public class AnnexMenuListener implements ActionMenuListener {
    public final AnnexLongClickListener annexListener;
    public final Panel item;
    public final View view;

    public AnnexMenuListener(AnnexLongClickListener listener, Panel item, View view) {
        this.annexListener = listener;
        this.item = item;
        this.view = view;
    }

    @Override
    public boolean onItemClick(int index, ActionSheetItem actionItem) {
        if (index == 0) {
            annexListener.pageUpload.setCoverImage(item.cover);
        } else if (index == 1) {
            annexListener.pageUpload.setCover(item.cover);
        } else if (index == 2) {
            annexListener.pageUpload.fetchUpload(PageController.localize("@edit_attach_url"), item.url,
                    new AnnexUrlCallback(this));
        }
        // Any index, including unmatched ones, is reported as handled.
        return true;
    }
}
