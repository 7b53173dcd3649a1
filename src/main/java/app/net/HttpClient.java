package app.net;

import f.b0;
import f.e0;
import f.g0;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 封装 http 客户端
 */

public class HttpClient {
    public b0 client;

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
     * Any Throwable, or a response for which m() is false, yields null. The shared singleton
     * client is used for every call.
     */
    public static byte[] fetchBytes(String url, HashMap<String, String> headers) {
        HttpClient httpClient = HttpClient.getInstance();
        try {
            e0.a_2 builder = new e0.a_2();
            builder.b(url);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    builder.b(header.getKey(), header.getValue());
                }
            }
            e0 request = builder.a();
            g0 response = httpClient.client.a(request).S();
            if (response.m()) {
                return response.a().b();
            } else {
                // The Connection value defaults to empty when the response does not provide it.
                String connection = response.a("Connection", "");
                logNetworkError(response.c(), "Network issue", url, System.currentTimeMillis() + "", connection);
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
     * This is called once from the constructor. Every client built here is given the same
     * MemoryCookieJar singleton, so all of them share one in-memory cookie map.
     */
    public final void initClient(){
        final b0.b_2 clientBuilder = new b0.b_2();
        clientBuilder.a(30, TimeUnit.SECONDS);
        clientBuilder.c(30, TimeUnit.SECONDS);
        clientBuilder.b(30, TimeUnit.SECONDS);
        clientBuilder.a(MemoryCookieJar.instance());
        client = clientBuilder.a();
    }
}
