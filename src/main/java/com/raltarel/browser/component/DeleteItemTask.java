/*
 * Worker-thread half of a single-bookmark delete: it removes the bookmark through BookmarkUtils,
 * then posts a DeleteItemCallback to the page's handler so the flag reset and list update happen
 * there.
 */
package com.raltarel.browser.component;

import app.browser.bookmark.BookmarkUtils;
import app.feed.Panel;

public class DeleteItemTask implements Runnable {

    public final PageBookmark bookmark;
    public final Panel item;

    public DeleteItemTask(PageBookmark bookmark, Panel item) {
        this.bookmark = bookmark;
        this.item = item;
    }

    @Override
    public void run() {
        BookmarkUtils.deleteBookmark(item);
        PageBookmark.messengerOf(bookmark).post(new DeleteItemCallback(this));
    }
}
