/*
 * Main-thread step of ScanTask that injects the matched script items into the page's menu; an
 * empty list injects nothing.
 */
package app.userscript;

import java.util.ArrayList;

public class ScanDone implements Runnable {
    public final ArrayList items;
    public final ScanTask scanTask;

    public ScanDone(final ScanTask scanTask, final ArrayList items) {
        this.scanTask = scanTask;
        this.items = items;
    }

    @Override
    public void run() {
        if (items.size() == 0) {
            return;
        }
        scanTask.page.injectMenuItems(items);
    }
}
