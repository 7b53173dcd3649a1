/*
 * Page-level callbacks for a WebView. Start, finish, resource loads, request interception and URL
 * overriding first go to the matching listener on a BrowserWebView. When statsUrl is set, they are
 * then reported through MessageSender under that key. Non-http URLs, and tapped http links when
 * interceptExternalLinks is on, are reported and kept from loading. SSL errors on a view hosted in
 * an Activity open one confirmation dialog whose buttons answer the handler, and a flag prevents a
 * second dialog.
 */
package app.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import app.core.MessageSender;
import app.resources.AppResources;

/**
 * browser专用的WebViewClient，支持对URL scheme的拦截跳转。
 */
public class BrowserWebViewClient extends WebViewClient {
    
    public String statsUrl;
    /**
     * When true, a failed load removes the failing URL's entry from the view's pageParams.
     */
    public boolean cleanupFailedUrls;
    
    public BrowserWebViewClient(WebView _webView, String url, boolean clearUrls) {
        this.statsUrl = url;
        this.cleanupFailedUrls = clearUrls;
    }

    /**
     * Static setter used by the dialog listeners through BrowserWebViewClient.this, and it returns
     * the value it stored.
     */
    public static boolean setSslDialogShowing(BrowserWebViewClient client, boolean showing) {
        client.sslDialogShowing = showing;
        return showing;
    }

    public void clearStatsUrl() {
        statsUrl = null;
    }

    public void setStatsUrl(String url) {
        this.statsUrl = url;
    }

    /**
     * While false, onPageStarted and onPageFinished leave network image loading as it is.
     */
    public boolean pageFinishedFlag = false;
    public boolean interceptExternalLinks = false;

    public void setInterceptExternalLinks(boolean interceptExternalLinks) {
        this.interceptExternalLinks = interceptExternalLinks;
    }

    /**
     * True while the SSL dialog is open, and set back to false by either button.
     */
    public boolean sslDialogShowing = false;

    @Override
    public void onLoadResource(WebView view, String url) {
        if (view instanceof BrowserWebView) {
            BrowserWebView webView = (BrowserWebView)view;
            if (webView.getResourceListener() != null) {
                webView.getResourceListener().onLoadResource(view, url);
            }
        }

        super.onLoadResource(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Lifts the image block set in onPageStarted before the page listener runs.
        if(pageFinishedFlag)
            view.getSettings().setBlockNetworkImage(false);
        if (view instanceof BrowserWebView) {
            BrowserWebView webView = (BrowserWebView)view;
            if (webView.getPageListener() != null) {
                webView.getPageListener().onPageFinished(view, url);
            }
        }
        if (statsUrl != null) {
            MessageSender.sendByTag(statsUrl, 58202101, 0, 0, url);
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        //加载开始阶段先禁止网络图片
        if(pageFinishedFlag)
            view.getSettings().setBlockNetworkImage(true);

        if (view instanceof BrowserWebView) {
            BrowserWebView webView = (BrowserWebView)view;
            if (webView.getPageListener() != null) {
                webView.getPageListener().onPageStarted(view, url, favicon);
            }
        }

        if (statsUrl != null) {
            MessageSender.sendByTag(statsUrl, 58202100, 0, 0, url);
        }
        super.onPageStarted(view, url, favicon);
    }
    
    @Override
    public void onReceivedError(WebView view,
            int errorCode,
            String description,
            String failingUrl) {
        // The stored parameter is looked up by the same hashed key before it is removed.
        if(cleanupFailedUrls) {
            if (view instanceof BrowserWebView) {
                BrowserWebView webView = (BrowserWebView)view;
                if (webView.getPageParam(failingUrl) != null) {
                    webView.removePageParam(failingUrl);
                }
            }
        }
        // The error goes out as a single JSONObject with code, msg and url. Any exception while
        // building or sending it is dropped.
        if (statsUrl != null) {
            try {
                JSONObject jobj = new JSONObject();
                jobj.put("code", errorCode);
                jobj.put("msg", description);
                jobj.put("url", failingUrl);
                MessageSender.sendByTag(statsUrl, 58202105, 0, 0, jobj);
            } catch (Exception e) {
                
            }
        }

        super.onReceivedError(view, errorCode, description, failingUrl);
    }
    
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        final String url = view.getUrl();
        // The dialog needs an Activity context. For other contexts the default handling applies,
        // which cancels the load.
        if (view.getContext() instanceof Activity) {
            showSslDialog((Activity) view.getContext(), handler);
        } else {
            super.onReceivedSslError(view, handler, error);
        }
    }


    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // A null request, a null URI or an empty URL returns null, which lets WebView load the
        // resource itself.
        if (request == null) {
            return null;
        }
        Uri uri = request.getUrl();
        if (uri == null) {
            return null;
        }
        String url = uri.toString();
        if (url == null || url.length() == 0) {
            return null;
        }

        if (view instanceof BrowserWebView) {
            BrowserWebView webView = (BrowserWebView)view;
            if (webView.getInterceptRequest() != null) {
                // A non-null response from the listener is used as is. A null one falls through to
                // the default.
                WebResourceResponse response = webView.getInterceptRequest().shouldInterceptRequest(view, request);
                if (response != null) {
                    return response;
                }
            }
        }
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null || url.length() == 0) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        boolean flag = false;
        if (view instanceof BrowserWebView) {
            BrowserWebView webView = (BrowserWebView)view;
            if (webView.getOverrideUrlLoadingListener() != null) {
                if (webView.getOverrideUrlLoadingListener().shouldOverrideUrl(view, url)) {
                    flag = true;
                }
            }
        }

        if (!flag) {
            // For URLs starting with "http", a non-null hit-test extra counts as a tapped link. It
            // is reported and blocked only when interceptExternalLinks is on and statsUrl is set,
            // and otherwise loading continues. Example: with both set, tapping an https link sends
            // the URL and returns true.
            if (url.startsWith("http")) {
                WebView.HitTestResult hitTest = view.getHitTestResult();
                if (hitTest != null && hitTest.getExtra() != null) {
                    if (interceptExternalLinks) {
                        if (statsUrl != null) {
                            MessageSender.sendByTag(statsUrl, 58202106, 0, 0, url);
                            return true;
                        }
                    }
                }
            } else {
                // Any other scheme, such as intent:, is reported and blocked when statsUrl is set.
                // With no key it goes to the default, which loads it in the view.
                if (statsUrl != null) {
                    MessageSender.sendByTag(statsUrl, 58202106, 0, 0, url);
                    flag = true;
                }
            }
        }
        if (flag) {
            return flag;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    public final void showSslDialog(Activity activity, final SslErrorHandler handler) {
        // A second SSL error while the dialog is open is cancelled at once rather than queued
        // behind it.
        if (sslDialogShowing) {
            handler.cancel();
            return;
        }
        sslDialogShowing = true;
        
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Title, message and button labels are string resource ids taken from AppResources.
        builder.setTitle(AppResources.araapp_browser_ssl_title);
        builder.setMessage(AppResources.araapp_browser_ssl_msg);
        builder.setPositiveButton(AppResources.araapp_browser_ssl_continue, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            handler.proceed();
            setSslDialogShowing(BrowserWebViewClient.this, false);
          }
        });
        builder.setNegativeButton(AppResources.araapp_browser_btn_cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
              handler.cancel();
              setSslDialogShowing(BrowserWebViewClient.this, false);
          }
        });
        // Not cancelable, so only the two buttons close it. Dismissing it any other way would
        // leave the handler unanswered and sslDialogShowing stuck at true.
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }
}
