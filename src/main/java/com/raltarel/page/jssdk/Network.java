/*
 * Performs HTTP requests for page scripts and reports results through a LoadListener. request
 * checks connectivity on the calling thread, then works on the shared fixed thread pool. GET goes
 * through HttpClient with a browser user agent, origin-limited cookies and the caller's headers.
 * Any other method sends data as a UTF-8 body via postBodyBytes. Response bytes are decoded as
 * UTF-8 and returned as a JSONObject or a String according to responseType.
 */
package com.raltarel.page.jssdk;

import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;

import app.cell.helper.PageWeb;
import app.common.ResourceRequest;
import app.config.BrowserUtils;
import app.core.AppContext;
import app.net.HttpClient;
import app.netcache.asset.NetworkUtil;
import app.registry.LoadListener;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class Network {

    public PageWeb host;

    public Network(PageWeb host) {
        this.host = host;
    }

    @JavascriptInterface
    public void request(final JSONObject params, final LoadListener<Object> callback) {
        // With no connection, the failure is reported synchronously on the caller's thread and no
        // task is queued.
        if (!NetworkUtil.isConnected(AppContext.getContext())) {
            callback.onFailure(1502002, "No Network");
            return;
        }

        AppContext.getFixedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = params.optString("url");
                    // optString returns "" for a missing key, so the length test is what catches
                    // an absent url.
                    if (url == null || url.length() == 0) {
                        callback.onFailure(1001, "Invalid url param");
                        return;
                    }

                    boolean internalRequest = url.startsWith("http");

                    String method = params.optString("method", "GET");
                    JSONObject header = params.optJSONObject("header");

                    byte[] downloadContent;
                    // The comparison ignores case, so "get" also takes this path. Any other
                    // method, such as "POST" or "PUT", takes the body path.
                    if ("GET".equalsIgnoreCase(method)) {
                        ResourceRequest request = new ResourceRequest(url);

                        String origin = ResourceRequest.extractOrigin(url);
                        request.putHeader("User-Agent", BrowserUtils.getUserAgent());
                        String cookies = CookieManager.getInstance().getCookie(origin);
                        // Stored cookies go only to the calling page's own origin.
                        if (cookies != null && host.data != null && origin.equals(ResourceRequest.extractOrigin(host.data.url))) {
                            request.putHeader("Cookie", cookies);
                        }

                        // Caller headers are copied as strings, including empty values. The body
                        // path instead filters them through parseHeaders.
                        if (header != null) {
                            Iterator<String> keys = header.keys();
                            while (keys.hasNext()) {
                                String name = keys.next();

                                String value = header.optString(name);
                                request.putHeader(name, value);
                            }
                        }

                        downloadContent = HttpClient.fetchBytes(url, request.getRequestHeaders());
                    } else {
                        String data = params.optString("data");
                        // The body path adds no User-Agent or Cookie header, only the caller's
                        // non-empty headers.
                        HashMap<String, String> headers = parseHeaders(header);
                        if (data == null) {
                            data = "";
                        }

                        try {
                            // A positive "timeOut" sets both timeouts on the request. Zero,
                            // negative or missing (read as -1) keeps the request's defaults.
                            int timeout = params.optInt("timeOut", -1);
                            ResourceRequest request = new ResourceRequest(url);
                            request.getRequestHeaders().putAll(headers);
                            if (timeout > 0) {
                                request.setTimeouts(timeout, timeout);
                            }
                            downloadContent = request.postBodyBytes(data.getBytes("utf-8"));
                            // Both a null body and any exception from the POST are reported as
                            // 1502002. The exception case passes the exception message.
                            if (downloadContent == null) {
                                callback.onFailure(1502002, "Network issue");
                                return;
                            }
                        } catch (Throwable e) {
                            callback.onFailure(1502002, e.getMessage());
                            return;
                        }
                    }

                    if (downloadContent == null) {
                        callback.onFailure(1502002, "Data is null");
                        return;
                    }

                    // responseType defaults to "json", which requires the body to parse as a JSON
                    // object or the call fails with 1502001. Any other type returns the decoded
                    // text.
                    String dataType = params.optString("responseType", "json");
                    try {
                        String responseText = new String(downloadContent, "UTF-8");
                        if ("json".equals(dataType)) {
                            callback.onResult(new JSONObject(responseText));
                        } else {
                            callback.onResult(responseText);
                        }
                    } catch (Throwable e) {
                        callback.onFailure(1502001, e.getMessage());
                    }
                } catch (Throwable e) {
                    // Catches anything thrown outside the inner handlers, such as a failure in the
                    // GET fetch, and reports it as 1502000.
                    callback.onFailure(1502000, e.getMessage());
                }
            }
        });
    }

    /**
     * Returns a new map, which is empty for null input. Entries whose value is missing or empty
     * are skipped, so {"A":"1","B":""} yields only A.
     */
    public static HashMap<String, String> parseHeaders(JSONObject headers) {
        HashMap<String, String> ret = new HashMap<>();
        if (headers != null) {
            Iterator<String> keys = headers.keys();
            while (keys.hasNext()) {
                String name = keys.next();

                String value = headers.optString(name, null);
                if (value != null && value.length() > 0) {
                    ret.put(name, value);
                }
            }
        }

        return ret;
    }
}
