/*
 * Runs a book download end to end against a local HTTP server that serves a site rule, a book
 * index, chapter pages and pictures. The main activity imports the site and opens chapter 1 in a
 * ReaderView. The test then loads the next chapter and asks the reader to download the book. It
 * polls the download folder until the second chapter's picture is complete, compares its bytes,
 * and finally checks that the Downloads screen's Books tab lists the book by title. Every wait
 * drains the main looper between short sleeps, because work moves between background threads and
 * the main thread.
 */
package app.download.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.browser.nav.ReaderView;
import app.cell.helper.CellHelper;
import app.config.SiteManager;
import app.core.AppContext;

import com.raltarel.webapp.HomeSiteTest;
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
        // A 2000-byte picture with a non-zero first byte, so a file of zeros or a shorter file
        // fails the byte comparison.
        final byte[] picture = new byte[2000];
        picture[0] = 7;
        // Port 0 lets the system pick a free port; base carries it into every link the pages
        // return.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            if (path.equals("/app.json")) {
                // A page finds its site by its host without the port.
                body = ("{\"version\":1,\"url\":\"http://127.0.0.1\",\"title\":\"Books\","
                        + "\"rule_regex\":[{\"regex\":\"/chapter/\",\"rule\":\"chapter\"}],"
                        + "\"download_rule\":{\"request\":{\"extras\":{\"responseType\":\"json\"}}},"
                        + "\"chapter\":{\"template\":{\"name\":\"PageComicNew\"},\"o_id\":{\"selector\":\"h1\"},"
                        + "\"group\":{\"title\":{\"selector\":\"#book\"},\"url\":{\"selector\":\"#book_url\"}},"
                        + "\"extras\":{\"next_url\":{\"selector\":\"#next\"}},\"items\":{\"selector\":\"img\",\"url\":{\"selector\":\"this\"}}}}").getBytes();
            } else if (path.equals("/book")) {
                // The book's index lists chapters 1 and 2 by absolute URL.
                body = ("{\"title\":\"A book\",\"items\":[{\"url\":\"" + base + "/chapter/1\"},{\"url\":\"" + base + "/chapter/2\"}]}").getBytes();
            } else if (path.startsWith("/chapter/")) {
                // Drops the 9 characters of "/chapter/", so "/chapter/2" gives "2", a next link to
                // chapter 3 and the picture /img/2.jpg.
                String n = path.substring(9);
                // A chapter page names its book, the next chapter and its pictures.
                body = ("<html><body><h1>c" + n + "</h1><span id=\"book\">A book</span><a id=\"book_url\" href=\"" + base + "/book\">book</a>"
                        + "<a id=\"next\" href=\"" + base + "/chapter/" + (Integer.parseInt(n) + 1) + "\">next</a><img src=\"" + base + "/img/" + n + ".jpg\"></body></html>").getBytes();
            } else if (path.startsWith("/img/")) {
                body = picture;
            } else {
                // Any other path gets 404 with no body, which is what the -1 length means.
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
            // The main activity is launched with the first-run intent so the app's own setup has
            // run before the site is imported.
            MainSceneActivity main = Robolectric.buildActivity(MainSceneActivity.class, LauncherActivityTest.agreeOnFirstRun()).setup().get();
            assertNotNull(SiteManager.importSite(base + "/app.json"));
            CellHelper.openSchemeWithCell(main, "appara://page?url=" + android.net.Uri.encode(base + "/chapter/1"), null, null);
            ReaderView reader = null;
            // Polls up to 50 times, about 5 s. Each pass drains the main looper and looks the
            // ReaderView up again, until the reader is shown with at least one item.
            for (int i = 0; i < 50 && (reader == null || reader.listView.getItemCount() == 0); i++) {
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
                reader = HomeSiteTest.find(main.getNavigationScene().getCurrentScene().getView(), ReaderView.class);
                Thread.sleep(100);
            }
            // The user reads on to the next chapter, then downloads the book.
            reader.loadPageWithCallback("loadNext", new org.json.JSONObject(), null);
            // Waits until the next chapter has been appended as a second item before the download
            // is started.
            for (int i = 0; i < 50 && reader.listView.getItemCount() < 2; i++) {
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            reader.loadPageWithCallback("downloadBook", new org.json.JSONObject(), null);
            // The assertions expect a folder named by the #book title, one folder per chapter
            // named by its h1 text, and pictures numbered from 000.
            File book = new File(AppContext.getInstance().getDownloadDir(null), "A book");
            File second = new File(book, "c2/000.jpg");
            // Waits on the length rather than on existence, because the file can exist while it is
            // still being written; the limit is 100 passes, about 10 s.
            for (int i = 0; i < 100 && second.length() < picture.length; i++) {
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            assertTrue(new File(book, "c1/000.jpg").exists());
            assertArrayEquals(picture, Files.readAllBytes(second.toPath()));
            // The Downloads screen's Books tab lists it.
            CellHelper.openSchemeWithCell(main, "appara://page?url=" + android.net.Uri.encode("https://browser.web5.app/download"), null, null);
            HomeSiteTest.tap(LauncherActivityTest.waitForText("Books"));
            assertNotNull(LauncherActivityTest.waitForText("A book"));
        } finally {
            // Stopping with delay 0 closes the server at once, whether or not the assertions
            // passed.
            server.stop(0);
        }
    }
}
