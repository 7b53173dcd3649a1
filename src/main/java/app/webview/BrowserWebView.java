/*
 * A WebView subclass that fixes its settings once in the constructor and installs a
 * BrowserChromeClient and a BrowserWebViewClient. It also offers listener slots that those clients
 * call for progress, page start and finish, resource loads, URL overriding and request
 * interception. setCurrentUrl pushes one key into both clients so their MessageSender traffic is
 * tagged with it, and destroyView clears the key before detaching and destroying the view. Two
 * JavaScript bridges exist only after initJsBridges is called. The view also filters loadUrl by
 * scheme, manages parent touch interception and samples a pixel as a tint colour.
 */
package app.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.common.HashUtil;
import app.common.ResultCallback;
import app.core.AppContext;
import app.netcache.asset.NetworkUtil;
import app.common.log.Logger;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"unused"})
public class BrowserWebView extends WebView {

    // Replaced only when setCustomWebChromeClient receives a BrowserChromeClient. setCurrentUrl
    // and destroyView act on whichever instance is held here.
    public BrowserChromeClient chromeClient;
    public BrowserWebViewClient webViewClient;
    public InternalJsBridge internalJs;
    public PageContextBridge contextJs;
    public String currentUrl;
    // One-shot receiver for page source. showSource delivers to it once and then sets it back to
    // null.
    public ResultCallback sourceCallback;
    // Keys are HashUtil.hash(url), not the raw URL. getPageParam and removePageParam hash the same
    // way, so an entry is found only if it was stored under that hash.
    public HashMap<String, String> pageParams = new HashMap<String, String>();
    public ProgressListener progressListener;
    public PageListener pageListener;
    public ResourceListener resourceListener;
    public OverrideUrlLoadingListener overrideUrlLoadingListener;
    public InterceptRequestListener interceptRequestListener;

    // A 1x3 bitmap and its canvas, created on the first getTintColor call and reused after that.
    public Bitmap tintBitmap;
    public Canvas tintCanvas;

    // When true, each touch-down asks the parent not to intercept touches, and each overscroll
    // lets it intercept again.
    public boolean disableParentScroll = true;
    // Field initializers run before the constructor body, so the two clients built there always
    // receive false. Assigning this later does not reach them.
    public boolean cleanupOnError = false;

    // Position of the most recent touch event in this view's coordinates, updated on every event
    // before the superclass handles it.
    public float touchX;
    public float touchY;

    // Exposed to page script as appara_internal once initJsBridges runs. WebView calls its
    // annotated methods on a background thread, not the main thread.
    public static final class InternalJsBridge {
        public BrowserWebView webView;
        public InternalJsBridge(BrowserWebView view) {
            this.webView = view;
        }

        @SuppressWarnings({"unused"})
        @JavascriptInterface
        public void showSource(String source) {
            // Delivers the source once, with code 1 and a null second argument, then clears the
            // callback. A later call with no new callback set is ignored.
            ResultCallback callback = getSourceCallback(webView);
            if (callback != null) {
                callback.onResult(1, null, source);
                setSourceCallback(webView, null);
            }
        }

        @SuppressWarnings({"unused", "EmptyMethod"})
        @JavascriptInterface
        public void onTextSelected(String text, String startRange) {
        }
    }

    /**
     * 页面上下文JS接口
     */
    public static final class PageContextBridge {
        /**
         * Exposed to page script as appara_context. While no context has been set, each getter
         * returns an empty string, or "{}" for the whole object.
         */
        public JSONObject pageContext;
        
        public void setPageContext(JSONObject jobj) {
            this.pageContext = jobj;
        }
        
        @SuppressWarnings({"EmptyMethod", "unused"})
        @JavascriptInterface
        public String getJSONStr() {
            if (pageContext != null) {
                // optString falls back to the empty string when the key is missing from the
                // context.
                return pageContext.optString("body", "");
            }
            return "";
        }
        
        @SuppressWarnings({"EmptyMethod", "unused"})
        @JavascriptInterface
        public String getUrl() {
            if (pageContext != null) {
                return pageContext.optString("url", "");
            }            
            return "";
        }
        
        @SuppressWarnings({"EmptyMethod", "unused"})
        @JavascriptInterface
        public String getPageContext() {
            if (pageContext != null) {
                return pageContext.toString();
            }
            
            return "{}";
        }
        
        @SuppressWarnings({"EmptyMethod", "unused", "TryFinallyCanBeTryWithResources"})
        @JavascriptInterface
        public void setPageContextValue(String key, String value) {
            // Writes from page script land in the same JSONObject the app passed to
            // setPageContext, so the app sees them. With no context set, the write is dropped, and
            // a JSONException from put is swallowed.
            if (pageContext != null) {
                try {
                    pageContext.put(key, value);
                } catch (JSONException e) {
                }
            }
        }
    }

    // Static accessors through which InternalJsBridge reads the view's callback and clears it.
    public static ResultCallback getSourceCallback(BrowserWebView view) {
        return view.sourceCallback;
    }
    public static ResultCallback setSourceCallback(BrowserWebView view, ResultCallback sourceCallback) {
        return view.sourceCallback = sourceCallback;
    }
    
    public BrowserWebView(Context context) {
        super(context);
        setScrollbarFadingEnabled(true);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        // Checked below before the file-URL access setters.
        int version = android.os.Build.VERSION.SDK_INT;

        final WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        // 保存
        settings.setDomStorageEnabled(true);
        settings.setSavePassword(false);
        settings.setSaveFormData(false);

        //安全浏览功能处理
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                settings.setSafeBrowsingEnabled(false);
            }catch (Throwable e){

            }
        }

        // 缩放
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Pinch zoom works, but the on-screen zoom buttons stay hidden.
        settings.setDisplayZoomControls(false);

        settings.setAllowContentAccess(true);

        //适合屏幕宽度
        settings.setLoadWithOverviewMode(true);
        // Together with overview mode, pages are laid out with a wide viewport and zoomed out to
        // fit the screen width.
        settings.setUseWideViewPort(true);

        // 不允许自动开启窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        // 不允许多窗口
        settings.setSupportMultipleWindows(false);

        // 允许读取文件
        settings.setAllowFileAccess(true);
        if (version >= 16) {
            // Pages still get file access, but script in a file: page cannot read other file: URLs
            // or other origins.
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }

        // UA
        String webviewUAString = "UA:" + settings.getUserAgentString();

        // The cache mode is chosen once, from connectivity at construction time. It is not updated
        // when the network state changes later.
        if (NetworkUtil.isConnected(getContext())) {
            // 网络可用，正常使用缓存
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            // 网络不可用，优先使用缓存
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        if (Build.VERSION.SDK_INT >= 17) {
            //无需手势即可播放
            settings.setMediaPlaybackRequiresUserGesture(false);
        }

        //存储路径处理
        WebStoragePaths webStoragePaths = new WebStoragePaths();
        //启用地理定位
        settings.setGeolocationEnabled(true);
        //设置定位的数据库路径
        settings.setGeolocationDatabasePath(webStoragePaths.getGeolocationPath(getContext()));
        //启用数据库
        settings.setDatabaseEnabled(true);
        //设置数据库路径
        settings.setDatabasePath(webStoragePaths.getDatabasePath(getContext()));
        // The application cache is gone from the platform's WebView (API 33), so nothing is set for it.

        //移除系统注入的JS接口
        try {
            // Removes interfaces that some platform WebView versions register under these names.
            // Any exception is ignored, so construction carries on where removal is unsupported.
            removeJavascriptInterface("searchBoxJavaBridge_");
            removeJavascriptInterface("accessibility");
            removeJavascriptInterface("accessibilityTraversal");
        } catch (Exception ignored) {

        }

        //Android 4.2上通过反射关闭辅助功能状态
        if (Build.VERSION.SDK_INT == 17) {
            // Runs only on API 17 when accessibility is on: the private setState(int) is called
            // with 0 through reflection. Any failure is printed and construction continues.
            try {
                AccessibilityManager am = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
                if (null != am && am.isEnabled()) {
                    Method am_setState = am.getClass().getDeclaredMethod("setState", int.class);
                    am_setState.setAccessible(true);
                    am_setState.invoke(am, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // CookieManager is process-wide, so setAcceptCookie affects every WebView in the app.
            // Third-party cookies are enabled for this view only.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager cookieManager = CookieManager.getInstance();

            cookieManager.setAcceptCookie(true);
            cookieManager.setAcceptThirdPartyCookies(this, true);

        }

        // Both clients start with a null key and send nothing until setCurrentUrl supplies one.
        chromeClient = new BrowserChromeClient(BrowserWebView.this, null, cleanupOnError);
        this.webViewClient = new BrowserWebViewClient(BrowserWebView.this, null, cleanupOnError);

        setWebChromeClient(chromeClient);
        setWebViewClient(webViewClient);
    }

    // The null checks stop a second call from registering the bridges again. Registered objects
    // become visible to script from the next page load onward.
    public void initJsBridges() {
        if (internalJs == null && contextJs == null) {
            BrowserWebView webView = BrowserWebView.this;
            this.internalJs = new InternalJsBridge(webView);
            this.contextJs = new PageContextBridge();
            addJavascriptInterface(internalJs, "appara_internal");
            addJavascriptInterface(contextJs, "appara_context");
        }
    }
    
    public void setSourceCallback(ResultCallback sourceCallback) {
        this.sourceCallback = sourceCallback;
    }
    
    // Sets the same key on this view and both clients, and passing null stops both clients from
    // sending messages.
    public void setCurrentUrl(String url) {
        this.currentUrl = url;
        chromeClient.setPageUrl(url);
        webViewClient.setStatsUrl(currentUrl);
    }
    
    public void evaluateJs(final String script, final ValueCallback<String> callback) {
        // For a null or empty script, the callback gets "" at once and WebView is never called.
        if (script == null || script.length() == 0) {
            if (callback != null) callback.onReceiveValue("");
            return;
        }
        
        // evaluateJavascript must run on the UI thread. From any other thread the call is posted
        // to the main handler, so it runs, and the callback fires, later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(script, callback);
        } else {
            AppContext.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    evaluateJavascript(script, callback);
                }
            });
        }
    }
    
    // Looks up by the hashed URL; the result is null when nothing is stored under that hash.
    public String getPageParam(String url) {
        return pageParams.get(HashUtil.hash(url));
    }
    
    // The keys and helpers are cleared first, so callbacks fired during teardown send no messages.
    // Then the view is detached from its parent, loading is stopped and the view is destroyed,
    // with any exception from destroy swallowed. The parent is assumed to be a ViewGroup.
    public void destroyView() {
        currentUrl = null;
        chromeClient.clearHelpers();
        webViewClient.clearStatsUrl();
        
        ViewParent parent = getParent();
        if (parent != null) {
            ((ViewGroup)parent).removeView(this);
        }
        
        stopLoading();
        try {
            destroy();
        } catch (Throwable e) {
            
        }
    }
    
    public void removePageParam(String url) {
        pageParams.remove(HashUtil.hash(url));
    }

    @Override
    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        super.evaluateJavascript(script, resultCallback);
    }

    public PageContextBridge getContextJS() {
        return contextJs;
    }
    
    public InterceptRequestListener getInterceptRequest() {
        return interceptRequestListener;
    }
    
    public InternalJsBridge getInternalJS() {
        return internalJs;
    }
    
    public OverrideUrlLoadingListener getOverrideUrlLoadingListener() {
        return overrideUrlLoadingListener;
    }
    
    public PageListener getPageListener() {
        return pageListener;
    }
    
    public ProgressListener getProgressListener() {
        return progressListener;
    }
    
    public ResourceListener getResourceListener() {
        return resourceListener;
    }
    
    // Draws the view into the 1x3 bitmap, which clips it to that strip, and returns the ARGB
    // colour of pixel (0, 2), the third row of the leftmost column. The bitmap and canvas are made
    // once and redrawn on each call.
    public int getTintColor() {
        if (tintBitmap == null
                && tintCanvas == null) {
            tintBitmap = Bitmap.createBitmap(1, 3, Bitmap.Config.ARGB_8888);
            tintCanvas = new Canvas(tintBitmap);
        }
        draw(tintCanvas);
        return tintBitmap.getPixel(0, 2);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    public void loadUrl(String url) {
        if (url == null || url.length() == 0) {
            Logger.log("EMPTY_URL");
            return;
        } else if (url.startsWith("javascript:")) {
            Logger.log("JS");
        } else if (url.startsWith("content:")) {
            HashMap<String, String> params = new HashMap<>();
            params.put("url", url);
            Logger.log("CONTENT", params);
        } else if (url.startsWith("file:")) {
            HashMap<String, String> params = new HashMap<>();
            params.put("url", url);
            Logger.log("FILE", params);
        } else if (url.startsWith("view-source:")) {
            HashMap<String, String> params = new HashMap<>();
            params.put("url", url);
            Logger.log("SOURCE", params);
        } else if (url.startsWith("chrome:")) {
            HashMap<String, String> params = new HashMap<>();
            params.put("url", url);
            Logger.log("CHROME", params);
        } else if (url.startsWith("intent:")) {
            HashMap<String, String> params = new HashMap<>();
            params.put("url", url);
            Logger.log("INTENT", params);
        } else if (!url.startsWith("http")) {
            HashMap<String, String> params = new HashMap<>();
            params.put("url", url);
            Logger.log("INVALID_URL", params);
            return;
        }
        super.loadUrl(url);
    }

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // Reaching an edge lets the parent intercept again, so an enclosing scroller can take over
        // the gesture.
        if (disableParentScroll && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch-down claims the gesture from the parent until onOverScrolled gives it back.
        if (disableParentScroll && event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        touchX = event.getX();
        touchY = event.getY();
        return super.onTouchEvent(event);
    }
    
    // The field is updated only for a BrowserChromeClient. Any other client is installed, but
    // setCurrentUrl and destroyView keep calling the previously held instance.
    public void setCustomWebChromeClient(WebChromeClient client) {
        if (client instanceof BrowserChromeClient) {
            chromeClient = (BrowserChromeClient)client;
        }
        setWebChromeClient(client);
    }
    
    // Same rule for the view client: a non-BrowserWebViewClient is installed, but the field, and
    // so setShouldOverrideUrl and setCurrentUrl, keep the old instance.
    public void setCustomWebViewClient(WebViewClient client) {
        if (client instanceof BrowserWebViewClient) {
            webViewClient = (BrowserWebViewClient)client;
        }
        setWebViewClient(client);
    }

    public void setDisableParentScroll(boolean disable) {
        this.disableParentScroll = disable;
    }

    public void setInterceptRequest(InterceptRequestListener listener) {
        this.interceptRequestListener = listener;
    }
    
    public void setOverrideUrlLoadingListener(OverrideUrlLoadingListener listener) {
        this.overrideUrlLoadingListener = listener;
    }
    
    public void setPageListener(PageListener listener) {
        this.pageListener = listener;
    }

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }
    
    public void setResourceListener(ResourceListener listener) {
        this.resourceListener = listener;
    }

    // When true, tapped http links are reported through MessageSender instead of being loaded, as
    // long as a URL key is set.
    public void setShouldOverrideUrl(boolean flag) {
        webViewClient.setInterceptExternalLinks(flag);
    }

    // Called from shouldInterceptRequest, which WebView runs off the UI thread. Returning null
    // leaves the request to the default handling.
    public interface InterceptRequestListener {
        WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request);
    }

    // Returning true makes BrowserWebViewClient treat the URL as handled, so the view does not
    // load it.
    public interface OverrideUrlLoadingListener {
        boolean shouldOverrideUrl(WebView view, String url);
    }

    public interface PageListener {
        void onPageFinished(WebView view, String url);
        void onPageStarted(WebView view, String url, Bitmap favicon);
    }

    public interface ProgressListener {
        void onProgressChanged(WebView view, int newProgress);
    }
    
    public interface ResourceListener {
        void onLoadResource(WebView view, String url);
    }
}
