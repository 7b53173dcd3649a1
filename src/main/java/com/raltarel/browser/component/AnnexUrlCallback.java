/*
 * Handles the attachment URL dialog result: for code 0x2711 with text starting "http", it writes
 * that URL into the long-pressed row.
 */
package com.raltarel.browser.component;

import app.cell.helper.CardItem;
import app.common.ResultCallback;

public class AnnexUrlCallback implements ResultCallback {
    public final AnnexMenuListener menuListener;

    public AnnexUrlCallback(AnnexMenuListener listener) {
        this.menuListener = listener;
    }

    @Override
    public void onResult(int code, String err, Object data) {
        if (code == 0x2711) {
            String url = (String) data;
            if (url.startsWith("http")) {
                AnnexMenuListener listener = menuListener;
                // The stored view is cast back to CardItem, since AnnexLongClickListener builds
                // this menu inside its CardItem check.
                listener.annexListener.pageUpload.applyMediaUrl((CardItem) listener.view, url);
            }
        }
    }
}
