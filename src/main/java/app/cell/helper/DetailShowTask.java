/*
 * Runnable, posted to the main thread by ImageLoadTask, that opens the detail dialog for the
 * downloaded file using that loader's context and panel.
 */
package app.cell.helper;

import java.io.File;

public class DetailShowTask implements Runnable {

    private final ImageLoadTask loader;
    private final File file;

    public DetailShowTask(ImageLoadTask loader, File file) {
        this.loader = loader;
        this.file = file;
    }

    @Override
    public void run() {
        PhotoBrowserView.showDetailDialog(loader.context, loader.panel, file);
    }
}
