/*
 * Finishes a chapter fetch on the UI thread: it clears the reader's loading flag, removes the
 * loading view if the request showed it, then gives the chapter to the callback with code 5.
 */
package app.cell.helper;

import app.feed.Panel;

public class ChapterPostTask implements Runnable {
    public final ChapterLoader loader;
    public final Panel chapter;

    public ChapterPostTask(ChapterLoader loader, Panel result) {
        this.loader = loader;
        this.chapter = result;
    }

    @Override
    public void run() {
        ReaderPage.setLoading(loader.reader, false);
        if(loader.showLoading) loader.reader.onVisibilityChanged(false);
        if(loader.callback != null) loader.callback.onResult(5, null, chapter);
    }
}
