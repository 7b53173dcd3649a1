/*
 * Finishes a single-bookmark delete on the page's handler: turns focus off, which clears deleting,
 * resets refreshMode to 0 and removes that item by id.
 */
package com.raltarel.browser.component;

public class DeleteItemCallback implements Runnable {

    public final DeleteItemTask task;

    public DeleteItemCallback(DeleteItemTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.bookmark.onWindowFocus(false);
        PageBookmark.setRefreshMode(task.bookmark, 0);
        task.bookmark.removeItemById(task.item.id, true);
    }
}
