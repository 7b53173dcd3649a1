/*
 * Fetches one chapter off the UI thread: run() calls PageTask.load() on the given controller,
 * blocking this worker, then posts the resulting Panel to the reader's UI handler inside a
 * ChapterPostTask.
 */
package app.cell.helper;

import app.bridge.system.PageTask;
import app.common.ResultCallback;
import app.expression.PageController;
import app.feed.Panel;

public class ChapterLoader implements Runnable {

    public final PageController page;
    /**
     * Passed through so that ChapterPostTask removes the loading view only when this request
     * showed it.
     */
    public final boolean showLoading;
    public final ResultCallback callback;
    public final ReaderPage reader;

    public ChapterLoader(ReaderPage reader, PageController page, boolean showLoading, ResultCallback callback) {
        this.reader = reader;
        this.page = page;
        this.showLoading = showLoading;
        this.callback = callback;
    }

    @Override
    public void run() {
        final Panel result = new PageTask(page, false).load();
        ReaderPage.getUiHandler(reader).post(new ChapterPostTask(this, result));
    }
}
