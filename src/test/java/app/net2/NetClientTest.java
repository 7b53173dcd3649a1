/*
 * Tests NetClient downloads against local HTTP servers. One test checks a plain file arriving
 * whole and being listed in Downloads. Another checks that pause, restart and delete change a
 * task's stored state. A third checks an HLS download whose playlist and segments all require a
 * header. rangeServer serves a byte array in the ranges the client asks for, with an optional
 * delay between slices so a download can be caught mid-transfer. Task progress is read back
 * through DownloadManager by the id that submit returns, and polled with short sleeps.
 */
package app.net2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import app.core.AppContext;

import com.raltarel.webapp.LauncherActivityTest;
import com.raltarel.webapp.MainSceneActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import app.download.task.DownloadManager;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

@RunWith(RobolectricTestRunner.class)
public class NetClientTest {

    @Test
    public void aDownloadArrivesWholeAndIsListedInDownloads() throws Exception {
        final byte[] content = new byte[300000];
        // Each byte depends on its index, for example index 9 gives 279, stored as 23, so a range
        // written at the wrong offset changes the file.
        for (int i = 0; i < content.length; i++) content[i] = (byte) (i * 31);
        // No pause between slices, so the file arrives as fast as the client reads it.
        HttpServer server = rangeServer("/file.bin", content, 0);
        try {
            Robolectric.buildActivity(MainSceneActivity.class, LauncherActivityTest.agreeOnFirstRun()).setup();
            File dir = AppContext.getInstance().getDownloadDir(null);
            NetClient.getInstance().submit("http://127.0.0.1:" + server.getAddress().getPort() + "/file.bin", null, null, null);
            File file = new File(dir, "file.bin");
            // Up to 100 passes, about 10 s, ending once the file exists with the full content. The
            // main looper is drained on each pass.
            for (int i = 0; i < 100 && !(file.exists() && java.util.Arrays.equals(content, Files.readAllBytes(file.toPath()))); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            assertTrue(file.exists());
            assertArrayEquals(content, Files.readAllBytes(file.toPath()));

            // The label itself may carry no click listener, so the loop below climbs to the
            // nearest ancestor that has one.
            View downloads = LauncherActivityTest.waitForText("Downloads");
            while (!downloads.hasOnClickListeners()) downloads = (View) downloads.getParent();
            downloads.performClick();
            assertNotNull(LauncherActivityTest.waitForText("file.bin"));
        } finally {
            server.stop(0);
        }
    }

    /**
     * Serves content at path in the byte ranges that a download's threads ask for, in slices with
     * the given pause between them (so a download can still be running when it is paused).
     */
    public static HttpServer rangeServer(String path, final byte[] content, final long pause) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = 0;
            int to = content.length - 1;
            if (range != null) {
                // A header of bytes=4096-8191 gives from 4096 and to 8191, capped at the last
                // index. bytes=100000- splits into one part, so to stays at the end.
                String[] bounds = range.substring("bytes=".length()).split("-");
                from = Integer.parseInt(bounds[0]);
                if (bounds.length > 1) to = Math.min(to, Integer.parseInt(bounds[1]));
            }
            // Answers 206 with the range's length when a Range was sent, and 200 with the whole
            // length otherwise; 4096-8191, for example, sends 4096 bytes.
            exchange.sendResponseHeaders(range != null ? 206 : 200, to - from + 1);
            // Write errors, such as the client closing its connection when paused, end the
            // response without being rethrown.
            try (OutputStream out = exchange.getResponseBody()) {
                // Writes 4096-byte slices, the last one shorter, and flushes each so the client
                // sees progress between pauses.
                for (int at = from; at <= to; at += 4096) {
                    out.write(content, at, Math.min(4096, to - at + 1));
                    out.flush();
                    Thread.sleep(pause);
                }
            } catch (Exception e) {
            }
        });
        server.start();
        return server;
    }

    @Test
    public void aRowsPauseResumeAndDeleteDoWhatTheySay() throws Exception {
        final byte[] content = new byte[200000];
        for (int i = 0; i < content.length; i++) content[i] = (byte) (i * 7);
        // With 20 ms after each 4096-byte slice, one connection needs about 49 slices, near 1 s,
        // for the 200000 bytes. The download is therefore still running when it is paused at 300
        // ms.
        HttpServer server = rangeServer("/slow.bin", content, 20);
        try {
            Robolectric.buildActivity(MainSceneActivity.class, LauncherActivityTest.agreeOnFirstRun()).setup();
            DownloadManager downloads = DownloadManager.getInstance(AppContext.getContext());
            long id = NetClient.getInstance().submit("http://127.0.0.1:" + server.getAddress().getPort() + "/slow.bin", null, null, null);
            Thread.sleep(300);
            NetClient.getInstance().pause(id);
            // Status 6 is expected as soon as pause returns.
            assertEquals(6, downloads.findTask(id).getStatus());
            Thread.sleep(500);
            File file = new File(AppContext.getInstance().getDownloadDir(null), "slow.bin");
            // After 500 ms paused, restart must complete the same file. The loop waits up to 150
            // passes of 100 ms for status 5.
            NetClient.getInstance().restart(id);
            for (int i = 0; i < 150 && downloads.findTask(id).getStatus() != 5; i++) Thread.sleep(100);
            assertArrayEquals(content, Files.readAllBytes(file.toPath()));

            NetClient.getInstance().delete(id);
            // Delete must remove the stored task, so loading it by id gives null.
            assertNull(downloads.loadTask(id));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void anHlsDownloadSendsItsHeadersForThePlaylistAndSegments() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final byte[][] segments = {new byte[20000], new byte[20000]};
        segments[0][0] = 1;
        segments[1][0] = 2;
        server.createContext("/hls/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            // A request without X-Token: yes gets 403 and no body, so the headers passed in
            // options must reach the playlist and both segment requests.
            if (!"yes".equals(exchange.getRequestHeaders().getFirst("X-Token"))) {
                body = new byte[0];
                exchange.sendResponseHeaders(403, -1);
                exchange.close();
                return;
            } else if (path.endsWith(".m3u8")) {
                // A fixed playlist of two segments given by relative names, resolved against the
                // playlist URL's /hls/ path.
                body = ("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\nseg0.ts\n#EXTINF:10,\nseg1.ts\n#EXT-X-ENDLIST\n").getBytes();
            } else {
                // The segments are told apart by their first byte, 1 or 2.
                body = segments[path.endsWith("seg0.ts") ? 0 : 1];
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            Robolectric.buildActivity(MainSceneActivity.class, LauncherActivityTest.agreeOnFirstRun()).setup();
            // The download is pointed at an hls folder under the cache dir, passed as dir in the
            // options.
            File dir = new File(AppContext.getContext().getCacheDir(), "hls");
            JSONObject options = new JSONObject().put("dir", dir.getAbsolutePath()).put("headers", new JSONObject().put("X-Token", "yes"));
            long id = NetClient.getInstance().submitJson("http://127.0.0.1:" + server.getAddress().getPort() + "/hls/movie.m3u8", options, null);
            DownloadManager downloads = DownloadManager.getInstance(AppContext.getContext());
            // Up to 100 passes, about 10 s, waiting for status 5.
            for (int i = 0; i < 100 && downloads.findTask(id).getStatus() != 5; i++) Thread.sleep(100);
            assertEquals(5, downloads.findTask(id).getStatus());
        } finally {
            server.stop(0);
        }
    }
}
