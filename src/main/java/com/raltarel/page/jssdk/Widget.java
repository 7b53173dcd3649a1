/*
 * Exposes page-level actions to JavaScript through the host PageWeb: binding the web view to a
 * native page, calling methods on another native page view, reading the page context, and showing
 * dialogs and snackbars. Work that touches views is posted to the main handler. String resolution
 * in showDialog and showToast happens on the calling thread before that post. Results return
 * through the LoadListener, except getPageContextSync, which returns its value directly.
 */
package com.raltarel.page.jssdk;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import app.cell.helper.PageWeb;
import app.common.PerfTimer;
import app.common.ResultCallback;
import app.core.AppContext;
import app.menu.FormViews;
import app.ui.widget.SnackbarUtils;
import app.expression.PageController;
import app.expression.PageHost;
import app.registry.LoadListener;

import org.json.JSONObject;

public class Widget {
    public PageWeb host;

    public Widget(PageWeb web) {
        host = web;
    }

    @JavascriptInterface
    public void attachPage(final JSONObject params, LoadListener<Object> listener) {
        AppContext.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // objID falls back to -1 when absent. After the id is set, onCreate is called on
                // the page with the extras of the current page context.
                getHost(Widget.this).setPageId(params.optInt("objID", -1));
                PageController pageContext = getHost(Widget.this).getPageContext();
                getHost(Widget.this).callPageMethod("onCreate", pageContext.extras);
            }
        });
    }

    @JavascriptInterface
    public void execNative(final JSONObject params, final LoadListener<Object> listener) {
        AppContext.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    PerfTimer timer = new PerfTimer("execNative");
                    timer.start();
                    // optInt yields 0 for a missing or non-numeric id, so 0 is treated as no page.
                    // In the same way, a missing method gives the empty string.
                    int id = params.optInt("id");
                    if (id == 0) {
                        listener.onFailure(-1, "can't find Page");
                        return;
                    }

                    String method = params.optString("method");
                    if (method.length() == 0) {
                        listener.onFailure(-1, "empty method");
                        return;
                    }
                    // Any exception from finding the page view or calling the method is reported
                    // to the listener through onFailure, with the exception text.
                    PageHost pageHost = PageHost.from(getHost(Widget.this).getContext());
                    pageHost.findPageView(id).loadPageWithCallback(method, params.optJSONObject("args"), null);
                    timer.stop();
                } catch(Throwable e) {
                    listener.onFailure(-1, e.toString());
                }
            }
        });
    }

    /*
     *  Returns the native page context as JSON.
     */
    @JavascriptInterface
    public JSONObject getPageContextSync(JSONObject obj) {
        // The controller's title is stored under the key originalUrl. Any failure, including a
        // null controller, returns null instead of the partly built object.
        try {
            PageController pageController = host.getPageContext();
            JSONObject pageContext = new JSONObject();
            if (pageController.title != null){
                pageContext.put("originalUrl", pageController.title);
            }
            if (pageController.extras != null){
                pageContext.put("extras", pageController.extras);
            }
            if (pageController.cache != null){
                pageContext.put("cache", pageController.cache.toJson());
            }
            return pageContext;
        }  catch (Throwable e) {
            return null;
        }
    }

    @JavascriptInterface
    public void showDialog(JSONObject obj, final LoadListener<Object> listener) {
        PageController pageContext = host.getPageContext();
        final String title = pageContext.resolveString(obj.optString("title"));
        final String content = pageContext.resolveString(obj.optString("content"));
        final String cancel = pageContext.resolveString(obj.optString("cancelText"));
        String cancelColor = obj.optString("cancelColor");
        final String confirm = pageContext.resolveString(obj.optString("confirmText"));
        String confirmColor = obj.optString("confirmColor");

        AppContext.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // The host can be destroyed between the JavaScript call and this posted task; in
                // that case no dialog is shown.
                if (host.isDestroyed()) {
                    return;
                }
                FormViews.showOptionalButtonsDialog(host.getContext(), title, content, confirm, cancel, new ResultCallback() {
                    @Override
                    public void onResult(int code, String msg, Object data) {
                        // Only codes 10001 and 10002 are mapped, to "confirm" and "cancel". Any
                        // other code leaves the listener uncalled.
                        if (code == 10001) {
                            listener.onResult("confirm");
                        } else if (code == 10002) {
                            listener.onResult("cancel");
                        }
                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void showToast(JSONObject obj, final LoadListener<String> listener) {
        PageController pageContext = host.getPageContext();
        final String message = pageContext.resolveString(obj.optString("msg"));
        final String actionTitle = pageContext.resolveString(obj.optString("action", null));
        // When keys are absent, the defaults are 1500 for duration, WRAP_CONTENT for width and 20
        // for the bottom margin.
        final int duration = obj.optInt("duration", 1500);
        final int width = obj.optInt("width", ViewGroup.LayoutParams.WRAP_CONTENT);
        final int marginBottom = obj.optInt("marginBottom", 20);


        AppContext.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                SnackbarUtils.showSnackbarCompat(host, message, actionTitle, width, marginBottom, duration, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click on the snackbar action reports "confirm" to the listener.
                        listener.onResult("confirm");
                    }
                });
            }
        });
    }

    /**
     * Static accessor the posted Runnables use to reach host.
     */
    public static PageWeb getHost(Widget widget){
        return widget.host;
    }
}
