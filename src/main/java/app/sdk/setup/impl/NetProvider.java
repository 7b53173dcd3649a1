package app.sdk.setup.impl;

import android.app.Application;
import android.text.TextUtils;
import android.webkit.URLUtil;

import org.json.JSONObject;

import java.io.File;

import app.core.AppContext;
import app.download.task.DownloadManager;
import app.download.task.DownloadTask2;
import app.download.task.DownloadTask3;
import app.net2.NetClient;

/**
 * The download engine behind NetClient: a url becomes a task of the DownloadManager, and the task
 * id is what pause, resume and cancel take (in the roles resume, delete and pause). A url that is not http(s) gives -2.
 */
public class NetProvider implements app.net2.NetProvider {
    public final Application app;

    public NetProvider(Application app) {
        this.app = app;
    }

    /**
     * Downloads url into dir (the download folder when null) under fileName (guessed from the url
     * when null).
     */
    @Override
    public long submit(String url, String dir, String fileName, NetClient.NetCallback callback) {
        return start(new DownloadTask2(), url, dir, fileName, null);
    }

    /**
     * Downloads url into the "dir" of the options with their "headers"; an HLS playlist is
     * fetched segment by segment.
     */
    @Override
    public long submitJson(String url, JSONObject options, NetClient.NetCallback callback) {
        DownloadTask2 task = url != null && url.contains(".m3u8") ? new DownloadTask3() : new DownloadTask2();
        return start(task, url, options.optString("dir", null), null, options.optJSONObject("headers"));
    }

    private long start(DownloadTask2 task, String url, String dir, String fileName, JSONObject headers) {
        if (url == null || !URLUtil.isNetworkUrl(url)) {
            return -2;
        }
        if (dir == null) {
            dir = AppContext.getInstance().getDownloadDir(null).getAbsolutePath();
        }
        task.setUrl(url);
        task.setDirectory(dir.endsWith(File.separator) ? dir : dir + File.separator);
        task.setFileName(!TextUtils.isEmpty(fileName) ? fileName : URLUtil.guessFileName(url, null, null));
        task.setHeaders(headers);
        return DownloadManager.getInstance(app).submitTask(task).getTaskId();
    }

    // The app's callers give the three their roles: pause continues a download where it stopped,
    // resume deletes it, and cancel pauses it.
    @Override
    public void restart(long id) {
        DownloadManager.getInstance(app).restartTask(id);
    }

    @Override
    public void delete(long id) {
        DownloadManager.getInstance(app).deleteTask(id);
    }

    @Override
    public void pause(long id) {
        DownloadManager.getInstance(app).pauseTaskById(id);
    }
}
