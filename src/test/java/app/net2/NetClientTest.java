package app.net2;

import static org.junit.Assert.assertArrayEquals;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

@RunWith(RobolectricTestRunner.class)
public class NetClientTest {

    @Test
    public void aDownloadArrivesWholeAndIsListedInDownloads() throws Exception {
        final byte[] content = new byte[300000];
        for (int i = 0; i < content.length; i++) content[i] = (byte) (i * 31);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Serves byte ranges, as the download's threads ask for them.
        server.createContext("/file.bin", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = 0;
            int to = content.length - 1;
            if (range != null) {
                String[] bounds = range.substring("bytes=".length()).split("-");
                from = Integer.parseInt(bounds[0]);
                if (bounds.length > 1) to = Math.min(to, Integer.parseInt(bounds[1]));
            }
            exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(range != null ? 206 : 200, to - from + 1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(content, from, to - from + 1);
            }
        });
        server.start();
        try {
            Robolectric.buildActivity(MainSceneActivity.class, LauncherActivityTest.agreeOnFirstRun()).setup();
            File dir = AppContext.getInstance().getDownloadDir(null);
            NetClient.getInstance().submit("http://127.0.0.1:" + server.getAddress().getPort() + "/file.bin", null, null, null);
            File file = new File(dir, "file.bin");
            for (int i = 0; i < 100 && !(file.exists() && java.util.Arrays.equals(content, Files.readAllBytes(file.toPath()))); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            assertTrue(file.exists());
            assertArrayEquals(content, Files.readAllBytes(file.toPath()));

            View downloads = LauncherActivityTest.waitForText("Downloads");
            while (!downloads.hasOnClickListeners()) downloads = (View) downloads.getParent();
            downloads.performClick();
            assertNotNull(LauncherActivityTest.waitForText("file.bin"));
        } finally {
            server.stop(0);
        }
    }
}
