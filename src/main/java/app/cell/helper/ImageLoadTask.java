/*
 * Runs on a worker thread: it blocks on Glide's download of the panel's url, then posts a
 * DetailShowTask carrying the file to the main handler; any throwable ends it silently, with no
 * dialog.
 */
package app.cell.helper;

import android.content.Context;

import app.core.AppContext;
import app.feed.Panel;
import com.bumptech.glide.Glide;

import java.io.File;

public class ImageLoadTask implements Runnable {

    final Context context;
    final Panel panel;

    public ImageLoadTask(Context context, Panel panel) {
        this.context = context;
        this.panel = panel;
    }

    @Override
    public void run() {
        try {
            File file = Glide.with(context).load(panel.url).downloadOnly(Integer.MIN_VALUE,
                    Integer.MIN_VALUE).get();
            AppContext.getMainHandler().post(new DetailShowTask(this, file));
        } catch (Throwable ignore) {

        }
    }
}
