/*
 * Downloads an HLS stream into its own folder and joins the segments into one .mp4 file. run()
 * saves the download record and fetches the playlist with the task's headers. For a multivariant
 * playlist, it follows the variant with the highest bitrate to its media playlist. segmentUrls
 * lists the key and segment urls; a url matching the first segment's key uri is fetched as key
 * bytes. The segments are split into threadCount2 groups, run on executor2 and reported to one
 * shared ProgressTracker. Once a CountDownLatch releases, files are merged only if every segment
 * was counted, and the final status picks which notification run() sends.
 */
package app.download.task;

import android.net.Uri;

import app.browser.bookmark.BookmarkDatabase;
import app.common.FileUtils;
import app.common.ResourceRequest;
import app.config.BrowserUtils;
import app.core.AppContext;
import app.core.MessageSender;
import app.core.WorkerPool;
import app.error.ApiException;
import app.feed.Site;
import d.b.task.db.DownloadItem;
import com.raltarel.webapp.dao.DownloadDao;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsMultivariantPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParser;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.UriUtil;
import java.util.Locale;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DownloadTask3 extends DownloadTask2 {
    /**
     * Read from the site config key "thread_count" (default 5). It sets the pool size, the number
     * of segment groups and the latch count, so each group gets exactly one runnable.
     */
    public int threadCount2;
    public WorkerPool executor2;

    public DownloadTask3() {
        this.threadCount2 = Site.loadConfig(AppContext.getChannel()).getInt("thread_count", 5);
        this.executor2 = new WorkerPool(this.threadCount2, this.threadCount2);
    }

    /**
     * Keeps the first variant with the strictly highest bitrate. It returns -1 for a null or empty
     * list, or when no variant has a format with a bitrate above 0; run() then falls back to index
     * 0.
     */
    public static int indexOfLargestSample(List<HlsMultivariantPlaylist.Variant> variants) {
        int bestIndex = -1;
        int bestSize = 0;
        if (variants != null && variants.size() != 0) {
            for (int i = 0; i < variants.size(); i++) {
                Format fmt = variants.get(i).format;
                if (fmt != null && fmt.bitrate > bestSize) {
                    bestSize = fmt.bitrate;
                    bestIndex = i;
                }
            }
        }
        return bestIndex;
    }

    /**
     * Right-aligns the hex value into 16 bytes, keeping its last 16 bytes. For "0x1", BigInteger
     * gives [1], which lands in buf[15]. A 16-byte value with its top bit set comes back as 17
     * bytes with a leading zero, so start is 1 and the copy fills buf[0..15].
     */
    public static byte[] hexToBytes16(String iv) {
        String hex = iv.toLowerCase(Locale.US).startsWith("0x") ? iv.substring(2) : iv;
        byte[] bytes = new BigInteger(hex, 16).toByteArray();
        byte[] buf = new byte[16];
        int start = bytes.length > 16 ? bytes.length - 16 : 0;
        System.arraycopy(bytes, start, buf, 16 - bytes.length + start, bytes.length - start);
        return buf;
    }

    /**
     * Runs on a worker thread for one group. Before each url it checks for a stop, then counts the
     * segment only if its file exists or is saved.
     */
    public final void downloadSegments(File dir, ArrayList<String> items, ProgressTracker tracker) {
        try {
            for (String u : items) {
                if (!tracker.cancelIfStopped(this.status)) {
                    String fn = FileUtils.getFileName(u);
                    File f = new File(dir, fn);
                    try {
                        // A file over 10240 bytes left from an earlier run is counted without
                        // downloading again; a smaller one is fetched again.
                        boolean ok = f.isFile() && f.length() > 10240;
                        if (ok || newRequest(u).saveTo(f.getAbsolutePath())) {
                            tracker.addProgress(f.length());
                        } else {
                            // A failed segment is deleted and not counted, so tracker.isComplete()
                            // stays false and the merge is skipped.
                            f.delete();
                        }
                    } catch (Throwable t) {
                        // An error on one segment is only printed; the loop moves on to the next
                        // url.
                        t.printStackTrace();
                    }
                } else {
                    return;
                }
            }
        } catch (Throwable t) {
        }
    }

    /** The task's headers, which the playlist, key and segment requests all carry. */
    public final HashMap<String, String> headerMap() {
        HashMap<String, String> map = new HashMap<>();
        // headers is inherited; when it is null, the map is empty and requests carry no extra
        // headers.
        if (headers != null) {
            Iterator<String> keys = headers.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, headers.optString(key));
            }
        }
        return map;
    }

    /**
     * Builds a fresh request for each call, carrying every header from headerMap(), for the key
     * and segment fetches.
     */
    public final ResourceRequest newRequest(String url) {
        ResourceRequest req = new ResourceRequest(url);
        req.setTimeouts(30000, 180000);
        for (java.util.Map.Entry<String, String> header : headerMap().entrySet()) {
            req.putHeader(header.getKey(), header.getValue());
        }
        return req;
    }

    public static HlsPlaylist loadPlaylist(DataSource source, Uri uri) throws java.io.IOException {
        DataSourceInputStream in = new DataSourceInputStream(source, new DataSpec(uri));
        try {
            // The finally block closes the stream even when parsing throws.
            return new HlsPlaylistParser().parse(uri, in);
        } finally {
            in.close();
        }
    }

    /**
     * The urls the playlist needs, in order: each new key, then each segment, resolved against
     * the playlist.
     */
    public static List<String> segmentUrls(HlsMediaPlaylist media) {
        ArrayList<String> urls = new ArrayList<>();
        String lastKey = null;
        for (HlsMediaPlaylist.Segment seg : media.segments) {
            String keyUri = seg.fullSegmentEncryptionKeyUri;
            // A key url is added only when it differs from the last key seen. Segments with no key
            // do not reset lastKey, so keys A, none, A give one A entry, while A, A, B give A, s1,
            // s2, B, s3.
            if (keyUri != null && !keyUri.equals(lastKey)) {
                urls.add(UriUtil.resolve(media.baseUri, keyUri));
                lastKey = keyUri;
            }
            urls.add(UriUtil.resolve(media.baseUri, seg.url));
        }
        return urls;
    }

    @Override
    public void run() {
        // Without a record there is nothing to save or report, so the task ends quietly.
        if (this.record == null) {
            return;
        }
        long downloadId = this.record.id;
        long startStatus = this.record.status;
        if (this.taskId == -99) {
            System.out.println("virtual task id!!!");
        }
        DownloadDao saveDao = null;
        try {
            // If the DAO cannot be obtained, saveDao stays null and every update below is skipped;
            // the download still runs.
            saveDao = BookmarkDatabase.getInstance().getDao().getDownloadDao();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.record.type = 24;
        this.record.status = 2;
        try {
            String name = FileUtils.getBaseName(this.url);
            // These generic playlist names would give many streams the same folder, so host plus
            // url hash makes the name unique per url.
            if ("index".equals(name) || "master".equals(name) || "hls".equals(name)) {
                String host = ResourceRequest.extractHost(this.url);
                name = host + "-" + Math.abs(this.url.hashCode());
            }
            File dir = new File(this.directory, name);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            this.record.title = name;
            this.record.content = dir.getAbsolutePath();
            if (saveDao != null) {
                saveDao.update(this.record);
            }
            MessageSender.sendToAll(58000500, 0, 0, this.record);
            DataSource src = new DefaultHttpDataSource.Factory().setUserAgent(BrowserUtils.getUserAgent())
                    .setDefaultRequestProperties(headerMap()).createDataSource();
            // Both playlist loads use src, so they carry the user agent and the task's headers.
            HlsPlaylist parser = loadPlaylist(src, Uri.parse(this.url));
            if (parser == null) {
                throw new TaskAbortException(-3, "manifest null");
            }
            String ivStr = null;
            byte[] key = null;
            List<String> list = null;
            HlsMediaPlaylist media = null;
            if (parser instanceof HlsMediaPlaylist) {
                media = (HlsMediaPlaylist) parser;
            } else if (parser instanceof HlsMultivariantPlaylist) {
                HlsMultivariantPlaylist mv = (HlsMultivariantPlaylist) parser;
                if (mv.mediaPlaylistUrls != null && mv.mediaPlaylistUrls.size() > 0) {
                    int idx = indexOfLargestSample(mv.variants);
                    // If no variant has a bitrate, the first media playlist url is used.
                    Uri videoUrl = mv.mediaPlaylistUrls.get(idx == -1 ? 0 : idx);
                    try {
                        // any failure while loading the media playlist leaves the segment list empty
                        media = (HlsMediaPlaylist) loadPlaylist(src, videoUrl);
                    } catch (Throwable t) {
                    }
                }
            }
            if (media != null) {
                List<HlsMediaPlaylist.Segment> em = media.segments;
                if (em != null && em.size() > 0) {
                    HlsMediaPlaylist.Segment ek = em.get(0);
                    // Only the first segment's key uri and IV are kept. The IV string is turned
                    // into 16 bytes and stored in key, and later passed to mergeFiles with iv.
                    ivStr = ek.fullSegmentEncryptionKeyUri;
                    String k = ek.encryptionIV;
                    if (k != null && k.length() > 0) {
                        key = hexToBytes16(k);
                    }
                }
                list = segmentUrls(media);
            }
            if (list == null) {
                throw new TaskAbortException(-3, "segment list null");
            }
            int total = list.size();
            this.record.setCurrentBytes(0L);
            // This first total counts key urls too; it is reset below to the number of segments
            // alone.
            this.record.setTotalBytes(total);
            this.status = 2;
            this.record.status = 2;
            if (saveDao != null) {
                saveDao.update(this.record);
            }
            ArrayList<File> segFiles = new ArrayList<>();
            ArrayList<String> needList = new ArrayList<>();
            byte[] iv = null;
            for (String u : list) {
                // A url equal to or containing the first key uri is fetched into iv. Other urls
                // containing ".m3u8" are skipped, and the rest become segment files in list order,
                // which mergeFiles relies on.
                if (ivStr != null && (ivStr.equals(u) || u.contains(ivStr))) {
                    iv = newRequest(u).getBytes();
                } else if (!u.contains(".m3u8")) {
                    String fn = FileUtils.getFileName(u);
                    segFiles.add(new File(dir, fn));
                    needList.add(u);
                }
            }
            ArrayList<String>[] groups = new ArrayList[this.threadCount2];
            for (int gi = 0; gi < groups.length; gi++) {
                groups[gi] = new ArrayList<>();
            }
            int cnt = needList.size();
            this.record.setTotalBytes(cnt);
            // Contiguous chunks of gs urls go to each group, and the leftovers join the last
            // group. With 23 urls and 5 threads, gs is 4: urls 16 to 22 fill group 4, since r
            // would be 5 for 20 to 22 and is clamped. With fewer urls than threads, gs is 0 and
            // group 0 takes them all.
            int gs = cnt / this.threadCount2;
            for (int idx2 = 0; idx2 < cnt; idx2++) {
                if (gs > 0) {
                    int r = idx2 / gs;
                    if (r >= this.threadCount2) {
                        r = this.threadCount2 - 1;
                    }
                    groups[r].add(needList.get(idx2));
                } else {
                    groups[0].add(needList.get(idx2));
                }
            }
            ProgressTracker tracker = new ProgressTracker(this.record, saveDao, cnt);
            // One count per group, empty groups included; each runnable counts down after its
            // group ends, even when it stopped early.
            CountDownLatch cd = new CountDownLatch(this.threadCount2);
            for (ArrayList<String> grp : groups) {
                ArrayList<String> arrayList = grp;
                WorkerPool executor = this.executor2;
                final ArrayList<String> grp2 = arrayList;
                Runnable r2 = new Runnable() {
                    @Override
                    public void run() {
                        DownloadTask3.this.downloadSegments(dir, grp2, tracker);
                        cd.countDown();
                    }
                };
                executor.execute(r2);
            }
            try {
                // Waits up to an hour. On timeout or interruption the method goes on, and
                // tracker.isComplete() decides the outcome.
                cd.await(3600000L, TimeUnit.MILLISECONDS);
                tracker.finish();
            } catch (InterruptedException e2) {
            }
            if (tracker.isComplete()) {
                File output = new File(dir, name + ".mp4");
                FileUtils.mergeFiles(segFiles, output, iv, key, true);
                this.record.setTotalBytes(output.length());
                this.status = 5;
                this.record.status = 5;
                if (saveDao != null) {
                    saveDao.update(this.record);
                }
            } else if (this.status != 6 && this.status != 3) {
                this.status = 4;
                this.record.status = 4;
                if (saveDao != null) {
                    saveDao.update(this.record);
                }
            } else {
                if (saveDao != null) {
                    saveDao.update(this.record);
                }
            }
            // Status 3 calls notifyCompleted(), 4 calls postEvent(-2), 5 calls finishTask() and 6
            // calls notifyError(); any other value sends nothing.
            int i = (int) this.status;
            if (i != 3) {
                if (i != 4) {
                    if (i != 5) {
                        if (i == 6) {
                            notifyError();
                            return;
                        }
                        return;
                    }
                    finishTask();
                    return;
                }
                postEvent(-2);
                return;
            }
            notifyCompleted();
        } catch (ApiException e) {
            // ApiException carries its own code into postEvent; any other exception below reports
            // -2. Both mark the record 4.
            int errCode = e.getCode();
            this.status = 4;
            this.record.status = 4;
            if (saveDao != null) {
                saveDao.update(this.record);
            }
            postEvent(errCode);
        } catch (Exception e2) {
            this.status = 4;
            this.record.status = 4;
            if (saveDao != null) {
                saveDao.update(this.record);
            }
            postEvent(-2);
        }
    }

    /**
     * Shared by all worker runnables of one run; it counts finished segments, not bytes.
     */
    public static class ProgressTracker {
        public DownloadDao dao;
        public long downloadedBytes = 0;
        public int completedCount;
        public int totalCount;
        public long baseBytes = 0;
        public long startTime = System.currentTimeMillis();
        public DownloadItem record;

        public ProgressTracker(DownloadItem r, DownloadDao d, int n) {
            this.record = r;
            this.dao = d;
            this.totalCount = n;
        }

        /**
         * Synchronized because several workers report at once. Speed is bytes per second since
         * creation: 5 MiB after 2000 ms gives 2621440, sent as 2560 KiB/s. The record's current
         * value is the segment count, saved on every call.
         */
        public synchronized void addProgress(long bytes) {
            this.completedCount++;
            this.downloadedBytes += bytes;
            long elapsed = System.currentTimeMillis() - this.startTime;
            long speed = 0;
            if (elapsed > 0) {
                speed = ((this.downloadedBytes - this.baseBytes) * 1000) / elapsed;
            }
            FileUtils.formatBinarySize(speed);
            this.record.setCurrentBytes(this.completedCount);
            if (this.dao != null) {
                this.dao.update(this.record);
            }
            MessageSender.sendToAll(58000501, (int) this.downloadedBytes, (int) (speed / 1024), this.record);
        }

        public boolean isComplete() {
            // Equal only when every segment was either already on disk or saved, with none failed
            // or skipped by a stop.
            return this.completedCount == this.totalCount;
        }

        public void finish() {
            System.currentTimeMillis();
        }

        /**
         * Statuses 3 and 6 stop the workers; the status is copied into the record so run() can
         * save it.
         */
        public synchronized boolean cancelIfStopped(long status) {
            if (status == 3) {
                this.record.status = 3;
                return true;
            } else if (status != 6) {
                return false;
            } else {
                this.record.status = 6;
                return true;
            }
        }
    }
}
