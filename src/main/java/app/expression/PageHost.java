/*
 * Per-activity helper for a SceneActivity: it sends method calls to the current ContentScene's
 * page and drives a hidden web view used to run the site's app script. Static helpers resolve a
 * site's base directory URL and load text files over HTTP through a request whose cache roots
 * point at the site's local folder. loadAppScript fetches "./libs/appara.js" for the current site,
 * creates the web view if needed and runs the script once; scriptLoaded prevents reruns after a
 * success. release drops the web view, and a later ensureWebView creates a new one.
 */
package app.expression;

import app.cell.helper.PageView;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.ValueCallback;

import com.bytedance.scene.ui.SceneActivity;

import app.cell.helper.PageWeb;
import app.common.ByteTruncator;
import app.common.ResourceRequest;
import app.common.ResultCallback;
import app.config.SiteManager;
import app.feed.Site;
import app.model.template.ViewItem;
import app.model.template.ViewType;
import app.registry.LoadListener;
import app.scene.ContentScene;

import java.io.File;

import org.json.JSONObject;

public class PageHost {

    /**
     * Set only after the app script loaded with content and was run, so a failed fetch is retried
     * on the next call.
     */
    public boolean scriptLoaded;
    /**
     * Created lazily by ensureWebView and set to null by release.
     */
    public PageWeb webView;
    public Context context;

    public PageHost(Context context) {
        this.context = context;
    }

    /**
     * Returns the activity's helper cast to PageHost, or null when the context is not a
     * SceneActivity.
     */
    public static PageHost from(Context context) {
        return (context instanceof SceneActivity) ? (PageHost) ((SceneActivity) context).getHelper() : null;
    }

    public static String baseUrlOf(Site site) {
        String baseUrl = site.baseUrl;
        int index = baseUrl.lastIndexOf('/');
        int schemeEnd = baseUrl.indexOf("://");
        if (index == -1) {
            baseUrl = "https://" + site.o_id + "/";
        } else if (schemeEnd != -1 && index <= schemeEnd + 2) {
            baseUrl = baseUrl + "/";
        } else {
            baseUrl = baseUrl.substring(0, index + 1);
        }
        return baseUrl;
    }

    /**
     * Returns the decoded UTF-8 text, or null when the site or its base URL is missing, the URL is
     * not HTTP after resolving, nothing was loaded, or decoding failed. url must not be null.
     */
    public static String loadRemoteText(Site site, String url) {
        String ret = null;
        if (site != null && site.baseUrl != null) {
            // Paths starting with "./" or "/" are resolved against the site before the scheme
            // check.
            if (url.startsWith("./") || url.startsWith("/")) {
                url = site.resolveUrl(url);
            }
            if (url.startsWith("http")) {
                ResourceRequest request = new ResourceRequest(url);
                request.setFlags(-1342177273);
                String baseUrl = baseUrlOf(site);
                File folder = SiteManager.getSiteDir(site.o_id, false);
                String prefix = "sites/" + site.o_id + "/";
                // Cache lookup maps the site's base URL to its local folder, with the
                // "sites/<id>/" prefix for bundled copies.
                request.setCacheRoots(baseUrl, folder.getAbsolutePath(), prefix);
                byte[] bytes = request.loadWithFlags();
                if (bytes != null && bytes.length > 0) {
                    // The loaded bytes pass through ByteTruncator, keyed by URL, before decoding,
                    // and an empty result is treated as no text.
                    bytes = ByteTruncator.truncate(bytes, url);
                    if (bytes != null && bytes.length > 0) {
                        try {
                            ret = new String(bytes, "UTF-8");
                        } catch (Exception e) {

                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Assumes the context is an Activity; the cast throws otherwise.
     */
    public PageView findPageView(int id) {
        View view = ((Activity) context).findViewById(id);
        return view instanceof PageView ? (PageView) view : null;
    }

    /**
     * Loads the named method in the current ContentScene's page. Any failure, including a scene
     * that is not a ContentScene, is ignored, and the result is always null.
     */
    public Object invokeMethod(String method, JSONObject params, LoadListener callback) {
        try {
            PageView page = ((ContentScene) ((SceneActivity) context).getCurrentScene()).getPageView();
            page.loadPageWithCallback(method, params, callback);
        } catch (Throwable e) {

        }
        return null;
    }

    /**
     * Creates the web view only once; repeated calls reuse it until release clears it.
     */
    public final void ensureWebView() {
        if (webView == null) {
            // 页面使用一个隐藏的WebView用于注入JS
            ViewItem item = new ViewItem();
            item.id = ViewType.PageWeb.getCode();
            // History is switched off for this web view.
            item.putNestedExtra(null, "history", false);
            webView = new PageWeb(context, item);
        }
    }

    public PageWeb getWebView() {
        ensureWebView();
        return webView;
    }

    public void onParams(JSONObject params) {

    }

    /**
     * Does nothing while no web view exists; the callback receives code 1 with the script's result
     * value.
     */
    public void evalScript(String script, ResultCallback callback) {
        PageWeb webView = this.webView;
        if (webView != null) {
            webView.evaluateScript(script, new ValueCallback() {
                @Override
                public void onReceiveValue(Object result) {
                    if (callback != null) {
                        callback.onResult(1, null, result);
                    }
                }
            });
        }
    }

    /**
     * Forwards new-intent params to the current page as an "onNewIntent" method call.
     */
    public void notifyNewIntent(JSONObject params) {
        invokeMethod("onNewIntent", params, null);
    }

    public void loadAppScript() {
        if (!scriptLoaded) {
            // The script path is resolved against the current site's base URL.
            String script = loadRemoteText(PageController.getSite(), "./libs/appara.js");
            if (script != null && script.length() > 0) {
                ensureWebView();
                evalScript(script, null);
                scriptLoaded = true;
            }
        }
    }

    /**
     * Calls onSelected on the web view before dropping the reference; the next ensureWebView
     * builds a new one.
     */
    public void release() {
        PageWeb webView = this.webView;
        if (webView != null) {
            webView.onSelected();
            this.webView = null;
        }
    }

    public void onPause() {

    }

    public void onResume() {

    }
}
