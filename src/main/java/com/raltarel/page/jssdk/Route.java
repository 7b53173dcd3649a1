/*
 * Opens in-app destinations for page scripts. Each method wraps the request in a LinkTarget of
 * page or webapp type and opens it from the host's context on the main thread. A request with
 * neither url nor data fails synchronously with 1001. Errors while opening are reported with a
 * method-specific code, and success invokes no callback.
 */
package com.raltarel.page.jssdk;

import android.webkit.JavascriptInterface;

import app.cell.helper.PageWeb;
import app.core.AppContext;
import app.expression.LinkTarget;
import app.registry.LoadListener;

import org.json.JSONObject;

public class Route {
    public PageWeb host;

    public Route(PageWeb host) {
        this.host = host;
    }

    @JavascriptInterface
    public void navigateTo(final JSONObject params, final LoadListener<Boolean> callback) {
        if (!params.has("url") && !params.has("data")) {
            callback.onFailure(1001, "url empty");
            return;
        }

        AppContext.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    // With only data present, the url is "empty". The whole params object is still
                    // passed to LinkTarget.
                    String url = params.optString("url", "empty");
                    LinkTarget target = new LinkTarget(LinkTarget.LinkType.page.getValue(), url, params);
                    target.open(host.getContext(), null);
                } catch (Throwable e) {
                    error = e.getMessage();
                    callback.onFailure(1302001, error);
                }
            }
        });
    }

    @JavascriptInterface
    public void navigateToWebApp(final JSONObject params, final LoadListener<Boolean> callback) {
        if (!params.has("url") && !params.has("data")) {
            callback.onFailure(1001, "url empty");
            return;
        }

        AppContext.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    String url = params.optString("url", "empty");
                    // Same flow as navigateTo, but with the webapp link type and failure code
                    // 1304001.
                    LinkTarget target = new LinkTarget(LinkTarget.LinkType.webapp.getValue(), url, params);
                    target.open(host.getContext(), null);
                } catch (Throwable e) {
                    error = e.getMessage();
                    callback.onFailure(1304001, error);
                }
            }
        });
    }
}
