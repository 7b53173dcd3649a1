/*
 * Callback that DownloadTask passes to evaluateScript; it holds the task so the script's name is
 * reachable when the evaluation result arrives.
 */
package app.userscript;

import android.webkit.ValueCallback;

public class DownloadCallback implements ValueCallback {
    public final DownloadTask downloadTask;

    public DownloadCallback(final DownloadTask downloadTask) {
        this.downloadTask = downloadTask;
    }

    @Override
    public void onReceiveValue(final Object value) {
        String key = downloadTask.name;
    }
}
