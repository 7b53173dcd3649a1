package app.download.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.browser.nav.ReaderView;
import app.cell.helper.CellHelper;
import app.config.SiteManager;
import app.core.AppContext;
import app.expression.PageController;
import app.model.template.ViewItem;

import com.raltarel.webapp.LauncherActivityTest;
import com.raltarel.webapp.MainSceneActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookDownloadTest {

    @Test
    public void aBookIsDownloadedChapterByChapterByItsSitesRule() throws Exception {
        final byte[] picture = new byte[2000];
        picture[0] = 7;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            if (path.equals("/app.json")) {
                body = ("{\"version\":1,\"url\":\"" + base + "\",\"title\":\"Books\","
                        + "\"rule_regex\":[{\"regex\":\"/chapter/\",\"rule\":\"chapter\"}],"
                        + "\"download_rule\":{\"request\":{\"extras\":{\"responseType\":\"json\"}}},"
                        + "\"chapter\":{\"request\":{\"extras\":{\"responseType\":\"json\"}}}}").getBytes();
            } else if (path.equals("/book")) {
                body = ("{\"title\":\"A book\",\"items\":[{\"url\":\"" + base + "/chapter/1\"},{\"url\":\"" + base + "/chapter/2\"}]}").getBytes();
            } else if (path.startsWith("/chapter/")) {
                String n = path.substring(9);
                body = ("{\"o_id\":\"c" + n + "\",\"items\":[{\"url\":\"" + base + "/img/" + n + ".jpg\"}]}").getBytes();
            } else if (path.startsWith("/img/")) {
                body = picture;
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            MainSceneActivity main = Robolectric.buildActivity(MainSceneActivity.class, LauncherActivityTest.agreeOnFirstRun()).setup().get();
            assertNotNull(SiteManager.importSite(base + "/app.json"));
            ReaderView reader = (ReaderView) CellHelper.createSection(main, new ViewItem(360));
            reader.pageContext = new PageController(base + "/book", null);
            reader.downloadBook();
            File book = new File(AppContext.getInstance().getDownloadDir(null), "A book");
            File second = new File(book, "c2/000.jpg");
            for (int i = 0; i < 100 && second.length() < picture.length; i++) {
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            assertTrue(new File(book, "c1/000.jpg").exists());
            assertArrayEquals(picture, Files.readAllBytes(second.toPath()));
        } finally {
            server.stop(0);
        }
    }
}
