/*
 * Downloads one URL into directory plus fileName by splitting it into byte ranges that are written
 * at the same time on the task's own WorkerPool. run sends a probe request for the whole file and
 * uses its length and Content-Range header to decide how many ranges to use. It sizes the file,
 * starts downloadRange for each range and waits on a latch, then stores the final status and sends
 * a notice. The range workers share one ProgressTracker. Its synchronized methods add up bytes,
 * record each range's file position in the record's "threads" extras so a later run can resume,
 * and save and broadcast progress about once a second. Callers stop the work by changing the
 * volatile status, which each range loop checks after every buffer.
 */
package app.download.task;

import android.text.TextUtils;

import app.common.FileUtils;
import app.common.Preferences;
import app.core.AppContext;
import app.core.MessageSender;
import app.core.WorkerPool;
import app.net.HttpClient;
import app.net.HttpClient.HttpRequest;
import app.net.HttpClient.HttpResponse;
import app.browser.bookmark.BookmarkDatabase;
import d.b.task.db.DownloadItem;
import app.bridge.system.SystemApi;
import app.feed.FeedItem;
import app.feed.ItemType;
import app.feed.Site;

import com.raltarel.webapp.dao.DownloadDao;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadTask2 implements Runnable {
    public long taskId = -1;
    public String url;
    public String fileName;
    public String directory;
    // 0 pending, 2 downloading, 3 stopped, 4 failed, 5 completed, 6 paused
    public volatile long status = -1;
    public JSONObject headers;
    public DownloadItem record;

    /**
     * Each task creates its own pool, with threadCount passed as both arguments.
     */
    public WorkerPool executor;
    /**
     * Read from the channel config key "thread_count", 5 by default. run sets it to 1 when the
     * server ignores ranges.
     */
    public int threadCount;
    public boolean useSystemDownload;

    /**
     * Reads the channel config every time a task is built, including each time fromRecord runs.
     */
    public DownloadTask2() {
        Preferences pref = Site.loadConfig(AppContext.getChannel());
        threadCount = pref.getInt("thread_count", 5);
        useSystemDownload = pref.getBoolean("enable_system_download", false);
        executor = new WorkerPool(threadCount, threadCount);
    }

    public String getUrl() {
        return url;
    }

    public long getTaskId() {
        return taskId;
    }

    public long getStatus() {
        return status;
    }

    public void setStatus(long status) {
        this.status = status;
    }

    public String getDirectory() {
        return directory;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    /**
     * Does nothing here. run calls it after the check for an already finished file and before the
     * record is first saved.
     */
    public void prepare() {
    }

    public void setRecord(DownloadItem record) {
        this.record = record;
    }

    public void setHeaders(JSONObject headers) {
        this.headers = headers;
    }

    /**
     * run passes -2 as the result whenever a download fails.
     */
    public void postEvent(int result) {
        MessageSender.sendToAll(58000502, result, 0, record);
    }

    public void notifyCompleted() {
        MessageSender.sendToAll(58000504, 0, 0, record);
    }

    /**
     * Removing the task from the manager's map is what makes isRunning false for a finished task.
     */
    public void finishTask() {
        MessageSender.sendToAll(58000502, 0, 0, this.record);
        DownloadManager.removeFromCache(this.taskId);
    }

    public void notifyError() {
        MessageSender.sendToAll(58000503, 0, 0, record);
    }

    /**
     * Fetches the bytes from startByte to endByte, both included, and writes them at startByte.
     * Opening the file in "rwd" mode makes every write reach storage before it returns. It reads
     * until the stream ends and does not check the count against the range size. On a failed
     * response or any Throwable it marks the task and record failed (status 4) and broadcasts
     * through setRecordStatus.
     */
    public final void downloadRange(File file, int threadIndex, long startByte, long endByte, ProgressTracker tracker) {
        // This happens when a saved position is one past the end of its range, meaning that range
        // had already finished.
        if (startByte > endByte) return;

        RandomAccessFile raf = null;
        HttpResponse response = null;

        try {
            HttpRequest request = new HttpRequest(tracker.url);
            request.setHeader("RANGE", "bytes=" + startByte + "-" + endByte);
            if (tracker.headers != null) {
                Iterator<String> keys = tracker.headers.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    request.setHeader(key, tracker.headers.optString(key));
                }
            }

            HttpClient httpClient = new HttpClient();
            response = httpClient.execute(request);

            if (response == null || !response.isSuccessful()) {
                this.status = 4;
                tracker.setRecordStatus(4);
                return;
            }

            long contentLength = response.getContentLength();
            InputStream is = response.getStream();

            raf = new RandomAccessFile(file, "rwd");
            raf.seek(startByte);

            byte[] buffer = new byte[8192];
            long written = 0;
            int n;
            while ((n = is.read(buffer)) != -1) {
                raf.write(buffer, 0, n);
                written += n;
                // Passes the absolute file position after this chunk, which becomes this range's
                // resume point.
                tracker.onProgress(threadIndex, n, startByte + written);
                // Only status 3 or 6 ends the loop. A failure (status 4) set by another range does
                // not stop this one.
                if (tracker.updateStatus(status)) {
                    break;
                }
            }
        } catch (Throwable e) {
            this.status = 4;
            tracker.setRecordStatus(4);
        } finally {
            if (response != null) {
                try {
                    response.close();
                } catch (Throwable ignore) {
                }
            }
            if (raf != null) {
                try {
                    raf.close();
                } catch (Throwable ignore) {
                }
            }
        }
    }

    @Override
    public void run() {
        // A task without a record does nothing, as after a submitTask whose insert returned -1.
        if (this.record == null) {
            return;
        }

        long id = this.record.id;
        long initStatus = this.record.status;

        if (this.taskId == -99) {
            System.out.println("virtual task id!!!");
        }

        DownloadDao dao = null;
        try {
            BookmarkDatabase db = BookmarkDatabase.getInstance();
            dao = db.getDao().getDownloadDao();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Status 2 is saved before any network work, so the list shows the item as downloading.
        // queryDownloads turns 2 into 6 when the task is not in the manager's map.
        this.status = 2;
        this.record.status = this.status;

        HttpClient httpClient = new HttpClient();

        HttpResponse response = null;

        try {
            long downloadedBytes = this.record.getCurrentBytes();
            long totalBytes = this.record.getTotalBytes();
            File localFile = new File(this.directory + this.fileName);
            // Only a fresh download, with no recorded bytes and no total, moves to a new name. A
            // resumed download reuses its file. For "video.mp4", uniqueFileName tries video.mp4,
            // then video(1).mp4, and so on. A name whose only dot is at index 0 keeps the whole
            // name as the title and has no extension.
            if (localFile.exists() && downloadedBytes == 0 && totalBytes == 0) {
                int lastDot = this.fileName.lastIndexOf(".");
                String ext = "";
                String title = this.fileName;
                if (lastDot > 0) {
                    ext = this.fileName.substring(lastDot);
                    title = this.fileName.substring(0, lastDot);
                }
                String newFileName = uniqueFileName(title, ext, directory, 0);
                this.fileName = newFileName;
                this.record.setTitle(newFileName);
                this.record.content = this.directory + newFileName;
                localFile = new File(this.directory + newFileName);
            }
            long localSize = localFile.length();

            // The file is treated as already complete when it is not empty and its size matches
            // both the recorded total and the recorded bytes. The task then finishes without any
            // network request.
            if (localSize != 0 && totalBytes == localSize && totalBytes == downloadedBytes) {
                this.status = 5;
                this.record.status = this.status;
                if (dao != null) {
                    dao.update(this.record);
                }
                finishTask();
                return;
            }

            this.prepare();

            if (dao != null) {
                dao.update(this.record);
                MessageSender.sendToAll(58000501, 0, 0, this.record);
            }

            HttpRequest request = new HttpRequest(url);
            // The probe asks for the whole file. Its Content-Length sets the total and its
            // Content-Range header shows whether ranges are supported. Its body is never read and
            // is closed in finally.
            request.setHeader("RANGE", "bytes=0-");
            if (headers != null) {
                Iterator<String> keys = headers.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    request.setHeader(key, headers.optString(key));
                }
            }

            response = httpClient.execute(request);

            if (response == null || !response.isSuccessful()) {
                this.status = 4;
                this.record.status = this.status;
                this.postEvent(-2);
                return;
            }

            long contentLength = response.getContentLength();
            // A missing or zero length counts as a failure, because the ranges are worked out from
            // the total.
            if (contentLength <= 0) {
                this.status = 4;
                this.record.status = this.status;
                this.postEvent(-2);
                return;
            }

            // Sets the file to its full length so each range can write at its own offset through a
            // separate RandomAccessFile.
            RandomAccessFile raf = new RandomAccessFile(localFile, "rwd");
            try {
                this.record.setTotalBytes(contentLength);

                if (raf.length() != contentLength) {
                    raf.setLength(contentLength);
                }
            } finally {
                raf.close();
            }

            // Takes the item type from the MIME type, and falls back to the file name's extension
            // when that gives 0.
            int type = ItemType.fromMimeType(response.getContentType());
            if (type == 0) {
                type = ItemType.fromExtension(FileUtils.getUrlExtension(fileName));
            }
            this.record.type = type;

            String contentRange = response.getHeader("Content-Range");
            // A server that ignores ranges sends the whole file, which one thread writes from the start.
            if (TextUtils.isEmpty(contentRange)) {
                threadCount = 1;
            }

            // The constructor calls saveThreadCount, which clears the saved range positions when
            // the thread count differs from the last run, so positions from another split are
            // never reused.
            ProgressTracker tracker = new ProgressTracker(record, dao, threadCount);
            tracker.totalBytes = contentLength;
            // The byte count carries on from the recorded total, and startBytes keeps that value
            // so the speed counts only bytes from this run.
            tracker.downloadedBytes = downloadedBytes;
            tracker.startBytes = downloadedBytes;
            tracker.url = url;
            tracker.headers = headers;

            // split the file into equal ranges, resuming each from its saved position
            long[] starts = new long[threadCount];
            long[] ends = new long[threadCount];
            // With 1000 bytes on 3 threads, each range is 333 bytes: 0-332, 333-665, 666-998. A
            // saved position replaces the start when it lies inside its range or just past its
            // end, as after a finished range. The last range's end is then set to contentLength - 1.
            long bytesPerThread = contentLength / threadCount;

            for (int i = 0; i < threadCount; i++) {
                starts[i] = i * bytesPerThread;
                ends[i] = starts[i] + bytesPerThread - 1;

                long savedPos = getThreadProgress(record, i);
                // A position outside its own range is ignored. A missing position reads as 0, so
                // every range after the first starts again at its own beginning.
                if (savedPos >= starts[i] && savedPos <= (i == threadCount - 1 ? contentLength : ends[i] + 1)) {
                    starts[i] = savedPos;
                }
            }
            // The bytes left over from the division go to the last range. With 1000 bytes on 3
            // threads it becomes 666-999.
            if (ends[threadCount - 1] != contentLength - 1) {
                ends[threadCount - 1] = contentLength - 1;
            }

            // Every worker counts down, even after a failure, because downloadRange catches
            // Throwable. The wait lasts at most one hour, and after a timeout or an interrupt the
            // run goes on with whatever has been written.
            final CountDownLatch latch = new CountDownLatch(threadCount);
            for (int i = 0; i < threadCount; i++) {
                final int threadIndex = i;
                final long start = starts[threadIndex];
                final long end = ends[threadIndex];
                final ProgressTracker t = tracker;
                final File file = localFile;
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        downloadRange(file, threadIndex, start, end, t);
                        latch.countDown();
                    }
                });
            }

            try {
                latch.await(1 * 60 * 60 * 1000, TimeUnit.MILLISECONDS);
                tracker.markTime();
            } catch (InterruptedException ignore) {
            }

            // Completion means the tracker's byte count equals the total, and the saved range
            // positions are then cleared. Otherwise the status stays as the workers or callers
            // left it, which can still be 2 after a timeout.
            if (tracker.isComplete()) {
                this.status = 5;
                this.record.setExtra("threads", (Object) null);
            }

            this.record.setCurrentBytes(tracker.downloadedBytes);
            this.record.status = this.status;
            if (dao != null) {
                dao.update(this.record);
            }

            // Status 3 sends message 58000504 and status 6 sends 58000503. Status 5 may move the
            // file and then finishes the task. Statuses 2 and 4 send nothing here; range failures
            // have already been broadcast by setRecordStatus.
            switch ((int) this.status) {
                case 3:
                    this.notifyCompleted();
                    break;
                case 5:
                    if (this.useSystemDownload) {
                        // When saveToDownloads returns a path, the local copy is deleted and the
                        // record is pointed at that path.
                        String saved = SystemApi.DownloadSaver.saveToDownloads(localFile.getAbsolutePath());
                        if (saved != null) {
                            localFile.delete();
                            this.record.content = saved;
                            if (dao != null) {
                                dao.update(this.record);
                            }
                        }
                    }
                    this.finishTask();
                    break;
                case 6:
                    this.notifyError();
                    break;
            }

            this.record.toString();

        } catch (Exception ignore) {
            // Any exception marks the task failed, saves the record and posts -2.
            this.status = 4;
            this.record.status = this.status;
            if (dao != null) {
                dao.update(this.record);
            }
            this.postEvent(-2);
        } finally {
            if (response != null) {
                try {
                    response.close();
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Reads "thread" plus the index from the "threads" extras object, and returns 0 when either
     * one is missing.
     */
    public static long getThreadProgress(FeedItem task, int threadIndex) {
        JSONObject threads = task.getExtraObject("threads");
        if (threads != null) {
            return threads.optLong("thread" + threadIndex, 0);
        }
        return 0;
    }

    /**
     * Creates the extras and the "threads" object when needed. It is only called from onProgress,
     * while the tracker's lock is held.
     */
    public static void saveThreadProgress(FeedItem task, int threadIndex, long bytes) {
        try {
            if (task.extras == null) {
                task.extras = new JSONObject();
            }
            JSONObject threads = task.extras.optJSONObject("threads");
            if (threads == null) {
                threads = new JSONObject();
                threads.put("thread" + threadIndex, bytes);
                task.extras.put("threads", threads);
            } else {
                threads.put("thread" + threadIndex, bytes);
            }
        } catch (JSONException ignore) {
        }
    }

    /**
     * Keeps the existing positions when the count matches. Otherwise it puts in a new object that
     * holds only the count, for example when an earlier run used 5 ranges and this one uses 1.
     */
    public static void saveThreadCount(FeedItem task, int count) {
        try {
            if (task.extras == null) {
                task.extras = new JSONObject();
            }
            JSONObject threads = task.extras.optJSONObject("threads");
            if (threads == null || threads.optInt("count") != count) {
                threads = new JSONObject();
                task.extras.put("threads", threads);
            }
            threads.put("count", count);
        } catch (JSONException ignore) {
        }
    }

    /**
     * Tries title, then title(1), title(2) and so on in dir until no file exists with that name.
     * It returns only the name, without the directory.
     */
    public static String uniqueFileName(String title, String ext, String dir, int i) {
        String name;
        if (i > 0) {
            name = dir + title + "(" + i + ")" + ext;
        } else {
            name = dir + title + ext;
        }
        File f = new File(name);
        if (f.exists()) {
            return uniqueFileName(title, ext, dir, i + 1);
        }
        return f.getName();
    }

    public void pause() {
        // Status 3 stops the range loops after their current buffer. run then sends message
        // 58000504 for status 3.
        this.setStatus(3);
    }

    /**
     * Deletes the partial file and resets the byte counters and range positions, so the next run
     * starts from 0.
     */
    public void clearProgress() {
        FileUtils.deleteFile(this.directory + this.fileName);
        if (this.record != null) {
            this.record.setCurrentBytes(0);
            this.record.setTotalBytes(0);
            this.record.setExtra("threads", (Object) null);
        }
    }

    /**
     * Chooses the class from the record's flags, checking isStreamed before isSegmented, then
     * copies the status, id, URL, name, directory, headers and the record itself.
     */
    public static DownloadTask2 fromRecord(DownloadItem record) {
        DownloadTask2 task;
        if (record.isStreamed()) {
            task = new DownloadTask();
        } else if (record.isSegmented()) {
            task = new DownloadTask3();
        } else {
            task = new DownloadTask2();
        }

        task.setStatus(record.getStatus());
        task.setTaskId(record.getId());
        task.setUrl(record.getUrl());
        task.setFileName(record.getDisplayTitle());
        task.setDirectory(record.getSaveDir());
        task.setRecord(record);
        task.setHeaders(record.getHeaders());
        return task;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        DownloadTask2 that = (DownloadTask2) obj;
        return taskId == that.taskId;
    }

    /**
     * One tracker is shared by every range worker in a run. Its synchronized methods apply their
     * updates to the shared record one at a time.
     */
    public static class ProgressTracker {
        public String url;
        public JSONObject headers;
        public long lastNotifyTime;
        public long downloadedBytes = 0;
        public long totalBytes = 0;
        public long startBytes = 0;
        public long startTime = System.currentTimeMillis();
        public DownloadItem record;
        public DownloadDao dao;

        public ProgressTracker(DownloadItem rec, DownloadDao d, int threadCount) {
            this.record = rec;
            this.dao = d;
            saveThreadCount(this.record, threadCount);
        }

        /**
         * Adds n to the total and saves this range's position. When more than 1000 ms have passed
         * since the last notice, it saves the record and broadcasts the speed in whole KiB/s. For
         * example, 3,000,000 new bytes in 2000 ms is 1,500,000 B/s, sent as 1464. lastNotifyTime
         * starts at 0, so the first call always notifies.
         */
        public synchronized void onProgress(int threadIndex, long n, long filePos) {
            downloadedBytes += n;
            saveThreadProgress(this.record, threadIndex, filePos);
            this.record.setCurrentBytes(downloadedBytes);

            long now = System.currentTimeMillis();
            if (now - lastNotifyTime > 1000) {
                this.lastNotifyTime = now;
                if (dao != null) {
                    dao.update(this.record);
                }

                long speed = (downloadedBytes - startBytes) * 1000 / (now - startTime);
                String speedStr = FileUtils.formatBinarySize(speed) + "/s";
                MessageSender.sendToAll(58000501, (int) (speed / 1024), 0, this.record);
            }
        }

        /**
         * Not synchronized. run calls it only after the latch wait.
         */
        public boolean isComplete() {
            return totalBytes == downloadedBytes;
        }

        /**
         * Copies a stop (3) or pause (6) into the record and tells the range loop to end.
         */
        public synchronized boolean updateStatus(long status) {
            if (status == 3) {
                this.record.status = 3;
                return true;
            } else if (status == 6) {
                this.record.status = 6;
                return true;
            }
            return false;
        }

        public void markTime() {
            long now = System.currentTimeMillis();
        }

        /**
         * The broadcast always carries -2.
         */
        public synchronized void setRecordStatus(long status) {
            this.record.status = status;
            MessageSender.sendToAll(58000502, -2, 0, this.record);
        }
    }
}
