/*
 * Applies one finished page load to its PageListView: unless the page was destroyed, it passes the
 * Panel to onDataLoaded, refreshes the title, saves history, then reports code 1 to any task
 * callback.
 */
package app.cell.helper;

import app.common.ResultCallback;
import app.feed.Panel;

public class Delivery implements Runnable {
    public final PageLoadTask task;
    public final Panel result;

    public Delivery(PageLoadTask task, Panel result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public void run() {
        if (!task.owner.destroyed) { // 如果已经关闭页面，则之前的加载不需要更新
            task.owner.onDataLoaded(task.mode, result);
            task.owner.updateTitle();
            task.owner.saveHistory();
            ResultCallback callback = task.callback;
            if (callback != null) { // 成功后回调
                callback.onResult(1, null, result);
            }
        }
    }
}
