/*
 * Sends HTTP requests through OkHttp clients with 30-second connect, write and read timeouts and
 * cookies held in the shared MemoryCookieJar. fetchBytes runs a request on the singleton and
 * returns the body bytes or null. For streaming, a caller fills an HttpRequest, passes it to
 * execute and reads the HttpResponse it gets back. Every HttpClient instance builds its own
 * OkHttpClient, but all of them share one cookie jar.
 */
package app.net;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 封装 http 客户端
 */

public class HttpClient {
    /**
     * Set by initClient, which the constructor calls, and replaced if initClient runs again.
     */
    public OkHttpClient client;

    /**
     * The holder's instance is created when the holder class is first used, so the singleton is
     * built on the first getInstance call; the public constructor still allows separate instances.
     */
    public static class HttpClientHolder {
        public static final HttpClient instance = new HttpClient();

        public static HttpClient getInstance() {
            return instance;
        }
    }

    public static HttpClient getInstance(){
        return HttpClientHolder.getInstance();
    }

    public HttpClient(){
        initClient();
    }

    /**
     * Any Throwable, or a response that is not successful, yields null. The shared singleton
     * client is used for every call.
     */
    public static byte[] fetchBytes(String url, HashMap<String, String> headers) {
        HttpClient httpClient = HttpClient.getInstance();
        try {
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            // header() replaces any earlier value with the same name; with null headers, only
            // OkHttp's own headers are sent.
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    builder.header(header.getKey(), header.getValue());
                }
            }
            Request request = builder.build();
            // Blocks the calling thread until the response arrives or a timeout throws, and the
            // catch then turns the failure into null.
            Response response = httpClient.client.newCall(request).execute();
            if (response.isSuccessful()) {
                return response.body().bytes();
            } else {
                String connection = response.header("Connection", "");
                logNetworkError(response.code(), "Network issue", url, System.currentTimeMillis() + "", connection);
                // Closed here because the body is never read on this path.
                response.close();
                return null;
            }
        } catch (Throwable e) {

        }
        return null;
    }

    public static void logNetworkError(int statusCode, String statusMessage, String requestPath,
                                        String timeStamp, String connection) {
    }

    /**
     * Final, so the call from the constructor cannot reach a subclass override.
     */
    public final void initClient(){
        final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        // Because the jar is a singleton, cookies stored through one HttpClient instance are sent
        // by all others to the same host.
        clientBuilder.cookieJar(MemoryCookieJar.instance());
        client = clientBuilder.build();
    }

    /**
     * Runs the request on this client; the caller closes the response.
     */
    public HttpResponse execute(HttpRequest request) throws IOException {
        // A timeout or connection failure throws IOException to the caller instead of becoming
        // null as in fetchBytes.
        return new HttpResponse(client.newCall(request.builder.build()).execute());
    }

    public static class HttpRequest {
        /**
         * Reused across execute calls; each call builds a fresh Request from the builder's current
         * state.
         */
        public final Request.Builder builder = new Request.Builder();

        public HttpRequest(String url) {
            builder.url(url);
        }

        public void setHeader(String name, String value) {
            builder.header(name, value);
        }
    }

    public static class HttpResponse {
        public final Response response;

        public HttpResponse(Response response) {
            this.response = response;
        }

        public boolean isSuccessful() {
            return response.isSuccessful();
        }

        /** The body's length, or -1 when the server does not give it. */
        public long getContentLength() {
            return response.body().contentLength();
        }

        public String getContentType() {
            return response.header("Content-Type");
        }

        public String getHeader(String name) {
            return response.header(name);
        }

        /**
         * The stream reads from the open connection, so it must be consumed before close().
         */
        public InputStream getStream() {
            return response.body().byteStream();
        }

        public void close() {
            response.close();
        }
    }
}
