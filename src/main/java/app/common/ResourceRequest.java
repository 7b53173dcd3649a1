/*
 * Fetches resources over HTTP and HTTPS and serves repeat reads from an in-memory ResponseCache,
 * files under a local root, or app assets under a remote root, with bit flags choosing which
 * sources are read and which are written back. Static helpers build a fresh request per call and
 * hand off to instance methods, which all reach the network through openConnection and then read
 * the body with readStream or pipe. openConnection rewrites hosts through the per-request
 * hostAddresses or the shared hostMappings, picks the TLS socket factory and verifier, and applies
 * timeouts, headers and the shared security token. When fetchResponse returns a disk or asset copy
 * and PreferFresher is set, a task on AppContext's fixed thread pool rechecks the network and
 * rewrites the caches through a ResultCallback. The static fields are shared by every request in
 * the process.
 */
package app.common;

import android.net.SSLCertificateSocketFactory;
import android.net.Uri;
import android.os.Build;

import app.common.cache.ResponseCache;
import app.core.AppContext;
import app.netcache.asset.AssetUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceRequest {
    /**
     * Read by prefetchSite: when a URL starts with this value, the path segment right after it
     * becomes the site name used for the cache roots.
     */
    public static String baseUrl = null;

    /**
     * Shared by every request; openConnection consults it only when no proxy is set and the
     * request's own hostAddresses has no entry for the host.
     */
    public static HashMap<String, String> hostMappings = new HashMap<String, String>();
    /**
     * Used by openConnection together with defaultSocketFactory; the per-host verifier built in
     * openConnection also fills it with the platform default the first time it runs while it is
     * still null.
     */
    public static HostnameVerifier defaultHostnameVerifier;
    /**
     * When non-null, openConnection puts this factory on every HTTPS connection whose request has
     * no socketFactory of its own, and the trustAllHosts context is then never built.
     */
    public static SSLSocketFactory defaultSocketFactory;
    /**
     * Keyed by URL; written by loadWithFlags, fetchString and their refresh callbacks, and read by
     * fetchResponse, which passes maxAgeSeconds converted to milliseconds.
     */
    public static ResponseCache responseCache = new ResponseCache();

    /**
     * The value affects prefetchSite for every request created afterwards, because the field is
     * static.
     */
    public static void setBaseUrl(String baseUrl, boolean track) {
        ResourceRequest.baseUrl = baseUrl;
    }


    /**
     * The new request has no cache roots, so getBytes skips the disk and asset lookups and makes a
     * single network attempt.
     */
    public static byte[] fetchCached(String url) {
        byte[] data = loadBytes(url, 1);
        return data;
    }

    /**
     * Passing null trust managers to init makes the context use the platform's default trust
     * managers; the context becomes both the process-wide SSLContext default and the default
     * factory for later HttpsURLConnections. If either exception is thrown, the defaults are left
     * unchanged.
     */
    public static void trustAllCertificatesGlobally() {
        try {
            // Install the platform's default trust manager
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(new KeyManager[0], null, new SecureRandom());
            SSLContext.setDefault(sc);
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

        } catch (NoSuchAlgorithmException e) {
        } catch (KeyManagementException e) {
        }
    }

    /**
     * Besides configuring the given connection, this also replaces the process-wide default
     * SSLContext, so it affects other code that asks for the default.
     */
    public static void trustAllCertificates(HttpsURLConnection connection) {
        try {
            // Install the platform's default trust manager on this connection
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(new KeyManager[0], null, new SecureRandom());
            SSLContext.setDefault(sc);
            connection.setSSLSocketFactory(sc.getSocketFactory());
            connection.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());

        } catch (NoSuchAlgorithmException e) {
        } catch (KeyManagementException e) {
        }
    }


    /**
     * Merges into the static table: existing keys are overwritten and entries absent from root are
     * kept. Keys are compared with URL.getHost(), and values must carry a scheme (see
     * openConnection).
     */
    public static void loadHostMappings(JSONObject root) {
        // A null root leaves the table untouched.
        if(root == null)return;
        Iterator<String> iterator = root.keys();
        while(iterator.hasNext()){
            String key = iterator.next();
            // Keys that optString gives no value for are skipped, so an earlier mapping for that
            // key is kept rather than removed.
            String value = root.optString(key, null);
            if(value != null){
                hostMappings.put(key, value);
            }

        }
    }

    /**
     * Returns null when no mapping exists for the host; the host must match the stored key
     * exactly.
     */
    public static String getMappedHost(String host) {
        return hostMappings.get(host);
    }


    /**
     * Returns the value it stored so the call can be chained; openConnection reads this field when
     * it verifies pinned-address connections and when it uses defaultSocketFactory.
     */
    public static HostnameVerifier setDefaultHostnameVerifier(HostnameVerifier verifier) {
        defaultHostnameVerifier = verifier;
        return defaultHostnameVerifier;
    }

    public static HostnameVerifier getDefaultHostnameVerifier() {
        return defaultHostnameVerifier;
    }

    public static ResponseCache getResponseCache() {
        return responseCache;
    }


    /**
     * retryCount becomes maxRetries, the number of loop passes in getBytes; zero or a negative
     * count makes no attempt and returns null.
     */
    public static byte[] loadBytes(String uri, int retryCount) {
        ResourceRequest req = new ResourceRequest(uri);
        req.setRetryCount(retryCount);
        return req.getBytes();
    }

    public static String loadText(String url) {
        return loadString(url, 1);
    }

    /**
     * getString reads through fetchWithFallback, which makes a single attempt and does not loop
     * over maxRetries.
     */
    public static String loadString(String request, int retryCount) {
        ResourceRequest req = new ResourceRequest(request);
        req.setRetryCount(retryCount);
        return req.getString();
    }

    /**
     * 30 seconds to connect and 180 seconds to read. The target file is created or truncated
     * before the request is sent, and the result is true only for a 200, 201 or 202 response whose
     * body was written out.
     */
    public static boolean download(String url, String filePath) {
        ResourceRequest req = new ResourceRequest(url);
        req.setTimeouts(30000, 180000);
        return req.saveTo(filePath);
    }

    public static String extractHost(String url) {
        if (url != null && url.length() != 0) {
            int start = url.indexOf("://");
            if (start == -1) {
                return null;
            }
            start += 3;
            int end = url.indexOf("/", start);
            if (end == -1) {
                return url.substring(start);
            }
            if (end > start) {
                return url.substring(start, end);
            }
        }
        return null;
    }

    public static String extractOrigin(String url) {
        if (url != null && url.length() != 0) {
            int start = url.indexOf("://") + 3;
            int end = url.indexOf("/", start);
            return end > start ? url.substring(0, end) : url;
        }
        return null;
    }

    /**
     * Never returns null: an empty string stands for a null or empty URL and for one without
     * "://".
     */
    public static String extractScheme(String url) {
        if (url != null && url.length() != 0) {
            int end = url.indexOf("://");
            if (end == -1) {
                return "";
            }
            return url.substring(0, end);
        }
        return "";
    }

    /**
     * Copies in 1024-byte chunks. Closing the GZIPOutputStream also closes out, so callers must
     * read any in-memory result (such as toByteArray) after this returns; in is left open.
     */
    public static void gzipStream(InputStream in, OutputStream out) throws IOException {
        GZIPOutputStream compressionStream = new GZIPOutputStream(out);
        byte[] buf = new byte[1024];
        int nRead = 0;
        while ((nRead = in.read(buf, 0, buf.length)) != -1) {
            compressionStream.write(buf, 0, nRead);
        }
        compressionStream.finish();
        compressionStream.close();
    }

    /**
     * copyStream calls onProgress during uploads, readStream and pipe call onReadProgress with -1
     * as the total when the length is unknown, the request methods call onResponseCode, the POST
     * retry loops call onRetry after each attempt with 0 for success, and getBytes and
     * fetchWithFallback call onFinished.
     */
    public interface ProgressListener {
        void onProgress(int current, int total);

        void onError(Exception e);

        void onResponseCode(int responseCode);

        void onReadProgress(int current, int total);

        void onRetry(int step);

        void onFinished(int retryStep);
    }

    /**
     * Read only by fetchString, which writes "UTF-8" back into this field when it is null.
     */
    public String encoding;

    public void setEncoding(String encoding){
        this.encoding = encoding;
    }


    /**
     * Copied onto every connection by openConnection; an entry "Content-Encoding: gzip" also makes
     * postBodyBytes compress the body before sending.
     */
    public HashMap<String, String> requestHeaders = new HashMap<>();
    public String url;
    /**
     * In milliseconds, passed unchanged to the connection.
     */
    public int connectTimeout = 15000;
    public int readTimeout = 30000;
    /**
     * Number of attempts in the getBytes and POST loops; it is not a count of extra retries.
     */
    public int maxRetries = 1;

    /**
     * When set, openConnection opens through it and skips host rewriting and the pinned-address
     * TLS setup.
     */
    public Proxy proxy;
    /**
     * -1 leaves the connection's default, 1 enables caching, and any other value disables it.
     */
    public int useCaches = -1;
    /**
     * Consulted only for HTTPS connections with neither a per-request socketFactory nor
     * defaultSocketFactory; it then makes openConnection build a fresh TLS context.
     */
    public boolean trustAllHosts = true;
    public boolean followRedirects = true;
    public ProgressListener listener;
    /**
     * Maps a host name to the address to connect to; it takes priority over the shared
     * hostMappings and triggers the SNI-preserving socket factory for HTTPS.
     */
    public HashMap<String, String> hostAddresses = new HashMap<>();
    public long startTime;
    /**
     * When set, every POST lets it write the request body and the InputStream passed to the
     * request methods is ignored.
     */
    public BodyWriter bodyWriter;
    /**
     * localRoot is a directory on disk; urlPrefix is removed from the URL to form the relative
     * cache path used under both localRoot and remoteRoot.
     */
    public String localRoot;
    public String urlPrefix;
    /**
     * Only fetchCachedBytes reads this; fetchResponse uses the PreferFresher flag bit instead.
     */
    public boolean preferNewer;

    /**
     * Bit set of the Fetch, Receive and Prefer constants below; loadWithFlags and fetchString use
     * ReceiveAll when it is zero.
     */
    public int flags;

    public void setFlags(int flags) {
        this.flags = flags;
    }


    /**
     * Asset path prefix, such as "sites/host/", read through AssetUtils.
     */
    public String remoteRoot;
    /**
     * Memory cache entries older than this many seconds are ignored; 60 seconds becomes 60000 ms
     * in fetchResponse.
     */
    public int maxAgeSeconds = 60;


    /**
     * The retry loops store ERROR_CODE_OOB for an IOException and ERROR_CODE_IO for any other
     * exception; fetchWithFallback also uses these values, and ERROR_FILE_NOT_FOUND, as Response
     * codes.
     */
    public static final int ERROR_CODE_OOB = 1;
    public static final int ERROR_CODE_IO = 3;
    public static final int ERROR_FILE_NOT_FOUND = 5;
    /**
     * When non-null, openConnection sends it as the "Sec-Token" header on every connection after
     * the request headers, replacing any header of that name.
     */
    public static String securityToken = null;

    public static byte[] postBytes(String s, byte[] data) {
        // Makes one attempt.
        return postBytesWithFlags(s, data, 1);
    }

    /**
     * The third argument goes to setRetryCount, so it is an attempt count, not one of the flag bit
     * sets.
     */
    public static byte[] postBytesWithFlags(String s, byte[] data, int flags) {
        ResourceRequest resourceRequest = new ResourceRequest(s);
        resourceRequest.setRetryCount(flags);
        return resourceRequest.postBodyBytes(data);
    }


    public void putHeader(String key, String value) {
        requestHeaders.put(key, value);
    }

    public HashMap<String, String> getRequestHeaders() {
        return requestHeaders;
    }

    public void setRetryCount(int retryCount) {
        maxRetries = retryCount;
    }


    public static class TrustAllManager implements X509TrustManager {

        @Override
        public void checkClientTrusted(X509Certificate[] chain,
                                       String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain,
                                       String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }

    }

    /**
     * Switches fetchCachedBytes to comparing JSON versions between the asset and disk copies;
     * fetchResponse is not affected.
     */
    public void setPreferNewer() {
        this.preferNewer = true;
    }


    /**
     * Receives the connection's output stream directly; writing and closing it are left to the
     * implementation.
     */
    public static interface BodyWriter {
        public void writeBody(OutputStream stream);
    }

    public ResourceRequest(String url) {
        this.url = url;
        // Construction time in milliseconds.
        startTime = System.currentTimeMillis();
    }

    /**
     * The total passed to the listener comes from available(), which for a ByteArrayInputStream is
     * the whole remaining length but for other streams may be smaller or zero. os is flushed and
     * closed here, while is is left for the caller to close.
     */
    public final void copyStream(OutputStream os, InputStream is) throws IOException {
        int avail = is.available();
        if (listener != null) {
            listener.onProgress(0, avail);
        }

        int count = 0;
        int total = 0;
        byte[] buffer = new byte[4096];
        while ((count = is.read(buffer, 0, buffer.length)) != -1) {
            os.write(buffer, 0, count);
            total += count;

            if (listener != null) {
                listener.onProgress(total, avail);
            }
        }
        os.flush();
        os.close();
    }

    /**
     * The body is read into memory once, before the first attempt that needs it, so every retry
     * can resend it from a fresh ByteArrayInputStream; a null stream sends a POST with no body.
     * The loop stops after the first attempt that throws nothing, even if the result is null or
     * empty.
     */
    public byte[] postStream(InputStream is) {
        byte[] result = null;
        int error = 0;
        byte[] data = null;
        for (int i = 0; i < maxRetries; ++i) {
            error = 0;
            try {
                if (data == null && is != null) {
                    data = FileUtils.readBytes(is);
                }
                result = requestBytes(url, "POST", data != null ? new ByteArrayInputStream(data) : null);
            } catch (IOException e) {
                if (listener != null) {
                    listener.onError(e);
                }
                error = ERROR_CODE_OOB;
            } catch (Exception e) {
                if (listener != null) {
                    listener.onError(e);
                }
                error = ERROR_CODE_IO;
            }

            if (listener != null) {
                listener.onRetry(error);
            }

            if (error == 0) {
                break;
            }
        }

        return result;
    }

    /**
     * Compression runs once before the loop, so every attempt resends the same compressed bytes.
     * Returns null when every attempt fails or maxRetries is zero or less.
     */
    public byte[] postBodyBytes(byte[] data) {
        int error = 0;

        byte[] result = null;

        if (isGzipped()) {
            try {
                ByteArrayInputStream bis2 = new ByteArrayInputStream(data);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                gzipStream(bis2, bos);
                data = bos.toByteArray();
                bos.flush();
                bos.close();
                bis2.close();
            } catch (Exception e) {
                // compression failed: send the body uncompressed
                error = 4;
                if (listener != null) {
                    listener.onRetry(error);
                }
                requestHeaders.remove("Content-Encoding");
            }
        }

        // Each attempt reports its error code through onRetry before the loop decides whether to
        // stop, so a successful attempt reports 0.
        for (int i = 0; i < maxRetries; ++i) {
            error = 0;
            try {
                result = requestBytes(url, "POST", new ByteArrayInputStream(data));
            } catch (IOException e) {
                if (listener != null) {
                    listener.onError(e);
                }
                error = ERROR_CODE_OOB;
            } catch (Exception e) {
                if (listener != null) {
                    listener.onError(e);
                }
                error = ERROR_CODE_IO;
            }

            if (listener != null) {
                listener.onRetry(error);
            }

            if (error == 0) {
                break;
            }
        }

        return result;
    }


    /**
     * These static accessors are how the anonymous refresh callbacks read the enclosing request's
     * current url, localRoot and urlPrefix when they finally run.
     */
    static public String getUrl(ResourceRequest resourceRequest) {
        return resourceRequest.url;
    }

    static public String getLocalRoot(ResourceRequest resourceRequest) {
        return resourceRequest.localRoot;
    }

    static public String getUrlPrefix(ResourceRequest resourceRequest) {
        return resourceRequest.urlPrefix;
    }

    /**
     * Same compression as in postBodyBytes, but errors propagate to the caller instead of falling
     * back to the raw bytes.
     */
    public static byte[] gzipBytes(byte[] data) throws IOException {
        ByteArrayInputStream bis2 = new ByteArrayInputStream(data);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        gzipStream(bis2, bos);
        byte[] output = bos.toByteArray();
        bos.flush();
        bos.close();
        bis2.close();
        return output;
    }

    /**
     * A null string is sent as an empty body. The reply is decoded as UTF-8, and an empty reply or
     * a failed post gives "" rather than null.
     */
    public String postString(String s) {
        byte[] output = null;
        String logMessage = "post body:" + s;

        try {
            if (s == null) {
                s = "";
            }
            byte[] body = s.getBytes("UTF-8");
            output = postBodyBytes(body);
        } catch (UnsupportedEncodingException e) {
            output = null;
        }


        if (output == null || output.length == 0) {
            return "";
        }
        try {
            return new String(output, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * The key and value are compared case-sensitively, so "content-encoding" or "GZIP" does not
     * enable compression.
     */
    public final boolean isGzipped() {
        return requestHeaders.containsKey("Content-Encoding") && "gzip".equals(requestHeaders.get("Content-Encoding"));
    }

    /**
     * Returns null for a missing or empty body and for an unknown encoding name. Any HTTP status
     * with a body is decoded; only the cache hit marked 20 schedules a background network copy
     * into localRoot through cacheFileAsync.
     */
    public String decodeString(String encoding) {
        Response response = fetchWithFallback();
        if (response == null)
            return null;
        byte[] bytes = response.body;
        if (bytes == null || bytes.length == 0) {
            return null;
        }

        if (encoding == null) {
            encoding = "UTF-8";
        }

        try {

            String result = new String(bytes, encoding);

            // fetchWithFallback gives code 20 to disk and asset hits as well as memory hits, so
            // this refresh runs for any copy found through fetchCachedBytes.
            if (response.code == 20) {
                cacheFileAsync(url, urlPrefix, this.localRoot, encoding);
            }

            return result;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    // Tries the local/asset cache first, then the network.
    public Response fetchWithFallback() {
        int status = ERROR_CODE_IO;
        Response response = null;
        try {
            // Cache lookup needs urlPrefix plus at least one of the two roots, because
            // fetchCachedBytes derives the file name by removing urlPrefix.
            boolean useCache = this.urlPrefix != null && (this.localRoot != null || this.remoteRoot != null);
            byte[] bytes;
            // A null or empty cached result falls through to the network.
            if (useCache && (bytes = fetchCachedBytes(url, "GET", null)) != null && bytes.length > 0) {
                response = new Response();
                response.code = HTTP_FROM_MEMORY;
                response.body = bytes;
            } else {
                response = null;
            }

            if (response == null) {
                response = requestResponse(url, "GET", null);
            }
            // The status handed to onFinished is 200 whenever no exception escapes, whatever HTTP
            // code the server returned.
            status = 200;
        } catch (FileNotFoundException e) {
            // On failure the caller still gets a Response: code ERROR_FILE_NOT_FOUND, the
            // exception message, and no body.
            if (response == null || response.code == 0) {
                response = new Response();
                response.code = ERROR_FILE_NOT_FOUND;
                response.message = e.getMessage();
            }
            if (listener != null) {
                listener.onError(e);
            }
            status = ERROR_FILE_NOT_FOUND;
        } catch (IOException e) {
            if (response == null || response.code == 0) {
                response = new Response();
                response.code = ERROR_CODE_OOB;
                response.message = e.getMessage();
            }
            if (listener != null) {
                listener.onError(e);
            }
            status = ERROR_CODE_OOB;
        } catch (Exception e) {
            // For exceptions other than IO ones, status keeps its initial ERROR_CODE_IO, matching
            // the code put in the response.
            if (response == null || response.code == 0) {
                response = new Response();
                response.code = ERROR_CODE_IO;
                response.message = e.getMessage();
            }
            if (listener != null) {
                listener.onError(e);
            }
        }

        if (listener != null) {
            listener.onFinished(status);
        }
        return response;
    }

    public String getString() {
        // Always decodes as UTF-8; the encoding field is used only by fetchString.
        return decodeString("UTF-8");
    }

    /**
     * An empty or failed post yields "", which JSONObject rejects, so the method returns null.
     */
    public JSONObject postJson(String request) {
        try {
            String result = postString(request);
            JSONObject object = new JSONObject(result);
            return object;
        } catch (JSONException e) {
            return null;
        }
    }


    /**
     * Null for a failed fetch, an empty body, or text that is not a JSON object.
     */
    public JSONObject getJson() {
        String string = getString();
        if (string == null || string.length() == 0) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(string);
            return object;
        } catch (JSONException e) {
            return null;
        }
    }


    /**
     * Each attempt tries the cache first and then the network when the cache gives null. A cache
     * hit that is an empty array is not null, so the network is skipped, and since nothing threw,
     * the loop stops and the empty array is returned.
     */
    public byte[] getBytes() {
        byte[] output = null;
        boolean useCache = this.urlPrefix != null && (this.localRoot != null || this.remoteRoot != null);
        int error = 0;


        for (int i = 0; i < maxRetries; ++i) {
            try {
                if (useCache) {
                    output = fetchCachedBytes(url, "GET", null);
                }

                if (output == null) {
                    output = requestBytes(url, "GET", null);
                }

                // A non-empty result returns at once, so onFinished is never called for a
                // successful attempt.
                if (output != null && output.length > 0) {
                    return output;
                }
            } catch (IOException e) {
                if (listener != null) {
                    listener.onError(e);
                }
                error = ERROR_CODE_OOB;
            } catch (Exception e) {
                if (listener != null) {
                    listener.onError(e);
                }
                error = ERROR_CODE_IO;
            }


            if (listener != null) {
                listener.onFinished(error);
            }

            // error is not reset between passes: after one failure, a later attempt that returns
            // nothing without throwing does not stop the loop, and attempts continue until the
            // count runs out.
            if (error == 0) {
                break;
            }
        }

        return output;
    }

    /**
     * pipe closes the file stream on success; the finally block covers paths where pipe never ran
     * or threw. A failed request leaves an empty or partial file behind.
     */
    public boolean saveTo(String filePath) {
        boolean success = false;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filePath);
            success = requestToStream(url, "GET", null, out);
        } catch (Exception e) {
            success = false;
            if (listener != null) {
                listener.onError(e);
            }
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        return success;
    }

    public void prefetchSite() {
        this.setFlags(Prefetch);
        Uri uri = Uri.parse(this.url);
        String host = uri.getHost();
        String urlPrefix = uri.getScheme() + "://" + host + "/";
        if(baseUrl != null && this.url.startsWith(baseUrl)){
            int from = baseUrl.length();
            int to = this.url.indexOf("/", from);
            if(to > from){
                host = this.url.substring(from, to);
                urlPrefix = this.url.substring(0, to + 1);
            }
        }
        File siteDir = new File(AppContext.getAppContext().getCacheDirectory(), "sites");
        File localRoot = new File(siteDir, host);
        String remoteRoot = "sites/" + host + "/";

        this.setCacheRoots(urlPrefix, localRoot.getAbsolutePath(), remoteRoot);
    }

    /**
     * A null root turns off the lookups that depend on it; a null urlPrefix turns off every cache
     * path.
     */
    public void setCacheRoots(String urlPrefix, String localRoot, String remoteRoot) {
        this.urlPrefix = urlPrefix;
        this.localRoot = localRoot;
        this.remoteRoot = remoteRoot;
    }

    /**
     * Callers must have checked urlPrefix, because startsWith throws on null. replace removes
     * every occurrence of the prefix, not only the leading one, to form the relative path.
     */
    public final byte[] fetchCachedBytes(String requestUrl, String method, InputStream body) {
        if (!requestUrl.startsWith(urlPrefix)) {
            return null;
        }

        String cacheFileName = requestUrl.replace(urlPrefix, "");

        // Only copies with a positive JSON "version" are returned here. For example, asset 3 and
        // disk 2 gives the asset, asset 3 and disk 5 gives the disk copy, a tie gives the asset,
        // and non-JSON copies on both sides give null even when bytes exist.
        if (preferNewer) {
            byte[] stockData = null;
            if (remoteRoot != null) {
                String cacheRemotePath = remoteRoot + cacheFileName;
                stockData = AssetUtils.readAssetBytes(AppContext.getContext(), cacheRemotePath);
            }
            byte[] localData = null;
            if (localRoot != null) {
                File file = new File(localRoot, cacheFileName);
                if (file.exists()) {
                    localData = FileUtils.readFileBytes(file);
                }
            }

            int stockVer = parseVersion(stockData);
            int localVer = parseVersion(localData);

            if (stockVer > 0) {
                if (stockVer >= localVer)
                    return stockData;
            }

            if (localVer > 0)
                return localData;

            return null;
        } else {
            // Without preferNewer, the disk copy wins whenever the file exists and can be read,
            // and the asset is read only when it does not.
            byte[] data = null;
            if (localRoot != null) {
                File file = new File(localRoot, cacheFileName);
                if (file.exists() && (data = FileUtils.readFileBytes(file)) != null) {
                    return data;
                }
            }

            if (remoteRoot != null) {
                String cachePath = remoteRoot + cacheFileName;
                data = AssetUtils.readAssetBytes(AppContext.getContext(), cachePath);
                if (data != null) {
                    return data;
                }
            }

            return null;
        }
    }

    /**
     * Reads only the asset copy; fetchResponse uses it for the FetchCache bit.
     */
    public final byte[] fetchRemote(String requestUrl, String method, InputStream body) {
        if (!requestUrl.startsWith(urlPrefix)) {
            return null;
        }

        String cacheFileName = requestUrl.replace(urlPrefix, "");
        byte[] data = null;

        if (remoteRoot != null) {
            String cachePath = remoteRoot + cacheFileName;
            data = AssetUtils.readAssetBytes(AppContext.getContext(), cachePath);
            if (data != null) {
                return data;
            }
        }
        return null;
    }

    /**
     * Reads only the disk copy; fetchResponse uses it for the FetchDisk bit.
     */
    public final byte[] readLocalBytes(String requestUrl, String method, InputStream body) {
        if (!requestUrl.startsWith(urlPrefix)) {
            return null;
        }

        String cacheFileName = requestUrl.replace(urlPrefix, "");
        byte[] data = null;
        if (localRoot != null) {
            File file = new File(localRoot, cacheFileName);
            if (file.exists()) {
                data = FileUtils.readFileBytes(file);
                if (data != null) {
                    return data;
                }

            }

        }

        return null;
    }

    /**
     * Runs on the shared fixed pool and fetches with this request's headers, timeouts and
     * listener. The file is rewritten only when the byte count differs from the existing file, so
     * a 1200-byte download over a 1200-byte file with different content is skipped. Failures are
     * dropped silently.
     */
    public final void cacheFileAsync(final String url, final String urlPrefix, final String localRoot, final String encoding) {
        AppContext.getFixedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] bytes = fetchBytes(ResourceRequest.this, url, "GET", null);
                    if (bytes != null && bytes.length > 0) {
                        String cacheFileName = url.replace(urlPrefix, "");
                        if (localRoot != null) {
                            File file = new File(localRoot, cacheFileName);
                            File parent = file.getParentFile();
                            if (!parent.exists()) {
                                parent.mkdirs();
                            }

                            long size = file.exists() ? file.length() : -1;
                            if (bytes.length != size) {
                                FileUtils.writeBytes(file, bytes);
                            }
                        }
                    }
                } catch (Exception ex) {

                }
            }
        });
    }

    /**
     * True when the FetchDisk bit is set in the stored flags; zero flags read as false here,
     * although loadWithFlags would treat zero as ReceiveAll.
     */
    public boolean isSaveToDisk() {
        return (flags & FetchDisk) != 0;
    }

    /**
     * Returns the body of whatever fetchResponse picked. A network 200 is written to memory and
     * disk as the flags allow, a memory hit (20) is returned as is, and a disk (21) or asset (22)
     * hit may be cached in memory and refreshed in the background. Any other code, such as 1 from
     * a failed network call, gives null.
     */
    public byte[] loadWithFlags() {

        byte[] output = null;

        // The local flags hide the field, so the zero-to-ReceiveAll default does not change what
        // the request stores.
        int flags = this.flags != 0 ? this.flags : ReceiveAll;

        Response response = fetchResponse(flags);

        if (response == null) {
            return null;
        }

        output = response.body;
        if (output == null || output.length == 0) {
            return null;
        }

        try {

            boolean saveToDisk = (flags & FetchDisk) != 0;
            boolean saveToCache = (flags & FetchMemory) != 0;

            if (response.code == 200) {
                if (saveToCache) {
                    responseCache.put(url, new ResponseCache.Entry(response.body));
                }

                if (saveToDisk) {
                    // Disk writes need both roots and a URL under urlPrefix, mirroring how
                    // fetchCachedBytes locates the file.
                    if (localRoot != null && urlPrefix != null && url.startsWith(urlPrefix)) {
                        String cacheFileName = url.replace(urlPrefix, "");
                        File file = new File(localRoot, cacheFileName);
                        File parent = file.getParentFile();
                        if (!parent.exists()) {
                            parent.mkdirs();
                        }

                        FileUtils.writeBytes(file, response.body);
                    }
                }
                return output;
            } else if (response.code == 20) {
                return output;
            } else if (response.code == 22 || response.code == 21) {

                final boolean cacheInMemoryCopy = saveToCache;
                final boolean cacheOnDiskCopy = saveToDisk;

                if (saveToCache) {
                    responseCache.put(url, new ResponseCache.Entry(response.body));
                }

                // Read from the flag bits, not from the preferNewer field.
                boolean preferNewer = (flags & PreferFresher) != 0;

                if (preferNewer) {
                    // refresh the cached copies in the background when the network has a newer one
                    ResultCallback callback = new ResultCallback() {
                        @Override
                        public void onResult(int resultCode, String s, Object result) {
                            // The checks pass 1 only when the network copy differs in length or
                            // has a higher version; the callback runs on the pool thread after
                            // this method has already returned the older bytes.
                            if (resultCode == 1 && result instanceof Response) {

                                Response newResponse = (Response) result;
                                if (cacheInMemoryCopy) {
                                    responseCache.put(ResourceRequest.getUrl(ResourceRequest.this), new ResponseCache.Entry(newResponse.body));
                                }

                                if (cacheOnDiskCopy) {
                                    if (ResourceRequest.getLocalRoot(ResourceRequest.this) != null && ResourceRequest.getUrlPrefix(ResourceRequest.this) != null && ResourceRequest.getUrl(ResourceRequest.this).startsWith(ResourceRequest.getUrlPrefix(ResourceRequest.this))) {
                                        String cacheFileName = ResourceRequest.getUrl(ResourceRequest.this).replace(ResourceRequest.getUrlPrefix(ResourceRequest.this), "");
                                        File file = new File(ResourceRequest.getLocalRoot(ResourceRequest.this), cacheFileName);
                                        File parent = file.getParentFile();
                                        if (!parent.exists()) {
                                            parent.mkdirs();
                                        }

                                        FileUtils.writeBytes(file, newResponse.body);
                                    }
                                }
                            }
                        }
                    };

                    // Version comparison uses response.version, which is still -1 when
                    // fetchResponse returned early under ReceiveAny, so any positive remote
                    // version counts as newer in that case.
                    boolean compareLength = (flags & PreferByLength) != 0;
                    if (compareLength) {
                        checkLengthAsync(response.body.length, callback);
                    } else {
                        checkVersionAsync(response.version, callback);
                    }
                }
                return output;
            }

        } catch (Exception e) {
        }


        return null;
    }

    /**
     * Same source choice and write-back as loadWithFlags, but returns the body decoded with the
     * encoding field. A code other than 200, 20, 21 or 22 leaves output null, and so does a
     * decoding failure.
     */
    public String fetchString() {

        String output = null;
        int flags = this.flags != 0 ? this.flags : ReceiveAll;
        Response response = fetchResponse(flags);

        if (response == null) {
            return null;
        }

        byte[] bytes = response.body;
        if (bytes == null || bytes.length == 0) {
            return null;
        }


        if (encoding == null) {
            encoding = "UTF-8";
        }

        try {

            boolean saveToDisk = (flags & FetchDisk) != 0;
            boolean saveToCache = (flags & FetchMemory) != 0;

            if (response.code == 200) {
                if (saveToCache) {
                    responseCache.put(url, new ResponseCache.Entry(response.body));
                }

                if (saveToDisk) {
                    if (localRoot != null && urlPrefix != null && url.startsWith(urlPrefix)) {
                        String cacheFileName = url.replace(urlPrefix, "");
                        File file = new File(localRoot, cacheFileName);
                        File parent = file.getParentFile();
                        if (!parent.exists()) {
                            parent.mkdirs();
                        }

                        FileUtils.writeBytes(file, response.body);
                    }
                }

                output = new String(bytes, encoding);

            } else if (response.code == 20) {
                output = new String(bytes, encoding);
            } else if (response.code == 22 || response.code == 21) {
                output = new String(bytes, encoding);

                final boolean cacheInMemoryCopy = saveToCache;
                final boolean cacheOnDiskCopy = saveToDisk;

                if (saveToCache) {
                    responseCache.put(url, new ResponseCache.Entry(response.body));
                }

                boolean preferNewer = (flags & PreferFresher) != 0;

                if (preferNewer) {
                    ResultCallback callback = new ResultCallback() {
                        @Override
                        public void onResult(int resultCode, String s, Object result) {
                            if (resultCode == 1 && result instanceof Response) {

                                Response newResponse = (Response) result;
                                if (cacheInMemoryCopy) {
                                    responseCache.put(ResourceRequest.getUrl(ResourceRequest.this), new ResponseCache.Entry(newResponse.body));
                                }

                                if (cacheOnDiskCopy) {
                                    if (ResourceRequest.getLocalRoot(ResourceRequest.this) != null && ResourceRequest.getUrlPrefix(ResourceRequest.this) != null) {
                                        String cacheFileName = ResourceRequest.getUrl(ResourceRequest.this).replace(ResourceRequest.getUrlPrefix(ResourceRequest.this), "");
                                        File file = new File(ResourceRequest.getLocalRoot(ResourceRequest.this), cacheFileName);
                                        File parent = file.getParentFile();
                                        if (!parent.exists()) {
                                            parent.mkdirs();
                                        }

                                        FileUtils.writeBytes(file, newResponse.body);
                                    }
                                }
                            }
                        }
                    };

                    boolean compareLength = (flags & PreferByLength) != 0;
                    if (compareLength) {
                        checkLengthAsync(response.body.length, callback);
                    } else {
                        checkVersionAsync(response.version, callback);
                    }
                }
            }


        } catch (Exception e) {
            output = null;
        }


        return output;
    }

    /**
     * Streams without buffering the whole body and closes both streams. The result is always true
     * when no exception is thrown; a non-positive length is reported to the listener as -1.
     */
    public final boolean pipe(InputStream is, OutputStream os, int contentLength) throws IOException {
        final int size = 4096;
        int readSize = 0;
        int total = 0;

        byte[] buffer = new byte[size];

        if (contentLength <= 0) {
            contentLength = -1;
        }

        if (listener != null) {
            listener.onReadProgress(0, contentLength);
        }

        while ((readSize = is.read(buffer)) != -1) {
            os.write(buffer, 0, readSize);
            total += readSize;

            if (listener != null) {
                listener.onReadProgress(total, contentLength);
            }
        }
        is.close();
        os.flush();
        os.close();
        return true;
    }

    /**
     * Success needs a 200, 201 or 202 response. Any other code disconnects and returns false
     * without touching outputStream, leaving the caller to close it. Writing the body through
     * getOutputStream already connects, so the later connect() adds nothing in that case.
     */
    public final boolean requestToStream(String requestUrl, String method, InputStream body, OutputStream outputStream) throws IOException {

        HttpURLConnection connection = openConnection(requestUrl, method);


        if ("POST".equals(method)) {
            connection.setDoOutput(true);
            if (bodyWriter != null) {
                bodyWriter.writeBody(connection.getOutputStream());
            } else if (body != null) {
                copyStream(connection.getOutputStream(), body);

                body.close();
            }
        }


        connection.connect();

        int responseCode = connection.getResponseCode();

        if (listener != null) {
            listener.onResponseCode(responseCode);
        }

        String responseMessage = connection.getResponseMessage();
        long endTime = System.currentTimeMillis();

        if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_ACCEPTED || responseCode == 201) {

            InputStream inputStream = connection.getInputStream();

            if (inputStream != null) {
                boolean result = pipe(inputStream, outputStream, connection.getContentLength());
                connection.disconnect();
                return result;
            }
        }
        connection.disconnect();
        return false;
    }

    /**
     * Buffers the whole body in memory in 4096-byte reads; the same -1 rule for unknown length
     * applies as in pipe.
     */
    public final byte[] readStream(InputStream inputStream, int contentLength) throws IOException {
        final int size = 4096;
        int readSize = 0;
        int total = 0;

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[]
                buffer = new byte[size];

        if (contentLength <= 0) {
            contentLength = -1;
        }

        if (listener != null) {
            listener.onReadProgress(0, contentLength);
        }

        while ((readSize = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, readSize);
            total += readSize;

            if (listener != null) {
                listener.onReadProgress(total, contentLength);
            }
        }
        byte[] result = outputStream.toByteArray();
        inputStream.close();
        outputStream.close();
        return result;
    }

    /**
     * For HTTP error statuses, HttpURLConnection's getInputStream throws, so the error-stream
     * fallback runs only when it returns null; the IOException reaches the callers' retry loops
     * instead.
     */
    public final byte[] requestBytes(String requestUrl, String method, InputStream body) throws IOException {
        HttpURLConnection connection = openConnection(requestUrl, method);


        if ("POST".equals(method)) {
            connection.setDoOutput(true);
            if (bodyWriter != null) {
                bodyWriter.writeBody(connection.getOutputStream());
            } else if (body != null) {

                copyStream(connection.getOutputStream(), body);

                body.close();
            }
        }


        connection.connect();

        int responseCode = connection.getResponseCode();
        if (listener != null) {
            listener.onResponseCode(responseCode);
        }

        String responseMessage = connection.getResponseMessage();
        long endTime = System.currentTimeMillis();
        byte[] output = null;

        InputStream inputStream = connection.getInputStream();

        if (inputStream == null) {
            inputStream = connection.getErrorStream();
        }

        output = readStream(inputStream, connection.getContentLength());

        connection.disconnect();
        return output;
    }


    // Looks in memory, on disk, in the assets and on the network as the flags allow.
    // With ReceiveAny the first hit is returned, otherwise the one with the highest version.
    public Response fetchResponse(int flags) {
        Response response = null;
        boolean returnDirectly = (flags & ReceiveAny) != 0;

        if ((flags & FetchMemory) != 0) {
            // maxAgeSeconds is turned into milliseconds, so the default 60 becomes 60000.
            ResponseCache.Entry cache = responseCache.get(url, maxAgeSeconds * 1000);
            if (cache != null) {
                response = new Response();
                response.code = HTTP_FROM_MEMORY;
                // This class only ever stores byte arrays in the cache, which the cast relies on.
                response.body = (byte[]) cache.value;
            }
        }


        if (response != null && returnDirectly) {
            return response;
        }

        Response localResponse = null;
        if ((flags & FetchDisk) != 0) {
            // The disk step needs urlPrefix and localRoot; the asset step below needs urlPrefix
            // and remoteRoot.
            boolean useCache = urlPrefix != null && localRoot != null;
            if (useCache) {
                byte[] bytes = readLocalBytes(url, "GET", null);
                if (bytes != null && bytes.length > 0) {
                    localResponse = new Response();
                    localResponse.code = HTTP_FROM_DISK;
                    localResponse.body = bytes;
                }
            }
        }

        if (localResponse != null && returnDirectly) {
            return localResponse;
        }

        Response cacheResponse = null;
        if ((flags & FetchCache) != 0) {
            boolean useCache = urlPrefix != null && remoteRoot != null;
            if (useCache) {
                byte[] bytes = fetchRemote(url, "GET", null);
                if (bytes != null && bytes.length > 0) {
                    cacheResponse = new Response();
                    cacheResponse.code = HTTP_FROM_CACHED_ASSET;
                    cacheResponse.body = bytes;
                }
            }
        }

        if (cacheResponse != null && returnDirectly) {
            return cacheResponse;
        }

        Response remoteResponse = null;
        // NoInternet blocks the network even when FetchNetwork is set.
        if ((flags & FetchNetwork) != 0 && (flags & NoInternet) == 0) {
            try {
                remoteResponse = requestResponse(url, "GET", null);
            } catch (Exception e) {
                // A network exception becomes a Response with code 1 and no body; with ReceiveAny
                // it is returned as is.
                remoteResponse = new Response();
                remoteResponse.code = 1;
                remoteResponse.message = e.getMessage();
            }
        }

        if (remoteResponse != null && returnDirectly) {
            return remoteResponse;
        }

        if (returnDirectly) {
            return null;
        }

        // newerResponse keeps its first argument on a tie, so with equal versions the order is
        // asset, then disk, then memory, then network. For example, a disk copy at version 4 loses
        // to a network copy at version 5, while two copies at version 0 go to the asset.
        return newerResponse(newerResponse(cacheResponse, localResponse), newerResponse(response, remoteResponse));
    }

    /**
     * Either argument may be null. Comparing reads and stores each response's version through
     * getVersion.
     */
    public static Response newerResponse(Response resp1, Response resp2) {
        if (resp1 == null) {
            return resp2;
        }
        if (resp2 == null) {
            return resp1;
        }
        int ver1 = getVersion(resp1);
        int ver2 = getVersion(resp2);

        return ver2 > ver1 ? resp2 : resp1;
    }

    public static int versionOf(Response response) {
        return getVersion(response);
    }

    // Reads the "version" field of a JSON body once and keeps it in the response.
    public static int getVersion(Response response) {
        // -1 means not read yet. Empty or non-JSON bodies store 0, so parsing happens at most once
        // per response.
        if (response.version > -1) {
            return response.version;
        }
        byte[] bytes = response.body;

        if (bytes == null || bytes.length == 0) {
            response.version = 0;
            return 0;
        }

        try {
            JSONObject object = new JSONObject(new String(response.body, "UTF-8"));
            int version = object.optInt("version", 0);
            response.version = version;
            return version;
        } catch (Exception ex) {

        }
        response.version = 0;
        return 0;
    }

    /**
     * Same rule as getVersion but for raw bytes, and nothing is stored; 0 means no positive
     * version was found.
     */
    public static int parseVersion(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return 0;
        }

        try {
            JSONObject object = new JSONObject(new String(bytes, "UTF-8"));
            return object.optInt("version", 0);
        } catch (Exception ex) {

        }
        return 0;
    }

    /**
     * Unlike requestBytes, a failure while reading is kept in response.error while the status and
     * message stay filled in; a 404, for example, gives code 404, a null body and the exception.
     * Header fields are captured before disconnecting.
     */
    public final Response requestResponse(String requestUrl, String method, InputStream body) throws IOException {

        HttpURLConnection connection = openConnection(requestUrl, method);


        if ("POST".equals(method)) {
            connection.setDoOutput(true);
            if (bodyWriter != null) {
                bodyWriter.writeBody(connection.getOutputStream());
            } else if (body != null) {

                copyStream(connection.getOutputStream(), body);

                body.close();
            }
        }


        connection.connect();

        int responseCode = connection.getResponseCode();
        if (listener != null) {
            listener.onResponseCode(responseCode);
        }

        String responseMessage = connection.getResponseMessage();
        long endTime = System.currentTimeMillis();
        byte[] output = null;

        Response response = new Response();


        response.code = responseCode;
        response.message = responseMessage;

        try {
            InputStream inputStream = connection.getInputStream();

            if (inputStream == null) {
                inputStream = connection.getErrorStream();
            }

            output = readStream(inputStream, connection.getContentLength());

            response.body = output;
        } catch (IOException e) {
            response.error = e;
        }

        response.headers = connection.getHeaderFields();

        connection.disconnect();
        return response;
    }

    /**
     * Static wrapper used by cacheFileAsync so the background task reuses the given request's
     * settings.
     */
    public static byte[] fetchBytes(ResourceRequest req, String url, String method, InputStream body) throws IOException {

        byte[] bytes = req.requestBytes(url, method, body);
        return bytes;

    }

    public static String fetchConfig(String host) {
        String url = "https://" + host + "/config";
        byte[] bytes = fetchCached(url);

        if(bytes != null && bytes.length > 0){
            byte[] config = ByteTruncator.truncate(bytes, 512);
            if(config != null){
                return new String(config);
            }

        }
        return null;
    }

    /**
     * code holds either an HTTP status or one of this class's source and error codes. version
     * starts at -1 until getVersion stores the parsed value.
     */
    public static class Response {
        public int code;
        public String message;
        public Map<String, List<String>> headers;
        public byte[] body;
        public Exception error;
        public int version = -1;

        /**
         * Returns "" for an empty body rather than null, so toString never prints "null" for the
         * body.
         */
        public String bodyAsString() {
            byte[] body = this.body;
            if (body == null || body.length == 0) {
                return "";
            }
            try {
                return new String(this.body, "utf-8");
            } catch (UnsupportedEncodingException e) {
                return new String(this.body);
            }
        }

        @Override
        public String toString() {
            return "Response{" +
                    "mCode=" + code +
                    ", mMessage='" + message + '\'' +
                    ", mHeaders=" + headers +
                    ", mVersion=" + version +
                    ", mBody=" + bodyAsString() +
                    ", ex=" + error +
                    '}';
        }
    }

    /**
     * ReceiveNetwork and FetchNetwork are the same top bit, and ReceiveAll is (1 << 31) | 1, that
     * is FetchNetwork plus FetchMemory, without disk or assets.
     */
    public static final int ReceiveNetwork = 1 << 31;
    public static final int ReceiveAll = 0x80000001;

    public static final int FetchMemory = 1;
    public static final int FetchDisk = 0x02;
    public static final int FetchCache = 0x04;
    public static final int FetchNetwork = 1 << 31;

    /**
     * All three are below any HTTP status, so loadWithFlags and fetchString can tell a cached copy
     * from a network reply by its code.
     */
    public static final int HTTP_FROM_DISK = 21;
    public static final int HTTP_FROM_CACHED_ASSET = 22;
    public static final int HTTP_FROM_MEMORY = 20;
    public static final int HTTP_FROM_NETWORK = 200;

    /**
     * The high bits are preference switches that sit alongside the Fetch bits in one int.
     */
    public static final int PreferByLength = 1 << 28;
    public static final int PreferFresher = 1 << 29;
    public static final int ReceiveAny = 1 << 30;
    public static final int NoInternet = 1 << 25;

    /**
     * Reads disk, assets and network and, without ReceiveAny, keeps the highest version. Memory is
     * not read, and because PreferByLength is set, a later refresh compares lengths instead of
     * versions.
     */
    public static final int Prefetch = ReceiveNetwork | PreferFresher | PreferByLength | FetchDisk | FetchCache;

    /**
     * Both values are in milliseconds.
     */
    public void setTimeouts(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }


    /**
     * Only "http" and "https" produce a connection; any other protocol ends in the "connection is
     * null" IOException. Timeouts, method, redirects, headers and the token are applied after host
     * rewriting and TLS setup.
     */
    public final HttpURLConnection openConnection(String url, String method) throws IOException {

        URL requestUrl = new URL(url);

        String protocol = requestUrl.getProtocol();
        if (protocol == null || protocol.length() == 0) {
            throw new IOException("protocol is null");
        }

        HttpURLConnection connection = null;


        if (protocol.equals("http")) {

            if (proxy != null) {
                connection = (HttpURLConnection) requestUrl.openConnection(proxy);
            } else {
                final String host = requestUrl.getHost();
                String hostAddress = hostAddresses.get(host);
                if (hostAddress != null) {
                    // String.replace rewrites every occurrence of the host in the URL, including
                    // one inside the path, while the Host header still carries the original name.
                    String newUrl = url.replace(host, hostAddress);
                    connection = (HttpURLConnection) new URL(newUrl).openConnection();
                    connection.setRequestProperty("Host", host);
                } else {
                    String mappedHost = hostMappings.get(host);
                    URL mappedUrl = null;
                    if(mappedHost != null){
                        String mappedUrlString = url.replace("http://" + host, mappedHost);
                        mappedUrl = new URL(mappedUrlString);
                    } else {
                        mappedUrl = requestUrl;
                    }
                    connection = (HttpURLConnection) mappedUrl.openConnection();
                }
            }
        } else if (protocol.equals("https")) {

            if (proxy != null) {
                connection = (HttpsURLConnection) requestUrl.openConnection(proxy);
            } else {
                final String host = requestUrl.getHost();
                String hostAddress = hostAddresses.get(host);
                if (hostAddress != null) {
                    // connect to the fixed address but keep SNI and verification on the original host
                    String newUrl = url.replace(host, hostAddress);
                    connection = (HttpsURLConnection) new URL(newUrl).openConnection();
                    connection.setRequestProperty("Host", host);
                    // Both fields stay on this request, so later connections it opens reuse this
                    // factory and verifier even if they do not use hostAddresses.
                    socketFactory = new PinnedSocketFactory(host);
                    hostnameVerifier = new HostnameVerifier() {

                        @Override
                        public boolean verify(String name, SSLSession sslSession) {
                            String output = "verify " + sslSession.getProtocol() + " connection with " + sslSession.getPeerHost() + " using " + sslSession.getCipherSuite();

                            if (defaultHostnameVerifier == null) {
                                defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                            }

                            // The certificate is checked against the original host name, not
                            // against the address that was connected to.
                            return defaultHostnameVerifier.verify(host, sslSession);
                        }
                    };
                } else {

                    String mappedHost = hostMappings.get(host);
                    if(mappedHost != null){
                        String mappedUrlStrign = url.replace("https://" + host, mappedHost);
                        // A mapping may point to an "http" URL; the connection then is not an
                        // HttpsURLConnection, and the TLS setup below is skipped.
                        connection = (HttpURLConnection) new URL(mappedUrlStrign).openConnection();
                    } else {
                        connection = (HttpsURLConnection) requestUrl.openConnection();
                    }
                }
            }

            // Order of choice: the request's own socketFactory, then a fresh context when there is
            // no shared defaultSocketFactory and trustAllHosts is set, and otherwise the shared
            // factory and verifier.
            if(connection instanceof HttpsURLConnection){
                if (socketFactory != null) {
                    ((HttpsURLConnection) connection).setSSLSocketFactory(socketFactory);
                    if (hostnameVerifier != null) {
                        ((HttpsURLConnection) connection).setHostnameVerifier(hostnameVerifier);
                    }
                } else if (defaultSocketFactory == null) {

                    // A new context is built on every such connection and also replaces the
                    // process-wide default SSLContext. If building it fails, the connection keeps
                    // the platform defaults.
                    if (trustAllHosts) {
                        try {
                            // Install the platform's default trust manager
                            SSLContext sc = SSLContext.getInstance("TLS");
                            sc.init(new KeyManager[0], null, new SecureRandom());
                            SSLContext.setDefault(sc);
                            ((HttpsURLConnection) connection).setSSLSocketFactory(sc.getSocketFactory());

                            ((HttpsURLConnection) connection).setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());

                        } catch (NoSuchAlgorithmException e) {
                        } catch (KeyManagementException e) {
                        }


                    }
                } else {
                    ((HttpsURLConnection) connection).setSSLSocketFactory(defaultSocketFactory);
                    if (defaultHostnameVerifier != null) {
                        ((HttpsURLConnection) connection).setHostnameVerifier(defaultHostnameVerifier);
                    }
                }
            }
        }

        if (connection == null) {
            throw new IOException("connection is null");
        }

        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        connection.setRequestMethod(method);
        // -1 leaves the connection's own default.
        if (useCaches != -1) {
            connection.setUseCaches(useCaches == 1 ? true : false);
        }

        connection.setInstanceFollowRedirects(followRedirects);

        connection.setDoInput(true);


        Iterator<String> keys = requestHeaders.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            connection.setRequestProperty(key, requestHeaders.get(key));
        }

        // Set after the request headers, so it replaces any "Sec-Token" entry in requestHeaders.
        if (securityToken != null) {
            connection.setRequestProperty("Sec-Token", securityToken);
        }

        return connection;
    }

    /**
     * Set only by openConnection's pinned-address path, and then used for every later HTTPS
     * connection of this request.
     */
    public HostnameVerifier hostnameVerifier;
    public SSLSocketFactory socketFactory;

    // Opens TLS sockets to the connected address while presenting the given host name via SNI.
    public class PinnedSocketFactory extends SSLSocketFactory {
        /**
         * When non-null, replaces the host name HttpsURLConnection passes in, so SNI carries the
         * original name.
         */
        public String host;

        public PinnedSocketFactory(String host) {
            this.host = host;
        }


        @Override
        public String[] getDefaultCipherSuites() {
            return new String[0];
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return new String[0];
        }

        /**
         * Called with the plain socket HttpsURLConnection already connected to the mapped address.
         * This takes that socket's remote address, closes it when the autoClose flag is set, and
         * opens a new TLS socket to the same address and port with no handshake timeout and every
         * supported protocol enabled.
         */
        @Override
        public Socket createSocket(Socket socket, String s, int i, boolean b) throws IOException {
            if (host != null) {
                s = host;
            }

            String output = "customized createSocket. host: " + s;
            InetAddress inetAddress = socket.getInetAddress();
            if (b) {
                socket.close();
            }

            SSLCertificateSocketFactory f = (SSLCertificateSocketFactory) SSLCertificateSocketFactory.getDefault(0);
            SSLSocket ssl = (SSLSocket) f.createSocket(inetAddress, i);

            ssl.setEnabledProtocols(ssl.getSupportedProtocols());
            // The platform's setHostname exists from API 17; older versions are reached by
            // reflection, and if that fails the socket is used without SNI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                output = "Setting SNI hostname:" + s;
                f.setHostname(ssl, s);
            } else {
                try {
                    ssl.getClass().getMethod("setHostname", String.class).invoke(ssl, s);
                } catch (Exception e) {
                }
            }

            // getSession makes the handshake run here, before the socket is returned to the
            // connection.
            SSLSession s2 = ssl.getSession();
            output = "Established " + s2.getProtocol() + " connection with " + s2.getPeerHost() + " using " + s2.getCipherSuite();

            return ssl;
        }

        /**
         * Only the layering overload above does work; these overloads return null.
         */
        @Override
        public Socket createSocket(String s, int i) {
            return null;
        }

        @Override
        public Socket createSocket(String s, int i, InetAddress inetAddress, int i1) {
            return null;
        }

        @Override
        public Socket createSocket(InetAddress inetAddress, int i) {
            return null;
        }

        @Override
        public Socket createSocket(InetAddress inetAddress, int i, InetAddress inetAddress1, int i1) {
            return null;
        }

        @Override
        public Socket createSocket() {
            return null;
        }
    }


    public void setFollowRedirects(boolean followRedirects) {
        this.followRedirects = followRedirects;
    }

    /**
     * In seconds; fetchResponse converts it to milliseconds.
     */
    public void setMaxAge(int maxAgeSeconds) {
        this.maxAgeSeconds = maxAgeSeconds;
    }

    /**
     * Compares only the byte count of a network fetch. It reports 2 when nothing came back or the
     * length matches, 10 for an empty body (including a failed call with code 1), and 1 with the
     * response when the length differs; for example, a 1200-byte cached copy and 1250 bytes from
     * the network gives 1.
     */
    public void checkLengthAsync(final long bytesLength, final ResultCallback callback) {

        AppContext.getFixedThreadPool().execute(new Runnable() {
            @Override
            public void run() {

                Response response = fetchResponse(ReceiveNetwork);

                if (response == null) {
                    if (callback != null) {
                        callback.onResult(2, null, null);
                    }
                    return;
                }

                if (response.body == null || response.body.length == 0) {
                    if (callback != null) {
                        callback.onResult(10, null, null);
                    }
                    return;
                }

                if(response.body.length != bytesLength) {
                    if (callback != null) {
                        callback.onResult(1, null, response);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(2, null, null);
                    }
                }

            }
        });
    }

    /**
     * Reports 1 with the response only when the network copy has a positive version above code; a
     * remote 4 against code 3 gives 1, and a remote 3 gives 2. A code of -1, left from an unparsed
     * response, loses to any positive remote version.
     */
    public void checkVersionAsync(final int code, final ResultCallback callback) {
        AppContext.getFixedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                Response response = fetchResponse(ReceiveNetwork);

                if (response == null) {
                    if (callback != null) {
                        callback.onResult(2, null, null);
                    }
                    return;
                }

                if (response.body == null || response.body.length == 0) {
                    if (callback != null) {
                        callback.onResult(10, null, null);
                    }
                    return;
                }

                int remoteVersion = versionOf(response);

                if (remoteVersion <= 0 || remoteVersion <= code) {
                    if (callback != null) {
                        callback.onResult(2, null, null);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(1, null, response);
                    }
                }
            }
        });
    }

}
