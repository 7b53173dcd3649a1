/*
 * Starts, resumes, restarts, pauses and deletes downloads, and pages through the stored download
 * records. It keeps one shared instance with a fixed thread pool and a map from task id to the
 * live DownloadTask2 objects it has started. Each task's state is also kept as a DownloadItem row
 * in the download table of BookmarkDatabase, and loadTask rebuilds a task from that row through
 * DownloadTask2.fromRecord. Running tasks drop themselves from the map through removeFromCache
 * when they finish. queryDownloads reads a page of rows and marks as paused any row that claims to
 * be downloading but has no entry in the map.
 */
package app.download.task;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;

import app.core.AppContext;
import app.core.MessageSender;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.query.QueryBuilder;
import app.browser.bookmark.BookmarkDatabase;
import d.b.task.db.DownloadItem;
import d.b.task.db.UploadProperties;
import app.feed.FeedItem;
import app.feed.Panel;
import app.config.BrowserUtils;

import com.raltarel.webapp.dao.DownloadDao;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class DownloadManager {

    /**
     * Set by the first getInstance call. The Context passed then is not stored, because the
     * constructor ignores it.
     */
    public static DownloadManager instance;

    /**
     * Sized once from BrowserUtils.getThreadCount(). Each submitted DownloadTask2.run holds one of
     * these threads for its whole download, while its byte ranges run on the task's own
     * WorkerPool.
     */
    public ExecutorService executor;
    /**
     * Keyed by task id. Entries are added by submitTask, resumeTask and the uncached path of
     * restartTask, and removed by cancelAndRemove and removeFromCache. isRunning treats any entry
     * as running.
     */
    public Map<Long, DownloadTask2> tasks = new HashMap<Long, DownloadTask2>();

    public DownloadManager(Context context) {
        this.executor = Executors.newFixedThreadPool(BrowserUtils.getThreadCount());
    }

    public static DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    /**
     * Always builds a new task from the stored row, even when one is cached, and replaces the map
     * entry. A row with status 2 is returned without being submitted. Otherwise clearProgress
     * deletes the partial file and its counters, so the download starts again from byte 0. Returns
     * null when there is no row or the load fails.
     */
    public DownloadTask2 resumeTask(long taskId) {
        DownloadTask2 downloadTask = this.loadTask(taskId);
        if (downloadTask != null) {
            if (downloadTask.getStatus() == 2) {
                return downloadTask;
            }
            downloadTask.clearProgress();
            downloadTask.setStatus(0);
            executor.submit(downloadTask);
            tasks.put(taskId, downloadTask);
        }
        return downloadTask;
    }

    /**
     * Keeps progress, unlike resumeTask, so run picks up from the saved range positions. A cached
     * task is resubmitted only when its status is 6, 0 or 4; any other status, such as 2 or 5,
     * returns it unchanged. An uncached task is loaded and submitted whatever its stored status
     * is.
     */
    public DownloadTask2 restartTask(long taskId) {
        DownloadTask2 downloadTask = this.getCachedTask(taskId);
        if (downloadTask != null) {
            if (downloadTask.getStatus() == 6 || downloadTask.getStatus() == 0
                    || downloadTask.getStatus() == 4) {
                downloadTask.setStatus(0);
                executor.submit(downloadTask);
            }
        } else {
            downloadTask = this.loadTask(taskId);
            if (downloadTask != null) {
                downloadTask.setStatus(0);
                executor.submit(downloadTask);
                tasks.put(taskId, downloadTask);
            }
        }
        return downloadTask;
    }

    public DownloadTask2 getCachedTask(long taskId) {
        return tasks.get(taskId);
    }

    public boolean isRunning(long taskId) {
        return tasks.containsKey(taskId);
    }

    /**
     * Every exception, including a failure to open the database, is swallowed, so null means
     * either no row or an error.
     */
    public DownloadTask2 loadTask(long taskId) {
        try {
            BookmarkDatabase db = BookmarkDatabase.getInstance();
            DownloadDao dao = db.getDao().getDownloadDao();
            DownloadItem record = dao.load(taskId);
            if (record != null) {
                return DownloadTask2.fromRecord(record);
            }
        } catch (Exception ignore) {
        }
        return null;
    }

    public DownloadTask2 findTask(long taskId) {
        // Looks in the cache first so callers change the live object whose status the running
        // range loops read.
        DownloadTask2 task = this.getCachedTask(taskId);
        if (task != null) {
            return task;
        }
        return this.loadTask(taskId);
    }

    /**
     * Only sets status 6 in memory. A running download sees it after its next buffer through
     * ProgressTracker.updateStatus. On a task that was just loaded and is not running, nothing is
     * written to the database.
     */
    public void pauseTask(DownloadTask2 task) {
        task.setStatus(6);
    }

    public void pauseTaskById(long taskId) {
        DownloadTask2 task = this.findTask(taskId);
        if (task != null) {
            this.pauseTask(task);
        }
    }

    public DownloadTask2 submitTask(DownloadTask2 task) {
        // A second submit with the same id returns the task already in the map and does not start
        // another download.
        DownloadTask2 existTask = tasks.get(task.getTaskId());
        if (existTask != null) {
            return existTask;
        }

        task.setStatus(0);

        DownloadTask2 dbTask = this.loadTask(task.getTaskId());
        if (dbTask == null) {
            DownloadItem record = new DownloadItem();
            record.id = -1;
            record.url = task.getUrl();
            record.title = task.getFileName();
            // The directory and file name are joined without a separator, the same way run builds
            // its path, so the directory must end with one.
            record.content = task.getDirectory() + task.getFileName();
            record.create_time = System.currentTimeMillis();
            record.setHeaders(task.headers);

            long taskId = insertRecord(record);
            // When insertRecord returns -1 the task keeps its earlier record and id. If that
            // record is null, run returns without doing anything.
            if (taskId >= 0 || taskId == -99) {
                task.setRecord(record);
                task.setTaskId(taskId);
            }

            // The broadcast is sent even when the insert failed.
            MessageSender.sendToAll(58000500, 0, 1, record);
        }

        executor.submit(task);
        // The map entry is added after the insert, so its key is the id the insert returned.
        tasks.put(task.getTaskId(), task);

        return task;
    }

    /**
     * Returns the new row id. After a DaoException or a corrupt database it drops and recreates
     * the download table, which removes every stored download, and returns -99. Any other
     * exception returns -1.
     */
    public long insertRecord(DownloadItem record) {
        try {
            BookmarkDatabase db = BookmarkDatabase.getInstance();
            return db.getDao().getDownloadDao().insert(record);
        } catch (DaoException e) {
            e.printStackTrace();
            // rebuild the download table; -99 marks the record as not stored
            try {
                SQLiteDatabase sqdb = BookmarkDatabase.openDatabase();
                DownloadDao.dropTable(sqdb, false);
                DownloadDao.createTable(sqdb, false);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return -99;
        } catch (SQLiteDatabaseCorruptException e) {
            e.printStackTrace();
            try {
                SQLiteDatabase sqdb = BookmarkDatabase.openDatabase();
                DownloadDao.dropTable(sqdb, false);
                DownloadDao.createTable(sqdb, false);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return -99;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public void deleteRecord(long taskId) {
        try {
            BookmarkDatabase db = BookmarkDatabase.getInstance();
            db.getDao().getDownloadDao().deleteByKey(taskId);
        } catch (Exception ignore) {
        }
    }

    public void cancelAndRemove(DownloadTask2 task) {
        // Status is set first so the range loops stop after their current buffer. The entry is
        // then removed from the map and the database, and the partial file stays on disk.
        task.pause();
        tasks.remove(task.getTaskId());
        this.deleteRecord(task.getTaskId());
    }

    public void deleteTask(long taskId) {
        DownloadTask2 downloadTask = this.findTask(taskId);
        if (downloadTask != null) {
            this.cancelAndRemove(downloadTask);
        }
    }

    /**
     * The page number starts at 1, for example count 20 and page 3 give offset 40. category is a
     * comma list of type numbers, and entries that are not numbers are dropped, so "1,x,3" filters
     * on TYPE in (1, 3). If every entry is dropped, no filter is applied. Any failure returns the
     * panel with whatever rows it already holds.
     */
    public static Panel queryDownloads(Context context, JSONObject args) {
        DownloadManager service = DownloadManager.getInstance(AppContext.getContext());
        Panel panel = new Panel();

        try {
            int pageSize = args.optInt("count", 32);
            int page = args.optInt("page", 1);
            int offset = (page - 1) * pageSize;
            String categoryStr = args.optString("category", null);
            List<Integer> typeList = null;
            if (categoryStr != null) {
                String[] cats = categoryStr.split(",");
                typeList = new ArrayList<Integer>();
                for (int i = 0; i < cats.length; i++) {
                    try {
                        typeList.add(Integer.parseInt(cats[i]));
                    } catch (NumberFormatException ignore) {
                    }
                }
            }

            BookmarkDatabase db = BookmarkDatabase.getInstance();
            DownloadDao dao = db.getDao().getDownloadDao();
            QueryBuilder<DownloadItem> queryBuilder = dao.queryBuilder();
            queryBuilder.limit(pageSize);
            queryBuilder.offset(offset);
            queryBuilder.orderAsc(UploadProperties.CREATE_TIME);
            if (typeList != null) {
                if (typeList.size() == 1) {
                    queryBuilder.where(UploadProperties.TYPE.eq(typeList.get(0)));
                } else if (typeList.size() > 1) {
                    queryBuilder.where(UploadProperties.TYPE.in(typeList));
                }
            }
            List<DownloadItem> list = queryBuilder.list();
            // If the query returns some other List type, the panel stays empty.
            if (list instanceof ArrayList) {
                // a "downloading" record without a running task was interrupted
                for (FeedItem item : list) {
                    if (item.status == 2 && !service.isRunning(item.id)) {
                        // This change is made only in the returned objects and is not written back
                        // to the database.
                        item.status = 6;
                    }
                }
                // Rows are Panels, as the list pages take them, like the other stores' lists.
                for (FeedItem item : list) {
                    panel.addItem(new Panel(item));
                }
            }
        } catch (Exception ignore) {
        }

        return panel;
    }

    public static void removeFromCache(long taskId) {
        DownloadManager service = DownloadManager.getInstance(AppContext.getContext());
        service.tasks.remove(taskId);
    }

    /**
     * Points the stored row at the new file's name and absolute path. The file itself is not moved
     * here, and a missing row or any error leaves the row unchanged.
     */
    public void renameRecord(long taskId, File newFile) {
        try {
            BookmarkDatabase db = BookmarkDatabase.getInstance();
            AbstractDao dao = db.getDao().getDownloadDao();
            FeedItem record = (DownloadItem) dao.load(taskId);
            if (record != null) {
                record.title = newFile.getName();
                record.content = newFile.getAbsolutePath();
                dao.update(record);
            }
        } catch (Exception ignore) {
        }
    }
}
