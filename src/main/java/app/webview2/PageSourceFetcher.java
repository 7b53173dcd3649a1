/*
 * Gets page HTML or script output for a PageController from a WebView. The WebView work is posted
 * to the main handler while the calling thread waits for an answer or a timeout. fetchSource and
 * runScript wait on a ResultFuture that WebView callbacks complete. loadSource instead creates its
 * own WebView and waits on a CountDownLatch until a request matching the Rule's Request is
 * intercepted.
 */
package app.webview2;

import android.graphics.Bitmap;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.raltarel.siteviewer.SiteViewerApp;

import app.common.ResultCallback;
import app.core.AppContext;
import app.expression.PageController;
import app.feed.Site;
import app.rule.Request;
import app.rule.Rule;
import app.webview.BrowserWebView;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载Source，来源：
 * 1. 注册WebView的拦截接口，在拦截到对应请求之后。
 * 2. 创建WebView加载页面，执行js
 */
@SuppressWarnings({"deprecation", "WeakerAccess"})
public class PageSourceFetcher {

    // Returns null at once when the rule, its request or the current URL is missing. Otherwise it
    // returns what the source callback reports, but only when that is a String.
    public static String fetchSource(final PageController controller) {
        Rule rule = controller.rule;
        if (rule == null) {
            return null;
        }

        final Request request = rule.request;
        if (request == null) {
            return null;
        }

        //noinspection UnnecessaryLocalVariable
        final String target = controller.currentUrl;
        if (target == null) {
            return null;
        }

        ResultCallback.ResultFuture future = new ResultCallback.ResultFuture(target);
        // The wait limit comes from the request's "wait" extra, falling back to 30000 ms.
        int timeout = request.getExtraInt("wait", 30 * 1000);
        AppContext.getMainHandler().post(new ScriptTask(controller, request, future, target));
        Object result = future.awaitResult(timeout);
        return (result instanceof String) ? (String) result : null;
    }

    // Publishes the call's context to the page bridge, runs action as JavaScript in the
    // controller's WebView and returns the script's string value.
    public static String runScript(final PageController controller, final String action, final String body, final String url) {
        Rule rule = controller.rule;
        if (rule == null) {
            return null;
        }

        final Request request = rule.request;
        if (request == null) {
            return null;
        }

        // Keyed by controller.url, not by the url argument.
        final ResultCallback.ResultFuture future = new ResultCallback.ResultFuture(controller.url);
        AppContext.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // When the controller is destroyed or has no WebView, nothing completes the
                // future, so the caller waits out the full 15 s.
                if (controller.isDestroyed()) {
                    return;
                }

                final BrowserWebView webView = controller.getWebView(request);
                if (webView == null) {
                    return;
                }

                BrowserWebView.PageContextBridge contextJS = webView.getContextJS();
                if (contextJS != null) {
                    try {
                        // The script can read the body and url arguments here, along with the
                        // controller's page, count and cursor.
                        JSONObject ctx = new JSONObject();
                        ctx.put("body", body);
                        ctx.put("url", url);
                        ctx.put("page", controller.page);
                        ctx.put("count", controller.count);
                        ctx.put("cursor", controller.cursor);

                        contextJS.setPageContext(ctx);
                    } catch (JSONException e) {
                    }
                }

                request.getExtraInt("nextdelay", 10);
                webView.evaluateJs(action, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        // Type 1 with no code completes the future with the value exactly as the
                        // script returned it.
                        future.onResult(1, null, value);
                    }
                });
            }
        });
        Object result = future.awaitResult(15 * 1000L);
        return (result instanceof String) ? (String) result : null;
    }

    @Deprecated
    public static String loadSource(final Site site, final Request request, final String url) {
        // One count is enough, because the first intercepted match ends the wait.
        final CountDownLatch latch = new CountDownLatch(1);
        // Read and written only under its own lock, since both the intercept callback and this
        // thread access it.
        final HashMap<Request, String> results = new HashMap<>();

        final LoadTask task = new LoadTask(request, url, results, latch);
        AppContext.getMainHandler().post(task);
        try {
            // Waits until a match arrives or 30 s pass; a timeout is not treated specially and
            // simply leads to a null result below.
            latch.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
            // Restores the interrupt flag, then continues on to clean up and return whatever was
            // recorded.
            Thread.currentThread().interrupt();
        }
        // Destroys the created WebView on the main thread whether or not a match came in; if the
        // task never ran, there is nothing to destroy.
        AppContext.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (task.webView != null) {
                    task.webView.destroy();
                }
            }
        });
        synchronized (results) {
            return results.get(request);
        }
    }


    /**
     * 获取WebView并注册源码回调，<br/>
     * 执行脚本或加载url后取出页面源码<br/>
     */
    private static class ScriptTask implements Runnable {

        final PageController controller;

        final Request request;

        final ResultCallback.ResultFuture future;

        final String target;

        public ScriptTask(PageController controller, Request request, ResultCallback.ResultFuture future, String target) {
            this.controller = controller;
            this.request = request;
            this.future = future;
            this.target = target;
        }

        /**
         * Installs the source callback before loading or running anything, so it is in place for
         * whatever source the page reports.
         */
        @Override
        public void run() {
            if (this.controller.isDestroyed()) {
                return;
            }

            // The return value is ignored; the WebView is read from controller.webView after this
            // call.
            this.controller.getWebView(this.request);
            BrowserWebView webView = this.controller.webView;
            if (webView == null) {
                return;
            }

            webView.setSourceCallback(new ResultCallback() {
                @Override
                public void onResult(int type, String code, Object data) {
                    future.onResult(type, code, data);
                    String key = future.key;
                }
            });

            // javascript: targets run in the page already shown. Once the script returns and
            // nextdelay ms (10 by default) have passed, the page's outerHTML is passed to
            // window.appara_internal.showSource.
            if (target.startsWith("javascript:")) {
                final int nextDelay = this.request.getExtraInt("nextdelay", 10);
                this.controller.webView.evaluateJs(target, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        AppContext.getMainHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Read again when the delayed task runs, and skipped if it is null
                                // by then.
                                BrowserWebView t = controller.webView;
                                if (t != null) {
                                    String code = "javascript:window.appara_internal.showSource(document.documentElement.outerHTML);";
                                    // 延时等待脚本执行
                                    t.evaluateJavascript(code, null);
                                }
                            }
                        }, nextDelay);
                    }
                });
            } else {
                // Other targets are loaded as pages; the listener sends the source delay ms (10 by
                // default) after the first page finish.
                final int delay = this.request.getExtraInt("delay", 10);
                this.controller.webView.setPageListener(new SourcePageListener(this, delay));
                this.controller.webView.loadUrl(target);
            }
        }

        /**
         * Reacts to only the first onPageFinished, so later finish events in the same WebView do
         * not send the source again.
         */
        private class SourcePageListener implements BrowserWebView.PageListener {

            boolean pageLoaded;

            final ScriptTask owner;

            final int delay;

            public SourcePageListener(ScriptTask owner, int delay) {
                this.owner = owner;
                this.delay = delay;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // NOOP!
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!pageLoaded) {
                    pageLoaded = true;
                    // 延时等待脚本执行
                    AppContext.getMainHandler().postDelayed(new ShowSource(this), delay);
                }
            }

            /**
             * The same outerHTML hand-off as the javascript: path, run once the delay has passed.
             */
            class ShowSource implements Runnable {
                final SourcePageListener listener;

                public ShowSource(SourcePageListener listener) {
                    this.listener = listener;
                }

                @Override
                public void run() {
                    BrowserWebView t = listener.owner.controller.webView;
                    if (t != null) {
                        String code = "javascript:window.appara_internal.showSource(document.documentElement.outerHTML);";
                        t.evaluateJavascript(code, null);
                    }
                }
            }
        }
    }

    /**
     * 新建WebView加载url，<br/>
     * 拦截到匹配的请求后记录其url<br/>
     */
    private static class LoadTask implements Runnable {

        final Request request;

        final String url;

        final HashMap<Request, String> results;

        final CountDownLatch latch;

        /**
         * Kept so loadSource can destroy this WebView once the wait is over.
         */
        BrowserWebView webView;

        LoadTask(Request request, String url, HashMap<Request, String> results, CountDownLatch latch) {
            this.request = request;
            this.url = url;
            this.results = results;
            this.latch = latch;
        }

        @Override
        public void run() {

            // WebStorage is a single app-wide instance, so this clears stored data for every
            // WebView in the app.
            BrowserWebView webView = this.webView = new BrowserWebView(AppContext.getContext());
            // 清除WebStorage数据
            WebStorage.getInstance().deleteAllData();

            // 不加载网络图片
            webView.getSettings().setBlockNetworkImage(true);

            // The request's own user agent is used when set; otherwise the app-wide default
            // applies.
            if (this.request != null && this.request.getUserAgent() != null) {
                webView.getSettings().setUserAgentString(this.request.getUserAgent());
            } else {
                webView.getSettings().setUserAgentString(SiteViewerApp.getUserAgent());
            }

            webView.setDownloadListener(null);
            // The intercept listener records the result; the page is loaded only so that its
            // requests get made.
            webView.setInterceptRequest(new InterceptCallback(this));

            webView.loadUrl(this.url);
        }

        private class InterceptCallback implements BrowserWebView.InterceptRequestListener {

            final LoadTask owner;

            public InterceptCallback(LoadTask owner) {
                this.owner = owner;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // protocol holds the full request URL, or null when the request is null.
                String protocol = (request != null) ? request.getUrl().toString() : null;
                // Each matching URL overwrites the stored one, so the result is the latest match
                // recorded before loadSource reads the map. Further countDown calls after the
                // first have no effect.
                if (protocol != null && owner.request.matches(protocol)) {
                    synchronized (owner.results) {
                        owner.results.put(owner.request, protocol);
                    }
                    if (owner.latch != null) {
                        owner.latch.countDown();
                    }
                }
                // Returning null lets the WebView fetch every request normally; this listener only
                // observes.
                return null;
            }
        }
    }
}
