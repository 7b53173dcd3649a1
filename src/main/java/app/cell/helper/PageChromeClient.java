/*
 * Extends the browser chrome client for a PageWeb host and turns WebView window, fullscreen,
 * file-chooser and permission requests into app UI. A new window is opened as a ContentScene, and
 * that scene's PageWeb receives the popup through the WebViewTransport message. File choosing is
 * started through the current scene and answered by FileChooserResultListener, which feeds the
 * FileChooserHelper this class exposes. Fullscreen calls go to the host's FullscreenHelper, and a
 * dialog grants or denies web permission requests.
 */
package app.cell.helper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.bytedance.scene.ui.SceneActivity;

import app.browser.nav.BrowserPage;
import app.expression.PageController;
import com.bytedance.scene.Scene;
import app.scene.ContentScene;
import app.webview.BrowserChromeClient;
import app.webview.FileChooserHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PageChromeClient extends BrowserChromeClient {
    /**
     * Host page; the callbacks below read its context, its override flag and its fullscreen
     * helper.
     */
    private final PageWeb pageWeb;
    public PageChromeClient(PageWeb eventHandler, WebView webView, String cacheKey, boolean enabled) {
        super(webView, cacheKey, enabled);
        this.pageWeb = eventHandler;
    }

    /**
     * Package-level accessor so FileChooserResultListener can hand the picker result to the helper
     * that holds the pending callback.
     */
    FileChooserHelper getFileChooserHelper() {
        return fileChooserHelper;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // The request is handled only when there is a message to answer and the host runs inside a
        // SceneActivity, because the new window needs a scene; in every other case false tells
        // WebView that no window was created.
        if (resultMsg != null && this.pageWeb.getContext() instanceof SceneActivity) {
            // Shows result page in a new scene.
            int pageType = 8;
            if (this.pageWeb instanceof BrowserPage) {
                pageType = 11;
            }
            JSONObject extras = new JSONObject();
            try {
                extras.put("page_type", pageType);
            } catch (JSONException e) {
            }
            Scene scene = ((SceneActivity) this.pageWeb.getContext()).openScene(ContentScene.class.getName(), extras);
            if(scene instanceof ContentScene) {
                PageView page = ((ContentScene)scene).getPageView();
                if(page instanceof PageWeb) {
                    PageWeb pageWeb2 = (PageWeb)page;
                    WebView webView = pageWeb2.webView;
                    // The new page takes the opener's override flag, so links in the popup are
                    // routed the same way.
                    pageWeb2.setOverride(this.pageWeb.overrideUrl);

                    // Shows the web content then.
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    transport.setWebView(webView);
                    resultMsg.sendToTarget();

                    transport.getWebView().getUrl();
                    return true;
                }
            }
        }


        return false;
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        this.pageWeb.actionBridge.enterFullscreen(view, callback);
    }
    @Override
    public void onHideCustomView() {
        this.pageWeb.actionBridge.exitFullscreen();
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        if (webView.getContext() instanceof SceneActivity) {
            // The callback is stored before the picker starts so FileChooserResultListener can
            // answer it; returning true means the app will answer the callback, and false leaves
            // it to WebView.
            this.fileChooserHelper.setCallback(filePathCallback);
            final Intent intent = fileChooserParams.createIntent();
            Scene scene = ((SceneActivity)webView.getContext()).getNavigationScene().getCurrentScene();
            if(scene != null) {
                scene.getNavigationScene().startActivityForResult(intent, 5172, new FileChooserResultListener(this));
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPermissionRequest(final PermissionRequest request) {

        // Builds the dialog text with one requested resource per line, so two resources A and B
        // give A, newline, B, newline.
        String resources = "";
        String[] requested = request.getResources();
        int len = requested.length;

        for(int index = 0; index < len; ++index) {
            String permission = requested[index];
            resources = resources + permission;
            resources = resources + "\n";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(PageController.localize("@req_permission"));
        builder.setMessage(resources);
        builder.setPositiveButton(PageController.localize("@confirm"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Confirm grants every resource that was requested, not a subset.
                request.grant(request.getResources());
            }
        });
        builder.setNegativeButton(PageController.localize("@cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                request.deny();
            }
        });
        // The dialog can't be dismissed without a choice, so every request shown is answered by
        // grant or deny.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Cancellation is not handled; a dialog that is already shown stays open.
     */
    @Override
    public void onPermissionRequestCanceled(PermissionRequest request) {

    }
}
