/*
 * Chrome-side callbacks for a WebView. Progress, title and touch-icon events are forwarded through
 * MessageSender under the pageUrl key, and nothing is sent while that key is null. A geolocation
 * request is answered through a modal dialog. Full-screen video and file choosing go to helper
 * objects built from the WebView's context. BrowserWebView builds one of these with a null key and
 * sets the key later through setPageUrl.
 */
package app.webview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.core.MessageSender;

/**
 * browser专用的WebChromeClient，主要用于处理进度、标题等。
 */
public class BrowserChromeClient extends WebChromeClient {
    
    /**
     * Used as the key for every MessageSender call in this class, and null turns all of them off.
     * It starts as the constructor's url argument and is replaced by setPageUrl.
     */
    public String pageUrl;
    public CustomViewHelper customViewHelper;
    public FileChooserHelper fileChooserHelper;
    /**
     * The WebView's context, which the geolocation dialog is built on.
     */
    public Context context;
    
    
    public BrowserChromeClient(WebView browserWebView, String url, boolean cleanupOnError) {
        this.pageUrl = url;
        this.customViewHelper = new CustomViewHelper(browserWebView.getContext());
        this.fileChooserHelper = new FileChooserHelper(browserWebView.getContext());
        this.context = browserWebView.getContext();
    }
    
    /**
     * Called by BrowserWebView.destroyView. After this, onShowCustomView and onHideCustomView do
     * nothing, and onShowFileChooser falls back to the platform default.
     */
    public void clearHelpers() {
        customViewHelper = null;
        fileChooserHelper = null;
    }
    
    public void setPageUrl(String url) {
        this.pageUrl = url;
    }
    
    @Override
    public View getVideoLoadingProgressView() {
        return super.getVideoLoadingProgressView();
    }
    
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        consoleMessage.lineNumber();
        consoleMessage.messageLevel();
        consoleMessage.message();
        // Returning true marks the message as handled by this client.
        return true;
    }

    
    @Override
    public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture,
            Message resultMsg) {
        return true;
    }
    
    @Override
    public void onGeolocationPermissionsHidePrompt() {
        super.onGeolocationPermissionsHidePrompt();
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin,final GeolocationPermissions.Callback callback) {
        // The dialog cannot be closed with back or by an outside touch, so the callback is always
        // answered by one of the two buttons. The third invoke argument, false, means the choice
        // is not kept for later requests from the same origin.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("网站请求定位功能");
        builder.setMessage("是否允许该网站请求位置？\n" + origin)
                .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        callback.invoke(origin, true, false);
                    }
                })
                .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        callback.invoke(origin, false, false);
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onHideCustomView() {
        if(customViewHelper != null) {
            customViewHelper.hide();
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, android.webkit.JsResult result) {
        return super.onJsAlert(view, url, message, result);
    }
    
    @Override
    public boolean onJsConfirm(WebView view, String url, String message, android.webkit.JsResult result) {
        return super.onJsConfirm(view, url, message, result);
    }
    
    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, android.webkit.JsPromptResult result) {
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);

        // Progress goes first to a listener set on a BrowserWebView, then out through
        // MessageSender.
        if (view instanceof BrowserWebView) {
            BrowserWebView webView = (BrowserWebView)view;
            if (webView.getProgressListener() != null) {
                webView.getProgressListener().onProgressChanged(view, newProgress);
            }
        }
        
        if (pageUrl != null) {
            // 仅在10%和100%时附带当前URL
            String currentUrl = null;
            // For example, a load reporting 10, 45 and 100 sends three messages. Only the first
            // and last carry view.getUrl(), and the middle one passes null.
            if (newProgress == 10
                    || newProgress == 100) {
                currentUrl = view.getUrl();
            }
            MessageSender.sendByTag(pageUrl, 58202104, newProgress, 0, currentUrl);
        }
    }
    
    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (pageUrl != null) {
            MessageSender.sendByTag(pageUrl, 58202103, 0, 0, title);
        }
    }
    
    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        if (pageUrl != null) {
            // The precomposed flag is sent as 1 or 0 in the first int argument, with the icon URL
            // as the payload.
            MessageSender.sendByTag(pageUrl, 58202107, precomposed?1:0, 0, url);
        }
    }
    
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if(customViewHelper != null) {
            customViewHelper.show(view, callback);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // Returns the helper's answer. Once clearHelpers has run, the platform default is used,
        // which declines the request.
        if (fileChooserHelper != null) {
            return fileChooserHelper.showChooser(filePathCallback, fileChooserParams);
        }
        return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }
    
}
