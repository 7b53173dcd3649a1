/*
 * Starts a local HttpServer before each test and checks the app's fetch paths against it: a host
 * mapping that sends a site name to this machine, HttpClient's byte fetch and cookie jar, merging
 * AES-CBC encrypted segment files into one plain file, and decrypting an encrypted image through
 * ImageStreamLoader. The handler answers "page <path>", serves encrypted for paths ending in .enc,
 * and returns 404 for paths starting with /missing.
 */
package app.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import app.image2.ImageStreamLoader;
import app.net.HttpClient;
import app.source.ImageSource;

import com.bumptech.glide.Priority;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceRequestTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    public HttpServer server;
    /**
     * Body served for .enc paths; a test sets it before requesting such a path.
     */
    public byte[] encrypted;
    /**
     * Host header of the latest request, written on the server's thread.
     */
    public String seenHost;

    @Before
    public void start() throws Exception {
        // Port 0 picks a free port, which each test reads back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                seenHost = ex.getRequestHeaders().getFirst("Host");
                byte[] body = ("page " + ex.getRequestURI().getPath()).getBytes("UTF-8");
                if (ex.getRequestURI().getPath().endsWith(".enc")) {
                    body = encrypted;
                }
                int code = ex.getRequestURI().getPath().startsWith("/missing") ? 404 : 200;
                // Every response sets sid=1, which the cookie check reads back from HttpClient's
                // jar.
                ex.getResponseHeaders().add("Set-Cookie", "sid=1; Path=/");
                ex.sendResponseHeaders(code, body.length);
                OutputStream os = ex.getResponseBody();
                os.write(body);
                os.close();
            }
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void mappedSiteHostIsFetchedFromThisMachine() throws Exception {
        String local = "http://127.0.0.1:" + server.getAddress().getPort();
        ResourceRequest.loadHostMappings(new JSONObject().put("site.test", local));
        assertEquals("page /a.json", ResourceRequest.loadText("http://site.test/a.json"));
        // The 404 for /missing comes back as null rather than as a body.
        assertNull(ResourceRequest.loadText("http://site.test/missing"));
        // extractHost keeps only the host, dropping the path and the ?x=1 query.
        assertEquals("site.test", ResourceRequest.extractHost("http://site.test/a.json?x=1"));
    }

    @Test
    public void httpClientFetchesAndKeepsCookies() throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/b";
        assertEquals("page /b", new String(HttpClient.fetchBytes(url, null), "UTF-8"));
        // The Set-Cookie from the first fetch must be stored, so the jar offers sid for the same
        // url.
        assertEquals("sid", HttpClient.getInstance().client.cookieJar()
                .loadForRequest(okhttp3.HttpUrl.get(url)).get(0).name());
        assertNull(HttpClient.fetchBytes(url.replace("/b", "/missing"), null));
    }

    @Test
    public void encryptedSegmentsMergeIntoPlainFile() throws Exception {
        // A 16-byte key and IV, so this is AES-128 in CBC mode with PKCS5 padding.
        byte[] key = "0123456789abcdef".getBytes("UTF-8");
        byte[] iv = "fedcba9876543210".getBytes("UTF-8");
        Cipher enc = Cipher.getInstance("AES/CBC/PKCS5Padding");
        enc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        List<File> parts = new ArrayList<File>();
        for (String text : new String[]{"first segment;", "second segment"}) {
            File f = tmp.newFile();
            FileOutputStream out = new FileOutputStream(f);
            // doFinal returns the cipher to its initialised state, so each segment is a separate
            // ciphertext starting from the same IV and padded on its own.
            out.write(enc.doFinal(text.getBytes("UTF-8")));
            out.close();
            parts.add(f);
        }
        File merged = new File(tmp.getRoot(), "video.ts");
        // mergeFiles gets the same key and IV; the merged file must equal both plain texts joined
        // in order.
        FileUtils.mergeFiles(parts, merged, key, iv, true);
        assertArrayEquals("first segment;second segment".getBytes("UTF-8"), FileUtils.readFileBytes(merged));
    }

    @Test
    public void encryptedSiteImageIsDecryptedByItsLoader() throws Exception {
        Cipher enc = Cipher.getInstance("AES/CBC/PKCS5Padding");
        enc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("site-image-key-1".getBytes("UTF-8"), "AES"),
                new IvParameterSpec("site-image-iv-16".getBytes("UTF-8")));
        // Must be set before the fetch, because the handler serves this array for the .enc path.
        encrypted = enc.doFinal("PNG bytes".getBytes("UTF-8"));
        ImageSource source = new ImageSource();
        source.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/cover.enc";
        source.key = "site-image-key-1";
        source.iv = "site-image-iv-16";
        InputStream in = new ImageStreamLoader().getResourceFetcher(source, 0, 0).loadData(Priority.NORMAL);
        byte[] buffer = new byte[64];
        // Reads once into a 64-byte buffer; all 9 plain bytes of "PNG bytes" are expected from
        // that single read.
        assertEquals("PNG bytes", new String(buffer, 0, in.read(buffer), "UTF-8"));
    }
}
