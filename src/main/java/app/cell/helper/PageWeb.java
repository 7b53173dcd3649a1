/*
 * Hosts a SelectionWebView inside a view page and connects it to the app's scenes, scripts and
 * settings. The constructor lays out the web view, a 2 dp progress bar and a full-size reload
 * view, and createWebView wires listeners for page events, resource loads, request interception
 * and URL overriding. Start, URL, progress, title and error events arrive through onMessage and
 * update data, pageContext and the collected resource sets, which each new load clears. Script and
 * menu actions reach the page through loadPageWithCallback, and onDestroy sets webView to null,
 * after which the guarded methods do nothing.
 */
package app.cell.helper;

import app.netcache.asset.ToastUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.LocaleList;
import android.os.Message;
import android.os.SystemClock;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import app.ui.widget.SnackbarUtils;
import com.raltarel.page.jssdk.Core;
import com.bytedance.scene.ui.SceneActivity;

import app.adblock.filter.AdBlockManager;
import app.animation.SnackbarAnimations;
import app.bridge.AddonInstaller;
import app.bridge.ScriptBridge;
import app.bridge.system.PageTask;
import app.bridge.system.SystemApi;
import app.browser.nav.BrowserPage;
import app.browser.nav.ViewPage;
import app.common.FileUtils;
import app.common.HashUtil;
import app.common.Preferences;
import app.common.ResourceRequest;
import app.common.ResultCallback;
import app.config.AccountStore;
import app.config.BrowserUtils;
import app.config.SiteManager;
import app.core.AppContext;
import app.dialog.DialogController;
import app.expression.PageController;
import app.fab.ButtonBar;
import app.fab.FloatingButton;
import app.feed.FeedItem;
import app.feed.ItemType;
import app.feed.Panel;
import app.feed.item.TopBarView;
import app.feed.Site;
import app.feed.item.ActionButtonsView;
import app.menu.FormViews;
import app.model.template.ViewAttrs;
import app.model.template.ViewItem;
import app.model.template.ViewType;
import app.net2.NetClient;
import app.netcache.asset.DrawableUtils;
import app.netcache.asset.PermissionUtil;
import app.netcache.asset.ScreenUtils;
import app.netcache.asset.WindowUtils;
import app.player.ui.FullscreenHelper;
import app.policy.WhiteList;
import app.print.PrintHelper;
import app.registry.LoadListener;
import app.route.AppRouter;
import app.rule.Rule;
import app.scene.ContentScene;
import app.ui.feed.ReloadView;
import app.ui.widget2.WebProgressBar;
import app.userscript.UserScriptManager;
import app.webview.BrowserWebView;
import app.widget.SelectionWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageWeb extends ViewPage {

    /**
     * Runs a script in the WebView. With invokeWebMethod the method is called as a global function
     * with the JSON text of args, e.g. method onApparaEvent and args {"a":1} give
     * javascript:onApparaEvent({"a":1}); without it the method string itself is evaluated. The
     * callbacks only build a log string.
     */
    public final void loadPage(String method, JSONObject args, boolean invokeWebMethod) {
        super.loadPage(method, args);
        if(invokeWebMethod) {
            String script;
            if(args != null) {
                script = String.format("javascript:%s(%s)", method, args);
            } else {
                script = String.format("javascript:%s()", method);
            }
            this.webView.evaluateJs(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    String log = "onReceiveValue:" + value;
                }
            });
        } else {
            this.webView.evaluateJs(method, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    String log = "onReceiveValue:" + value;
                }
            });
        }
    }

    @Override
    public void loadPage(String method, JSONObject args) {
        // The args key method chooses the mode and defaults to true, so only an explicit
        // {"method":false} evaluates the method string as raw script; null args always call the
        // function.
        this.loadPage(method, args, args!=null?args.optBoolean("method", true):true);
    }


    @Override
    public void loadPageWithCallback(String action, final JSONObject params, LoadListener listener) {
        // A null or empty action is ignored. The actions below are handled here, and any other
        // action goes to pageContext together with the listener, the only path that uses the
        // listener.
        if(action==null || action.length()==0){
            return;
        }
        SelectionWebView webView = this.webView;
        if ("reload".equals(action)) {
            reloadPage();

        } else if ("load".equals(action)) {
            loadUrl(params.optString("arg0"));

        } else if ("goBack".equals(action)) {
            // goBack3 goes back in WebView history when there is an entry to go back to.
            goBack3();

        } else if ("goForward".equals(action)) {
            goForward();

        } else if ("switchPc".equals(action)) {
            toggleDesktopMode(webView);

        } else if ("switchSecret".equals(action)) {
            toggleSecretMode(webView);

        } else if ("home".equals(action)) {
            goHome();

        } else if ("backToHome".equals(action)) {
            openSelectPage();

        } else if ("save".equals(action)) {
            savePage();
        } else if ("siteSettings".equals(action)) {
            showSiteSettings(webView);

        } else if ("fontSettings".equals(action)) {
            loadMenuContent(webView);
        } else if ("freeCopy".equals(action)) {
            requestFreeCopy();
        } else if ("onFreeCopy".equals(action)) {
            triggerFreeCopy();
        } else if ("showDialog".equals(action)) {
            openPopup(params);
        } else if ("resourceSniff".equals(action)) {
            sniffResources();
        } else if ("stmMenu".equals(action)) {
            showStmMenu();
        } else if ("runPlugin".equals(action)) {
            handleAddItem(params);
        } else if ("execScriptMenu".equals(action)) {
            runWindowFunction(params);

        } else if ("onEvent".equals(action)) {
            // Script events are forwarded to the page's onApparaEvent function; params.method can
            // switch this to raw evaluation.
            loadPage("onApparaEvent", params);
        } else if ("downloadPicture".equals(action)) {
            try {
                String url = params.optString("arg0", null);
                File outDir = AppContext.getInstance().getDownloadDir("picture");
                // A non-negative reference means the download was queued. Completion arrives as
                // event 58000502 and is matched against downloadId in onMessage.
                long ref = NetClient.getInstance().submit(url, outDir.getAbsolutePath(), null, null);
                if(ref >= 0) {
                    handler.addWhat(58000502);
                    downloadId = ref;
                }
            } catch (Exception e) {
            }
        } else if ("saveGallery".equals(action)) {
            try {
                if(getContext() instanceof Activity) {
                    Activity activity = (Activity)getContext();
                    if(!PermissionUtil.hasStoragePermission(activity)) {
                        // Without storage permission only the request with code 801 is made and
                        // the action ends, so the user has to trigger the save again after
                        // granting it.
                        PermissionUtil.requestStoragePermission(activity, 801);
                        return;
                    }
                }
                // The image is saved on the worker pool, and the result snackbar is posted back
                // through the handler so the UI is touched on the handler's thread.
                workerPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        final boolean saved = SystemApi.ImageSaver.saveImage(null, params);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(saved) {
                                    SnackbarUtils.show(PageWeb.this.getContext(), PageController.localize("@download_success"));
                                } else {
                                    SnackbarUtils.show(PageWeb.this.getContext(), PageController.localize("@download_fail"));
                                }
                            }
                        });
                    }
                });
            } catch (Exception e) {
            }
        } else if ("openNativePage".equals(action)) {
            exportPageHtml();
        } else if ("onVideoNotify".equals(action)){
            String url = params.optString("src", null);
            // Empty and blob: sources are skipped; blob URLs only resolve inside the page's own
            // document and can't be handed to a separate viewer.
            if(url!=null && url.length()>0
                    && !url.startsWith("blob")) {
                addVideoPlayButton(url);
            }
        } else if ("onNewIntent".equals(action)) {
            // New intents are passed on to the script page's onNewIntent method, which only
            // happens when a pageId is set.
            callPageMethod(action, params);
        } else {
            if(this.pageContext != null) {
                this.pageContext.handleAction(action, params, listener);
            }
        }
    }

    /**
     * Reports the collected resource URLs of one type to callback. For images (9) and video (4)
     * the page is scanned first, and the callback gets status 0 asynchronously; any other type is
     * answered at once with status 1 and the stored set. If the scan result isn't valid JSON, the
     * callback is never called.
     */
    public void queryResources(JSONObject params, final ResultCallback callback) {
        int itemType = ItemType.valueOf(params.optString("type", "unknown")).getCode();
        final HashSet<String> result = getResourceSet(itemType);
        if (itemType == 9) {
             this.webView.evaluateJs(buildResourceScript(itemType), new ValueCallback<String>() {
                 @Override
                 public void onReceiveValue(String value) {
                     try {
                         JSONObject data = new JSONObject(value);
                         JSONArray arr = data.optJSONArray("data");
                         if (arr != null) {
                             for (int i = 0; i < arr.length(); i++) {
                                 JSONObject e = arr.optJSONObject(i);
                                 if (e != null) {
                                     int type = e.optInt("type", 0);
                                     String src = e.optString("src", null);
                                     if (src != null) {
                                         // Each found src is moved out of the generic resourceUrls
                                         // into its typed set; these are LinkedHashSets, so a src
                                         // already present keeps its first position and isn't
                                         // duplicated.
                                         if (type == 9) {
                                             resourceUrls.remove(src);
                                             imageUrls.add(src);
                                         } else if (type == 4) {
                                             resourceUrls.remove(src);
                                             videoUrls.add(src);
                                         } else if (type == 5) {
                                             resourceUrls.remove(src);
                                             audioUrls.add(src);
                                         }
                                     }
                                 }
                             }
                         }
                         // Only the image set is reported from this branch, after the merge.
                         callback.onResult(0, null, imageUrls);
                     } catch (JSONException e) {
                     }

                 }
             });
            return;
        } else if (itemType == 4) {
            this.webView.evaluateJs(buildResourceScript(itemType), new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    try {
                        JSONObject data = new JSONObject(value);
                        JSONArray arr = data.optJSONArray("data");
                        if (arr != null) {
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject e = arr.optJSONObject(i);
                                if (e != null) {
                                    int type = e.optInt("type", 0);
                                    String src = e.optString("src", null);
                                    if (src != null) {
                                        if (type == 9) {
                                            resourceUrls.remove(src);
                                            imageUrls.add(src);
                                        } else if (type == 4) {
                                            resourceUrls.remove(src);
                                            videoUrls.add(src);
                                        } else if (type == 5) {
                                            resourceUrls.remove(src);
                                            audioUrls.add(src);
                                        }
                                    }
                                }
                            }
                        }
                        // Audio found by the video scan is stored in audioUrls, but only videoUrls
                        // is reported.
                        callback.onResult(0, null, videoUrls);
                    } catch (JSONException e) {
                    }

                }
            });
            return;
        }
        callback.onResult(1, null, result);
    }

    // Script that collects image (type 9) or video/audio (types 4 and 5) nodes, including those in iframes
    private String buildResourceScript(int type) {
        // The script returns {data:[...]}; each entry has src, width, height and type, plus alt
        // for images. Only nodes with a non-zero client size are reported, and source elements are
        // reported whatever their size.
        StringBuilder sb = new StringBuilder();
        sb.append("(function(){");
        sb.append("function getResources(doc){if(!doc){return}let nodes=doc.querySelectorAll('[src]');for(let i=0;i<nodes.length;i++){let node=nodes[i];let nodeName=node.nodeName.toLowerCase();if(node.clientWidth>0&&node.clientHeight>0 || \"source\"==nodeName){let output={};output.src=node.src;output.width=node.clientWidth;output.height=node.clientHeight;");

        if(type==9){
            sb.append("if(\"img\"==nodeName){output.type=9;output.alt=node.alt;outputData.push(output)}");
        }else{
            sb.append("if(\"audio\"==nodeName){output.type=5;outputData.push(output)}else if(\"video\"==nodeName || \"source\"==nodeName){output.type=4;outputData.push(output)}");
        }

                sb.append("}}");
                // Iframes are walked recursively; for a cross-origin frame contentDocument is null
                // and getResources returns at once.
                sb.append("nodes=doc.querySelectorAll(\"iframe[src]\");for(let i=0;i<nodes.length;i++){let node=nodes[i];getResources(node.contentDocument)}}");
                sb.append("var res={};var outputData=[];res.data=outputData;getResources(document);return res;}());");
        return sb.toString();
    }

    /**
     * Maps an item type to its URL set: 4 video, 5 audio, 9 image, 19 file, 20 other, and any
     * other code, 0 included, to resourceUrls. The live set is returned, so callers that add to it
     * change the page's state.
     */
    public final HashSet<String> getResourceSet(int type) {
        int itemType = type;
        if (itemType == 4) {
            return videoUrls;
        } else if (itemType == 5) {
            return audioUrls;
        } else if (itemType == 9) {
            return imageUrls;
        } else if (itemType == 19) {
            return fileUrls;
        } else if (itemType == 20) {
            return otherUrls;
        } else {
            return resourceUrls;
        }
    }

    /**
     * Number of videos that have reached the play-button step in the current load; addMediaUrl
     * stops after one, and progress 10 and clearMediaLists reset it.
     */
    public int mediaCount;

    /**
     * Reread from the channel config at each page start; when true, requests are first checked by
     * AdBlockManager.
     */
    public boolean adBlockEnabled;
    /**
     * When true, the blocked count in loadCounter is reported to onFocusChanged at progress 100.
     */
    public boolean adBlockMessageEnabled;

    /**
     * Number of requests answered by the ad blocker in this load. The request-intercept callback
     * increments it, and WebView calls that callback off the main thread; progress 10 resets it.
     */
    public volatile int loadCounter;

    /**
     * Receives every message handled by onMessage, with the event code as status and msg.obj as
     * result.
     */
    public ResultCallback pageCallback;

    /**
     * Script to inject for the current rule, set by loadUrl when the rule's request has a script
     * URL.
     */
    public ArrayList<FeedItem> injectPlugins; // 动态注入代码

    public LongPressMenu longPressListener;

    /**
     * Time in ms of the last http navigation that passed the one-second check in
     * shouldOverrideUrl.
     */
    public long lastNavigateTime;

    public FullscreenHelper actionBridge;

    /**
     * Set at page start and cleared by the first URL change after it, so
     * UserScriptManager.onPageLoad runs once per load.
     */
    public boolean updateStarted;
    /**
     * Guards the once-per-load BrowserPage work at progress 100; reset at progress 10.
     */
    public boolean readyNotified;

    public ActionButtonsView nativeButton;

    /**
     * Last long-press event from gestureDetector; triggerFreeCopy replays a touch at its position.
     */
    public MotionEvent lastTouchEvent;

    public GestureDetector gestureDetector;

    /**
     * Last progress reported by onProgressChanged; shouldOverrideUrl uses it to tell finished
     * pages from loading ones.
     */
    public int progress;

    public Core jsCore;

    public ScriptBridge cacheWriter;

    public AddonInstaller scriptLoader;

    /**
     * Set after a theme color has been applied, so later onPageFinished calls in the same load
     * skip; cleared at each page start.
     */
    public boolean suppressPageListener;

    /**
     * Theme color per page URL, so a URL seen again reuses its color instead of reading the web
     * view's tint.
     */
    public HashMap<String, Integer> tintColors = new HashMap<String, Integer>();

    /**
     * When true, http links that match a site rule are opened through the app's scheme handler
     * instead of in this WebView.
     */
    public boolean overrideUrl = false;

    /**
     * Resource URLs seen in the current load, grouped by type through getResourceSet and cleared
     * at page start; insertion order is kept.
     */
    public LinkedHashSet<String> imageUrls = new LinkedHashSet<String>();
    public LinkedHashSet<String> audioUrls = new LinkedHashSet<String>();
    public LinkedHashSet<String> videoUrls = new LinkedHashSet<String>();
    public LinkedHashSet<String> fileUrls = new LinkedHashSet<String>();
    public LinkedHashSet<String> otherUrls = new LinkedHashSet<String>();
    public LinkedHashSet<String> resourceUrls = new LinkedHashSet<String>();

    /**
     * Id of the script-side page object; -1 means none, and callPageMethod then does nothing.
     */
    public int pageId = -1;

    /**
     * Request data by URL as method, headers and params, stored by putRequestHeaders and taken
     * once by removeRequestHeaders.
     */
    public ConcurrentHashMap<String, String[]> pendingRequests = new ConcurrentHashMap<>();
    /**
     * Context-menu items by parent id, filled by addMenuItem; onPageStarted clears this map and
     * injectedMenuIds.
     */
    public ConcurrentHashMap<String, FeedItem> menuItems = new ConcurrentHashMap<String, FeedItem>();
    public ConcurrentHashMap<String, Boolean> injectedMenuIds = new ConcurrentHashMap<String, Boolean>();

    /**
     * Handles the text-selection menu: the intent extra o_id names the action, and the script
     * param value holds the selected text. It returns true in every case, also when no search
     * engine or engine URL is configured.
     */
    public SelectionWebView.ActionListener actionListener = new SelectionWebView.ActionListener() {
        @Override
        public boolean onAction(JSONObject scriptParam, Intent cellParam) {

            String value = scriptParam.optString("value", "");
            String action = cellParam.getStringExtra("o_id");
            if("share".equals(action)) {
                PageController.shareText(getContext(), value, webView.getTitle(), webView.getTitle());
            } else if("translate".equals(action)) {
                // Opens a translation page for the selected text in a bottom dialog 600 high, with
                // the device language as the target.
                String url = "appara://dialog?height=600&position=bottom&url=" + Uri.encode("https://fanyi.baidu.com/#auto/" + Locale.getDefault().getLanguage() + "/" + value);
                CellHelper.openSchemeWithCell(pageContext.context, url, null, PageWeb.this);
            } else if("search".equals(action)) {
                JSONObject item = SiteManager.getSearchEngine();
                if(item == null) {
                    return true;
                }

                String url = item.optString("url", null);
                if(url == null) {
                    return true;
                }
                // The engine URL's {input} placeholder is replaced by the encoded text, e.g.
                // q={input} with the text a b becomes q=a%20b; the result is then itself encoded
                // into a bottom-dialog scheme.
                url = url.replace("{input}", Uri.encode(value));
                url = "appara://dialog?height=600&position=bottom&url=" + Uri.encode(url);
                CellHelper.openSchemeWithCell(pageContext.context, url, null, PageWeb.this);
            }

            return true;
        }
    };

    /**
     * Queue reference of the picture download being waited for, or -1 when there is none; cleared
     * when its completion event arrives.
     */
    public long downloadId = -1;

    /**
     * Whether page visits are saved to history; starts from the item's history flag and is then
     * overwritten by applyPrivacyMode.
     */
    public boolean historyEnabled;

    /**
     * Status bar height in px when fitSystemWindow is set, otherwise 0. It offsets the progress
     * bar and enables theme coloring in onPageFinished.
     */
    public int topMargin;

    public SelectionWebView webView;

    public WebProgressBar progressBar;

    public ReloadView reloadView;

    public KeyboardPadder keyboardPadder;

    public PageWeb(Context context, ViewItem data) {
        super(context, data);

        setBackgroundColor(Color.WHITE);
        historyEnabled = data.getBoolean(null, "history", true);

        boolean fitSystemWindow = data.getBoolean("fitSystemWindow", false);
        // Width and height -1 make the page fill its parent unless the style already gives sizes.
        style.putNestedExtraIfAbsent(null, "width", -1);
        style.putNestedExtraIfAbsent(null, "height", -1);
        int marginTop = 0;
        topMargin = 0;
        // The status bar height is kept in px in topMargin for the progress bar and converted to
        // dp for the web view style, e.g. 72 px at density 3 gives 24 dp.
        if(fitSystemWindow) {
            marginTop = ScreenUtils.getStatusBarHeight(getContext());
            topMargin = marginTop;
            marginTop = ScreenUtils.px2dp(marginTop);
        }
        data.putNestedExtraIfAbsent("webview", "margin-top", marginTop);

        style.putNestedExtraIfAbsent("webview", "width", -1);
        style.putNestedExtraIfAbsent("webview", "height", -1);

        ViewAttrs.applyViewStyle(this, style);

        // 全局初始化设置
        refreshWebViewState();

        // The gesture detector must exist before touches arrive, since onInterceptTouchEvent calls
        // it without a null check.
        setupGesture(context);

        // The WebView is tagged with the handler's tag, so the handler must exist first.
        ensureResources();
        this.webView = createWebView();

        ViewItem child = style.parseNested("webview");
        ViewAttrs.applyViewStyle(webView, child);
        addView(this.webView);

        // disableParent defaults to true when a web view style exists.
        if(child != null) {
            boolean disableParentScroll = child.getBoolean("disableParent", true);
            this.webView.setDisableParentScroll(disableParentScroll);
        }

        int bottomMargin = 0;
        ViewGroup.LayoutParams param = this.webView.getLayoutParams();
        if(param instanceof ViewGroup.MarginLayoutParams) {
            bottomMargin = ((ViewGroup.MarginLayoutParams)param).bottomMargin;
        }
        this.progressBar = new WebProgressBar(context);
        // The progress bar is full width, 2 dp high and pushed below the status bar by topMargin.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -2);
        params.height = ScreenUtils.dp2px(2.0F);
        params.topMargin = this.topMargin;
        addView(this.progressBar, params);

        // The reload view covers the whole page and stays hidden until an error event shows it;
        // tapping it reloads the WebView.
        this.reloadView = new ReloadView(context);
        this.reloadView.setVisibility(GONE);
        this.reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(webView != null) {
                    webView.reload();
                }
            }
        });
        params = new FrameLayout.LayoutParams(-1, -1);
        addView(this.reloadView, params);

        // Created after the web view is added, because its padding adjustment reads the web view's
        // bottom margin through getBottomBarHeight.
        this.keyboardPadder = new KeyboardPadder(this);
    }

    /**
     * Pads the host's bottom while the soft keyboard covers part of the window, by comparing the
     * visible window frame with the host height on each global layout.
     */
    public static class KeyboardPadder {
        /**
         * Visible bottom at the last adjustment; the padding is recomputed only when this changes.
         * Starts at 0.
         */
        public int lastVisibleBottom;
        public ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustPadding();
            }
        };
        /**
         * Host page; unregisterLayoutListener sets it to null, and adjustPadding then does
         * nothing.
         */
        public PageWeb host;

        public KeyboardPadder(PageWeb pageWeb) {
            this.host = pageWeb;
            registerLayoutListener();
        }

        public final void registerLayoutListener() {
            if(host != null) {
                // Registration errors are swallowed, which leaves the padding unmanaged.
                try {
                    ViewTreeObserver vto = host.getViewTreeObserver();
                    vto.addOnGlobalLayoutListener(layoutListener);
                } catch (Throwable e) {
                }
            }
        }

        public final int getVisibleBottom() {
            Rect rect = new Rect();
            host.getWindowVisibleDisplayFrame(rect);
            return rect.bottom;
        }

        public void release() {
            unregisterLayoutListener();
        }

        /**
         * A loss of more than a quarter of the host height counts as a shown keyboard. E.g. height
         * 2000 and visible bottom 1200 give a delta of 800, more than 500, so the padding becomes
         * 800 minus the web view's bottom margin; a visible bottom of 1900 gives 100 and resets
         * the padding to 0.
         */
        public final void adjustPadding() {
            if(host == null) {
                return;
            }

            int visibleBottom = getVisibleBottom();
            if(visibleBottom != lastVisibleBottom) {
                int originHeight = host.getHeight();
                int delta = originHeight - visibleBottom;
                if (delta > originHeight / 4) {
                    // 键盘展示
                    int padding = delta - host.getBottomBarHeight();
                    host.setPadding(host.getPaddingLeft(), host.getPaddingTop(), host.getPaddingRight(), padding);
                } else {
                    // 键盘隐藏
                    host.setPadding(host.getPaddingLeft(), host.getPaddingTop(), host.getPaddingRight(), 0);
                }

                lastVisibleBottom = visibleBottom;
            }
        }

        public final void unregisterLayoutListener() {
            if(host != null) {
                try {
                    ViewTreeObserver vto = host.getViewTreeObserver();
                    vto.removeOnGlobalLayoutListener(layoutListener);
                } catch (Throwable e) {
                }
                // Clearing host also turns later release calls into no-ops.
                host = null;
            }
        }
    }

    /**
     * Applies the cookies stored for the URL host's account. Session cookies are removed first,
     * each stored cookie string is trimmed and set for the host, and flush writes them to storage.
     * Without an account or a cookies entry nothing changes.
     */
    private void setCookies(String url) {
        final String host = ResourceRequest.extractHost(url);
        final JSONObject account = AccountStore.readAccount(host);
        if(account == null || !account.has("cookies")) {
            return;
        }

        // set cookies
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookies(null);
        JSONArray cookies = account.optJSONArray("cookies");
        for (int i = 0; i < cookies.length(); i++) {
            cookieManager.setCookie(host, cookies.optString(i).trim());
        }
        cookieManager.flush();
    }

    /**
     * 设置页面主题色
     */
    private void setThemeColor(int colorValue) {
        // Stores the color in the style as background-color, sets it on the view, then switches
        // the status bar to dark mode when the color is light. The context must be an Activity.
        style.putNestedExtra(null, "background-color", colorValue);
        setBackgroundColor(colorValue);

        // 检测状态栏背景色是否需要使用亮色
        Activity context = (Activity)getContext();
        WindowUtils.setStatusBarDarkMode(context, ToastUtil.isLightColor(colorValue));
    }

    /**
     * Applies the per-host user agent setting, where the value system keeps the current agent. A
     * resolved agent also turns off multiple windows, and any error leaves the settings unchanged.
     */
    private void setConfig(String url) {
        try {
            final String host = ResourceRequest.extractHost(url);
            final Preferences config = Site.loadConfig(host);

            String ua = config.getString("browser_ua", "system");
            if(!ua.equals("system")) {
                ua = BrowserUtils.getUserAgent(ua);
                if(ua != null && ua.length()>0) {
                    webView.getSettings().setUserAgentString(ua);
                    webView.getSettings().setSupportMultipleWindows(false);
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Builds and wires the WebView. handler must already exist, because its tag goes to the web
     * view and the chrome client. Settings are applied in this order: secret mode, user agent
     * (which also sets multiple-window support), text zoom, then the style's multi-window key,
     * which therefore wins over the user agent's choice.
     */
    public final SelectionWebView createWebView() {
        SelectionWebView webView = new SelectionWebView(getContext());

        Preferences config = Site.loadConfig(AppContext.getChannel());

        if(config.getBoolean("system_action_menu", false)) {
            webView.disableActionMode();
        }


        if(config.getBoolean("browser_display_scrollbar", false)) {
            webView.setVerticalScrollBarEnabled(true);
            webView.setHorizontalScrollBarEnabled(true);
        }

        // Debugging is only turned on here, never off, and the flag applies to every WebView in
        // the process.
        boolean enabled = config.getBoolean("browser_debug", false);
        if(enabled) {
            WebView.setWebContentsDebuggingEnabled(enabled);
        }

        webView.setOnActionListener(actionListener);
        webView.setTag(handler.getTag());
        // The JS core is created once per page and exposed to web content as _apparaCore.
        if(jsCore == null) {
            jsCore = new Core(this);
        }
        webView.addJavascriptInterface(jsCore, "_apparaCore");

        this.adBlockEnabled = config.getBoolean("enable_abp", false);
        if(adBlockEnabled) {
            // 提前初始化广告过滤
            AdBlockManager.getInstance();
        }

        applySecretMode(webView);
        applyUserAgentFromConfig(webView);
        applyTextZoom(webView);
        if(this.style.hasKey("multi-window")) {
            boolean multiWindow = this.style.getBoolean("multi-window", false);
            webView.getSettings().setSupportMultipleWindows(multiWindow);
        }
        webView.getSettings().getUserAgentString();
        longPressListener = new LongPressMenu(this);
        webView.setOnLongClickListener(longPressListener);
        webView.setDownloadListener(new DownloadDialogListener(getContext()));
        this.actionBridge = new FullscreenHelper(this);
        // The chrome client gets this page as host and the handler's tag as its cache key.
        webView.setCustomWebChromeClient(new PageChromeClient(this, webView, handler.getTag(), false));
        // The page's events (started, finished, errors) go to the page's handler by its tag too.
        webView.setCurrentUrl(handler.getTag());
        webView.setPageListener(new BrowserWebView.PageListener() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                // Theme coloring runs once per load and only when the page sits under the status
                // bar (topMargin > 0). A cached color for the URL is used when present; otherwise
                // the web view's tint color is read, cached and applied.
                if(suppressPageListener) {
                    return;
                }
                Integer colorValue = tintColors.get(url);
                if(colorValue!=null && topMargin>0) {
                    setThemeColor(colorValue);
                    suppressPageListener = true;
                    return;
                }
                if(topMargin <= 0) {
                    return;
                }

                BrowserWebView browserView = (BrowserWebView)webView;
                colorValue = browserView.getTintColor();
                tintColors.put(url, colorValue);
                String hexColor = Integer.toHexString(colorValue);
                setThemeColor(colorValue);

                suppressPageListener = true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each new load starts with empty resource sets.
                clearMediaLists();
            }
        });
        webView.setResourceListener(new BrowserWebView.ResourceListener() {
            @Override
            public void onLoadResource(WebView webView, String url) {
                // Every loaded resource URL is sorted into the resource sets.
                addMediaUrl(url);
            }
        });
        webView.setInterceptRequest(new BrowserWebView.InterceptRequestListener() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
                // Ad blocking is tried first, and each blocked request increments loadCounter;
                // user scripts may then answer the request. Null lets WebView load it normally.
                if(adBlockEnabled && pageContext != null) {
                    WebResourceResponse response = AdBlockManager.getInstance().shouldIntercept(pageContext.url, request);
                    if(response != null) {
                        loadCounter++;
                        return response;
                    }
                }

                WebResourceResponse response = UserScriptManager.getInstance().interceptRequest(PageWeb.this, request);
                if(response != null) {
                    return response;
                }
                return null;
            }
        });

        // The style key override defaults to true.
        setOverride(style.getBoolean("override", true));
        webView.setOverrideUrlLoadingListener(new BrowserWebView.OverrideUrlLoadingListener() {
            @Override
            public boolean shouldOverrideUrl(WebView webView, final String url) {
                // For non-http schemes: an empty scheme, file, content, blob and cid stay in the
                // WebView. Other schemes can only open an app when the current page has a host
                // whose allow_app_link setting is true, and then only after the user allows it; in
                // each of these cases the WebView does not load the URL itself.
                if(!url.startsWith("http")) {
                    Uri uri = Uri.parse(url);
                    String scheme = uri.getScheme();
                    if(scheme == null || scheme.length()==0
                            || "file".equals(scheme)
                            || "content".equals(scheme)
                            || "blob".equals(scheme)
                            || "cid".equals(scheme)) {
                        return false;
                    }
                    final String host = ResourceRequest.extractHost(webView.getUrl());
                    if(host==null || host.length()==0) {
                        return false;
                    }

                    Preferences config = Site.loadConfig(host);
                    if(!config.getBoolean("allow_app_link", true)) {
                        return true;
                    }

                    // show alert
                    String message = PageController.localize("@open_app_link_msg") + "\n" + url;
                    FormViews.showDetailDialog(webView.getContext(), PageController.localize("@open_app_link"),
                            message, PageController.localize("@allow"), PageController.localize("@deny"), new ResultCallback() {
                        @Override
                        public void onResult(int statusCode, String s, Object o) {
                            // Status 10001 opens the link outside the WebView; 10002 saves
                            // allow_app_link false for the host, so later links from it are
                            // blocked without asking.
                            if(statusCode == 10001) {
                                AppRouter.openUri(PageWeb.this.getContext(), url);
                            } else if(statusCode == 10002) {
                                Site.loadConfig(host).putBoolean("allow_app_link", false);
                            }
                        }
                    });
                    return true;
                }

                // With overrideUrl, an http URL that matches a site rule is opened through the
                // app's scheme handler instead.
                if(overrideUrl) {
                    if(SiteManager.getSiteItem(url, true) != null) {
                        CellHelper.openScheme(getContext(), url, (JSONObject)null);
                        return true;
                    }
                }
                webView.getProgress();
                // Applies only once the current page has reported progress 100. A navigation
                // within 1 s of the last one stays in this WebView and doesn't update the time,
                // e.g. last at 4500 ms and now 5200 ms gives 700 < 1000. Otherwise the time is
                // updated, and with browser_bfcache on the URL opens in a new browser page.
                if(PageWeb.this.progress >= 100) {
                    if(url.startsWith("http")) {
                        long currentTime = System.currentTimeMillis();
                        long time = currentTime - lastNavigateTime;
                        if(time < 1000L) {
                            return false;
                        } else {
                            lastNavigateTime = currentTime;
                        }

                        Preferences config = Site.loadConfig(AppContext.getChannel());
                        if(config.getBoolean("browser_bfcache", false)) {
                            CellHelper.openPageBrowser(getContext(), url);
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        return webView;
    }

    public void setOverride(boolean override) {
        this.overrideUrl = override;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    /**
     * 调用页面对象 appara.findPage(pageId) 的方法
     */
    public void callPageMethod(String method, JSONObject params) {
        // Calls a method on the script page object, e.g. pageId 3 and method onShow give
        // appara.findPage(3).onShow(), with params inlined as JSON text. Nothing happens without a
        // pageId.
        if(pageId == -1) {
            return;
        }

        String script;
        if(params == null){
            script = String.format("appara.findPage(%s).%s()", pageId, method);
        }else{
            script = String.format("appara.findPage(%s).%s(%s)", pageId, method, params);
        }
        evaluateScript(script, new ValueCallback<Object>() {
            @Override
            public void onReceiveValue(Object value) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The keyboard padder is detached first, so no layout callback reaches the page after
        // destruction.
        if(keyboardPadder != null) {
            keyboardPadder.release();
        }

        if(webView != null) {
            if(cacheWriter != null) {
                cacheWriter.release();
                cacheWriter = null;
            }
            if(this.scriptLoader != null) {
                this.scriptLoader.release();
                scriptLoader = null;
            }
            // webView becomes null, which makes isDestroyed true and the null-guarded methods
            // no-ops; resetting pageId stops calls to the script page.
            this.webView.destroyView();
            this.webView = null;
            scene = null;

            pageId = -1;
        }
    }

    @Override
    public void onResume() {
        // Resumes the WebView and tells the script page onShow. onPause() is its counterpart with
        // onPause and onHide.
        super.onResume();

        if(this.webView != null) {
            this.webView.onResume();
            callPageMethod("onShow", null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if(this.webView != null) {
            this.webView.onPause();
            callPageMethod("onHide", null);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The detector only watches the touch to record long presses; the parent still decides
        // interception.
        gestureDetector.onTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }

    public void reloadPage() {
        if(webView!=null) {
            // Stops the current load before reloading, so a reload during loading starts over.
            webView.stopLoading();
            webView.reload();
        }
    }

    public final boolean goForward() {
        if(this.webView.canGoForward()) {
            this.webView.goForward();
            return true;
        }
        return false;
    }

    /**
     * In the activity named MainSceneActivity the navigation pops to the root scene; any other
     * activity is hidden as a task. When the context is an Activity, it must be a SceneActivity.
     */
    public final boolean goHome() {
        Context context = getContext();
        if(context instanceof Activity) {
            String name = context.getClass().getSimpleName();
            boolean isMainActivity = name.equals("MainSceneActivity");
            SceneActivity activity = (SceneActivity)context;
            if(isMainActivity) {
                activity.getNavigationScene().popToRoot();
            } else {
                activity.hideTask();
            }
            return true;
        }
        return false;
    }

    public final boolean openSelectPage() {
        return CellHelper.openSchemeWithCell(getContext(), "method://select(1)?id=app_1", null, this);
    }

    public void setPageTitle(String title) {
        this.data.title = title;
    }

    /**
     * Only long presses are recorded; onShowPress does nothing.
     */
    private void setupGesture(Context context) {
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                lastTouchEvent = e;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

        });
    }

    /**
     * Sorts a loaded URL into its set by extension. Image URLs longer than 256 characters count as
     * unknown, and unknown URLs ending in .mp4 or .m3u8 count as video, .mp3 or .m4a as audio.
     * Only the first video of a load goes on to post a play button; every other URL is just
     * stored.
     */
    public final void addMediaUrl(final String url) {
        int itemType = ItemType.fromExtension(FileUtils.getUrlExtension(url));
        if (url != null && url.length() > 256 && itemType == 9){
            itemType = 0;
        }

        if(itemType == 0){
            if (url.endsWith(".mp4")||url.endsWith(".m3u8")){
                itemType = 4;
            }else if(url.endsWith(".mp3")||url.endsWith(".m4a")){
                itemType = 5;
            }
        }
        // Unknown types land in resourceUrls.
        HashSet<String> set = getResourceSet(itemType);
        set.add(url);
        if (itemType == 4) {
            if (mediaCount > 0) {
                return;
            }
            mediaCount++;
        }else{
            return;
        }
        if(itemType == 4) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    addVideoPlayButton(url);
                }
            });
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    addAudioPlayButton(url);
                }
            });
        }
    }

    public final void addVideoPlayButton(String url) {
        // The shared button bar is attached and animated in only when it has no parent yet, so
        // later buttons are added to the bar already shown.
        final ButtonBar buttonBar = getNativeButton();
        if(buttonBar != null && buttonBar.getParent() == null) {
            this.addView(buttonBar);
            SnackbarAnimations.snackbarIn(buttonBar, null);
        }

        FloatingButton button = new FloatingButton(getContext());
        button.setIcon("@icon/f7_play_fill", Color.WHITE);
        button.setLabelText(PageController.localize("@start_play"));
        // The viewer URL carries the encoded media URL and page data, with type 4 for video.
        String pageData = Uri.encode(data.toString());
        button.setUrl(String.format("appara://page?url=%s&page_name=PageViewer&type=4&page_info=%s",
                Uri.encode(url), pageData));
        button.setColorNormal(0xff03a9f4);
        button.setButtonSize(0);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On a white-listed page for feature 1 a toast is shown and nothing plays.
                if(!checkPermission(1)) return;


                buttonBar.close(false);

                if(v instanceof FloatingButton) {
                    final  String scheme = ((FloatingButton)v).getUrl();
                    CellHelper.openSchemeWithCell(v.getContext(), scheme, null, PageWeb.this);
                }
            }
        });
        buttonBar.addButton(button);
    }

    /**
     * Same steps as addVideoPlayButton, with a music icon and type 5 in the viewer URL.
     */
    public final void addAudioPlayButton(String url) {
        final ButtonBar buttonBar = getNativeButton();
        if(buttonBar != null && buttonBar.getParent()==null) {
            this.addView(buttonBar);
            SnackbarAnimations.snackbarIn(buttonBar, null);
        }

        FloatingButton button = new FloatingButton(getContext());
        button.setIcon("@icon/f7_music_note", Color.WHITE);
        button.setLabelText(PageController.localize("@start_play"));
        String pageData = Uri.encode(data.toString());
        button.setUrl(String.format("appara://page?url=%s&page_name=PageViewer&type=5&page_info=%s",
                Uri.encode(url), pageData));
        button.setColorNormal(0xff03a9f4);
        button.setColorNormal(0xff03a9f4);
        button.setButtonSize(0);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!checkPermission(1)) return;

                buttonBar.close(false);
                if(v instanceof FloatingButton) {
                    final  String scheme = ((FloatingButton)v).getUrl();
                    CellHelper.openSchemeWithCell(v.getContext(), scheme, null, PageWeb.this);
                }
            }
        });
        buttonBar.addButton(button);
    }

    /**
     * Scans visible video and audio elements of the main document, without iframes, and stores
     * their sources in the typed sets. Empty and blob: sources are skipped, and a play button is
     * added for the last video found.
     */
    public final void scanMediaResources() {
        String script = "(function(){" +
                "function getResources(doc){if(!doc){return}let nodes=doc.querySelectorAll('video,audio');for(let i=0;i<nodes.length;i++){let node=nodes[i];" +
                "let nodeName=node.nodeName.toLowerCase();" +
                "if(node.clientWidth>0&&node.clientHeight>0){" +
                "let output={};" +
                "output.src=node.src;output.width=node.clientWidth;output.height=node.clientHeight;" +
                "if(\"audio\"==nodeName){output.type=5;outputData.push(output)}else if(\"video\"==nodeName){output.type=4;outputData.push(output)}" +
                "}" +
                "} " +
                "}" +
                "var res={};var outputData=[];res.data=outputData;getResources(document);return res;}());";
        this.webView.evaluateJs(script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                try {
                    JSONObject data = new JSONObject(value);
                    JSONArray arr = data.optJSONArray("data");
                    if(arr == null || arr.length()==0) {
                        return;
                    }

                    String added = null;
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject e = arr.optJSONObject(i);
                        if(e == null) {
                            continue;
                        }
                        int type = e.optInt("type", 0);
                        String src = e.optString("src", null);
                        if(src==null || src.length()==0 || src.startsWith("blob")) {
                            continue;
                        }

                        if(type == 4) {
                            resourceUrls.remove(src);
                            videoUrls.add(src);
                            added = src;
                        } else if(type == 5) {
                            resourceUrls.remove(src);
                            audioUrls.add(src);
                        }
                    }
                    if(added != null) {
                        addVideoPlayButton(added);
                    }

                } catch (JSONException e) {
                }
            }
        });

    }

    /**
     * Resets all six sets and the video counter for a new load.
     */
    public final void clearMediaLists() {
        imageUrls.clear();
        audioUrls.clear();
        videoUrls.clear();
        otherUrls.clear();
        fileUrls.clear();
        resourceUrls.clear();
        mediaCount = 0;
    }

    /**
     * Both evaluate helpers do nothing after onDestroy.
     */
    public void evaluateScript(String expr, ValueCallback callback) {
        if(webView != null) {
            webView.evaluateJs(expr, callback);
        }
    }
    public void evaluateScriptNoCallback(String expr) {
        if(webView != null) {
            webView.evaluateJs(expr, null);
        }
    }

    /**
     * Stores the cover source on the page data; onPageStarted clears it.
     */
    public void setCover(String src, boolean async) {
        data.cover = src;

    }

    /**
     * Despite the name, this goes back in WebView history when possible and returns whether it
     * did.
     */
    @Override
    public boolean canGoBack() {
        if(this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Asks for a file name, prefilled with the title or No Title, with a PDF checkbox. On confirm
     * (10001) a checked box (s is true) prints to PDF, otherwise a web archive is saved; o carries
     * the entered name.
     */
    public final void savePage() {
        if(data == null) {
            return;
        }

        final String title = data.title != null ? data.title : "No Title";
        String localize = PageController.localize("@save_page");
        String localize2 = PageController.localize("@save_as_pdf");
        FormViews.showInputWithCheckDialog(getContext(), localize, title, null, localize2, new ResultCallback() {
            @Override
            public void onResult(int statusCode, String s, Object o) {
                if(statusCode == 10001) {
                    if("true".equals(s)) {
                        // PDF
                        printPage(PageWeb.this, "" + o);
                    } else {
                        saveWebArchive(PageWeb.this, "" + o);
                    }
                }
            }
        });
    }

    /**
     * Prints the page to PDF on A4 at 600 dpi, in color and without margins; returns false when
     * there is no web view.
     */
    public static boolean printPage(PageWeb pageWeb, String title) {
        if(pageWeb != null && pageWeb.getWebView() != null) {

            PrintAttributes attributes = new PrintAttributes.Builder()
                    .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                    .setResolution(new PrintAttributes.Resolution("pdf", "pdf", 600, 600))
                    .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                    .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();

            PrintDocumentAdapter printDocumentAdapter = pageWeb.getWebView().createPrintDocumentAdapter(title);
            PrintHelper.printPdf(pageWeb.getContext(), printDocumentAdapter, attributes);
            return true;
        }
        return false;
    }

    /**
     * Saves the page as an .mht archive named fileName in the offline download dir. WebView passes
     * null to the callback on failure, which shows the fail snackbar, so true only means the save
     * was started.
     */
    public static boolean saveWebArchive(final PageWeb pageWeb, String fileName) {
        if(pageWeb != null && pageWeb.getWebView() != null) {
            File file = new File(AppContext.getInstance().getDownloadDir("offline"), fileName + ".mht");
            pageWeb.getWebView().saveWebArchive(file.getAbsolutePath(), false, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    if(value != null) {
                        SnackbarUtils.show(pageWeb.getContext(), PageController.localize("@save_page_success"));
                    } else {
                        SnackbarUtils.show(pageWeb.getContext(), PageController.localize("@save_page_fail"));
                    }
                }
            });
            return true;
        }

        return false;
    }

    /**
     * Sends the page's full HTML, with the site id and rule key added, to the scheme handler for
     * pageContext.url. A missing pageContext, site or rule throws inside the try, and then nothing
     * opens.
     */
    public final void exportPageHtml() {
        if(webView == null) {
            return;
        }

        String script = "(function(){var res={};res.html=document.documentElement.outerHTML;return res;}());";
        webView.evaluateJs(script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                value.length();
                try {
                    JSONObject data = new JSONObject(value);
                    data.put("site", pageContext.site.o_id);
                    data.put("rule", pageContext.rule.key);
                    CellHelper.openSchemeWithCell(getContext(), pageContext.url, data, PageWeb.this);
                } catch (Exception e) {
                }

            }
        });

    }

    /**
     * Shows the given url in a new section inside a full-width bottom dialog with square corners;
     * params without url are ignored.
     */
    public final void openPopup(JSONObject params) {
        if(params == null) {
            return;
        }
        String url = params.optString("url", null);
        if(url == null) {
            return;
        }

        PageView main = CellHelper.createSection(getContext(), ViewItem.EMPTY);
        Panel item = new Panel();
        item.url = url;
        main.bind(item, 0, null);

        DialogController dialog = DialogController.create(getContext(), (View) main);
        dialog.setWidth(-1, false);
        dialog.setBackground(DrawableUtils.createRoundRect(0, 0.0F));
        dialog.showAt(DialogController.GRAVITY_BOTTOM);
    }

    /**
     * Creates the floating button bar once, at bottom right with margins 10 and 60 and draggable,
     * and reuses it for the play and web-app buttons.
     */
    private ButtonBar getNativeButton() {
        if(nativeButton == null) {
            ViewItem item = new ViewItem(ViewType.FloatBar.getCode());
            item.putValue("margin-right", 10);
            item.putValue("margin-bottom", 60);
            item.putValue("layout-gravity", (Object) "bottom|right");
            item.putValue("draggable", true);
            nativeButton = new ActionButtonsView(getContext(), item);
        }
        return nativeButton;
    }

    /**
     * Removes a view from its parent, animating it out first when anim is set.
     */
    public void removeViewWithAnimation(final View view, boolean anim) {
        if(view!=null && view.getParent() != null) {
            if(anim) {
                SnackbarAnimations.snackbarOut(view, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ViewParent parent = view.getParent();
                        if(parent instanceof ViewGroup) {
                            ((ViewGroup)parent).removeView(nativeButton);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            } else {
                ViewParent parent = view.getParent();
                if(parent instanceof ViewGroup) {
                    ((ViewGroup)parent).removeView(view);
                }
            }
        }
    }

    public void addWebappButton() {
        if(this.pageContext == null || this.pageContext.site == null || this.pageContext.rule == null) {
            return;
        }

        final ButtonBar buttonBar = getNativeButton();
        if(buttonBar != null && buttonBar.getParent() == null) {
            this.addView(buttonBar);
            SnackbarAnimations.snackbarIn(buttonBar, null);
        }

        FloatingButton button = new FloatingButton(getContext());
        button.setIcon("@icon/f7_bolt_fill", Color.WHITE);
        button.setLabelText(PageController.localize("@view_as_webapp"));
        String url = "method://openNativePage()";
        button.setUrl(url);
        button.setColorNormal(0xff03a9f4);
        button.setButtonSize(0);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonBar.close(false);

                if(v instanceof FloatingButton) {
                    final String scheme = ((FloatingButton)v).getUrl();
                    CellHelper.openSchemeWithCell(v.getContext(), scheme, null, PageWeb.this);
                }
            }
        });
        buttonBar.addButton(button);
    }

    /**
     * Shows the current text zoom for adjustment. The returned value is clamped to 50..150, e.g.
     * 170 becomes 150. Status 3 applies it to this web view; status 1 stores webTextZoom, which
     * applyTextZoom reads for new web views.
     */
    public final void loadMenuContent(final BrowserWebView webView) {
        int value = webView.getSettings().getTextZoom();
        FormViews.showPercentDialog(getContext(), value, new ResultCallback() {
            @Override
            public void onResult(int statusCode, String s, Object o) {
                int progress = (Integer)o;
                if(progress < 50) {
                    progress = 50;
                } else if(progress > 150) {
                    progress = 150;
                }

                if(statusCode == 3) {
                    webView.getSettings().setTextZoom(progress);
                } else if(statusCode == 1){
                    PageController.getConfig().putInt("webTextZoom", progress);
                }
            }
        });
    }

    /**
     * Opens the channel's site-settings page for the current host; a URL without a host does
     * nothing.
     */
    public final void showSiteSettings(BrowserWebView webView) {
        final String url = webView.getUrl();
        final String host = ResourceRequest.extractHost(url);
        if(host == null) {
            return ;
        }

        // 网站设置中心
        String schema = String.format("https://%s/settings/site?host=%s",
                AppContext.getChannel(), host);
        CellHelper.openSchemeWithCell(getContext(), schema, null, null);
    }

    /**
     * Error handler: hides the progress bar and shows the reload view until the next page start
     * hides it again.
     */
    public void showReloadButton(Object result) {
        progressBar.setVisibility(GONE);
        reloadView.setVisibility(VISIBLE);
    }

    /**
     * Any stored menu for the item id is dropped, the id is marked injected and the item's content
     * is run as script. The marks are cleared at each page start, so items must be injected again
     * for every load.
     */
    public void injectMenuItem(FeedItem popupItem) {
        if(webView == null || popupItem==null || popupItem.o_id == null) {
            return ;
        }


        removeMenuData(popupItem.o_id);
        injectedMenuIds.put(popupItem.o_id, true);
        final String scriptId = popupItem.o_id;
        final FeedItem item = popupItem;
        this.webView.evaluateJs(popupItem.content, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                String title = item.title;
            }
        });
    }

    /**
     * Same steps as injectMenuItem for each item, in list order.
     */
    public void injectMenuItems(ArrayList<FeedItem> items) {
        if(webView == null || items==null) {
            return ;
        }
        for(final FeedItem item : items) {
            removeMenuData(item.o_id);
            injectedMenuIds.put(item.o_id, true);
            final String scriptId = item.o_id;
            this.webView.evaluateJs(item.content, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    String title = item.title;
                }
            });
        }
    }

    /**
     * Finds the child with the given id by its position among the parent item's children and
     * removes it at that position.
     */
    public void removeMenuItem(String itemKey, String child) {
        FeedItem item = this.menuItems.get(itemKey);
        if(item != null && item.items!=null) {
            int index = 0;
            Iterator<FeedItem> iter = item.items.iterator();
            while(iter.hasNext()) {
                if(iter.next().o_id.equals(child)) {
                    break;
                }
                index++;
            }
            item.items.remove(index);
        }
    }


    public FeedItem getMenuItem(String itemId) {
        return menuItems.get(itemId);
    }

    public void removeMenuData(String itemKey) {
        menuItems.remove(itemKey);
    }

    /**
     * True from injection until the next page start.
     */
    public boolean isMenuInjected(String itemId) {
        return injectedMenuIds.containsKey(itemId);
    }

    @Override
    public void setPayload(Object payload) {
        super.setPayload(payload);

        // Pages shown in a dialog don't open new windows.
        if(payload instanceof DialogController) {
            this.webView.getSettings().setSupportMultipleWindows(false);
        }
    }

    /**
     * Prepares the page context and data for a URL, then loads it. A missing context, site or
     * extras object is created, pageID is stored and the dev plugin is cached. The site's default
     * rule, or else a global site rule, may rewrite the URL and supply a script for injectPlugins.
     * Cookies and the per-host user agent are set before loading, so the first request already
     * uses them.
     */
    @Override
    public void loadUrl(String url) {

        if (this.pageContext == null) {
            this.pageContext = new PageController();
            this.pageContext.context = getContext();
        }

        // The URL stands as the title until the page reports one.
        this.pageContext.title = url;

        if (this.pageContext.site == null) {
            FeedItem siteItem = new FeedItem();
            this.pageContext.site = new Site(siteItem);
        }

        if (this.pageContext.extras == null) {
            this.pageContext.extras = new JSONObject();
        }
        if(this.pageContext.extras != null) {
            try {
                this.pageContext.extras.put("pageID", this.style.o_id);

                FeedItem devPlugin = FeedItem.fromJson(this.pageContext.extras.optJSONObject("devPlugin"));
                UserScriptManager.getInstance().setCachedItem(devPlugin);
            } catch (JSONException e) {
            }
        }

        Rule rule = null;
        Site site = pageContext.site;
        if(site != null) {
            rule = site.getDefaultRule(url);
        }
        if(rule==null) {
            rule = SiteManager.getSiteItem(url, true);
        }
        if(rule != null && rule.request != null) {
            url = rule.request.replaceText(url);
            if(site != null) {
                url = site.resolveUrl(url);
            }

            String scriptUrl = rule.request.resolveUrl(site);
            if (scriptUrl != null && scriptUrl.length() > 0) {
                FeedItem item = new Panel();
                // The script's id is the hash of its URL, so the same script keeps the same id.
                item.o_id = HashUtil.hash(rule.request.script);
                item.url = rule.request.script;
                injectPlugins = new ArrayList<FeedItem>();
                injectPlugins.add(item);
            }
        }

        // Page data is replaced, not updated, for each URL loaded.
        this.data = new Panel();
        this.data.url = url;
        setCookies(url);
        setConfig(url);
        if (this.pageContext != null) {
            this.pageContext.url = url;
            this.pageContext.page = 1;
            this.pageContext.count = 0;
            this.pageContext.data = this.data;
            this.pageContext.view = this;
        }

        this.webView.loadUrl(url);
    }

    public final void goBack3() {
        this.canGoBack();
    }

    /**
     * Calls a global function named by arg0; quoting keeps the name a string literal, e.g. foo
     * gives window["foo"]();.
     */
    public final void runWindowFunction(JSONObject params) {
        if(webView == null) {
            return;
        }

        String funcName = params.optString("arg0", null);
        if(funcName == null) {
            return;
        }
        String script = String.format("window[%s]();", JSONObject.quote(funcName));
        this.webView.evaluateJs(script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
            }
        });
    }

    public String[] removeRequestHeaders(String url) {
        return pendingRequests.remove(url);
    }

    /**
     * Stores request data for a URL and replaces any earlier entry; an undefined or empty method
     * becomes GET, and a null URL is ignored.
     */
    public void putRequestHeaders(String url, String method, String headers, String params) {
        if(url == null) {
            return;
        }
        if("undefined".equals(method) || "".equals(method)) {
            method = "GET";
        }

        String[] arr = new String[3];
        arr[0]=method;
        arr[1]=headers;
        arr[2]=params;
        pendingRequests.put(url, arr);
    }

    /**
     * Flips the stored desktop flag; the agent changes and the page reloads only when the store
     * succeeds.
     */
    public final void toggleDesktopMode(WebView webView) {
        boolean desktopMode = !PageController.getConfig().getBoolean("mode_desktop", false);
        if(PageController.getConfig().putBoolean("mode_desktop", desktopMode)) {
            applyUserAgent(webView, desktopMode);
            this.reloadPage();
        }
    }

    // Desktop mode uses a desktop Chrome user agent and disables multiple windows.
    public final void applyUserAgent(WebView webView, boolean desktop) {
        if(desktop) {
            webView.getSettings().setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/99.0.4844.51 Safari/537.36");
            webView.getSettings().setSupportMultipleWindows(false);
        } else {
            webView.getSettings().setUserAgentString(BrowserUtils.getUserAgent());
            webView.getSettings().setSupportMultipleWindows(true);
        }
    }

    /**
     * 从本地配置中加载User-Agent
     * @param webView
     */
    public final void applyUserAgentFromConfig(WebView webView) {
        applyUserAgent(webView, PageController.getConfig().getBoolean("mode_desktop", false));
    }

    /**
     * Flips the stored secret flag and applies it when stored; the toast reports the new state
     * either way.
     */
    public final void toggleSecretMode(WebView webView) {
        boolean enabled = !PageController.getConfig().getBoolean("mode_secret", false);
        if(PageController.getConfig().putBoolean("mode_secret", enabled)) {
            applyPrivacyMode(webView, enabled);
        }

        String message = PageController.localize(enabled?"@secret_mode_enable":"@secret_mode_disable");
        ToastUtil.show(getContext(), message);
    }

    // Secret mode disables geolocation, storage and cookies, and turns off history.
    public final void applyPrivacyMode(WebView webView, boolean enable) {
        // Enabling turns geolocation, database, app cache and cookies off and stops history.
        // Disabling turns them back on and takes geolocation from the channel's
        // browser_permission_location setting. Cookie acceptance is a CookieManager setting, so it
        // affects every WebView in the process.
        boolean allowed = false;
        WebSettings settings;
        if(enable) {
            settings = webView.getSettings();
            settings.setGeolocationEnabled(false);
        } else {
            settings = webView.getSettings();
            settings.setGeolocationEnabled(Site.loadConfig(AppContext.getChannel()).getBoolean("browser_permission_location", false));
            allowed = true;
        }
        settings.setDatabaseEnabled(allowed);
        settings.setAppCacheEnabled(allowed);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(allowed);
        cookieManager.setAcceptThirdPartyCookies(webView, allowed);
        historyEnabled = allowed;
    }

    /**
     * The process-wide part of the WebView state: cookies are accepted unless secret mode is on.
     */
    private void refreshWebViewState() {
        CookieManager.getInstance().setAcceptCookie(!PageController.getConfig().getBoolean("mode_secret", false));
    }

    /**
     * Text zoom comes from webTextZoom, or 100 when it is unset.
     */
    public final void applyTextZoom(WebView webView) {
        int textZoom = PageController.getConfig().getInt("webTextZoom", 100);
        webView.getSettings().setTextZoom(textZoom);
    }

    public final void applySecretMode(WebView webView) {
        applyPrivacyMode(webView, PageController.getConfig().getBoolean("mode_secret", false));
    }

    /**
     * Turns the free_copy user script on; triggerFreeCopy later turns it off.
     */
    public final void requestFreeCopy() {
        UserScriptManager.getInstance().applyToggle(this, "free_copy", true);
    }

    /**
     * Replays an ACTION_DOWN at the last long-press position so the page receives a touch, then
     * turns free_copy off 1.5 s later. With no recorded long press, the exception is caught and
     * nothing happens.
     */
    public final void triggerFreeCopy() {
        try {
            MotionEvent ev = lastTouchEvent;
            MotionEvent fakeEvent = MotionEvent.obtain(
                    SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_DOWN,
                    ev.getX(),
                    ev.getY(),
                    ev.getPressure(),
                    ev.getSize(),
                    ev.getMetaState(),
                    ev.getXPrecision(),
                    ev.getYPrecision(),
                    ev.getDeviceId(),
                    ev.getEdgeFlags()
            );
            fakeEvent.setSource(ev.getSource());
            this.dispatchTouchEvent(fakeEvent);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    UserScriptManager.getInstance().applyToggle(PageWeb.this, "free_copy", false);
                }
            }, 1500);
        } catch (Exception e) {
        }
    }

    /**
     * Opens the resource viewer for this page's id. While the channel setting rs_sniff is below 1
     * a confirmation is shown first; confirming (10001) stores 1, so later calls open directly.
     */
    public final void sniffResources() {
        if(!checkPermission(1)) return;


        final String url = String.format("appara://page?pageID=%s&url=https://resources.example/webview_resource",
                this.pageContext.extras.optString("pageID"));

        if(Site.loadConfig(AppContext.getChannel()).getInt("rs_sniff", 0) < 1) {
            String sure = PageController.localize("@rs_confirm");
            String cancel = getResources().getString(android.R.string.cancel);
            FormViews.showHtmlDialog(getContext(), PageController.localize("@tips"), PageController.localize("@rs_msg"), sure, cancel, new ResultCallback() {
                @Override
                public void onResult(int i, String s, Object o) {
                    if(i == 10001) {
                        Site.loadConfig(AppContext.getChannel()).putInt("rs_sniff", 1);
                        CellHelper.openSchemeWithCell(getContext(), url, null, PageWeb.this);
                    }
                }
            });
        } else {
            CellHelper.openSchemeWithCell(getContext(), url, null, this);
        }
    }

    public final void showStmMenu() {
        // Checks feature 4 before opening the channel's script menu as a bottom dialog.
        if(!checkPermission(4)) return;


        String url = String.format("appara://dialog?position=bottom&url=https://%s/stm/menu", AppContext.getChannel());
        CellHelper.openSchemeWithCell(getContext(), url, null, this);
    }

    /**
     * Adds a child command under itemId, creating the parent entry if needed, and returns the
     * child's id: menu_cmd_ followed by the absolute hash code.
     */
    public String addMenuItem(String itemId, String title) {
        FeedItem contextItem = this.menuItems.get(itemId);
        if(contextItem == null) {
            contextItem = new FeedItem();
            contextItem.o_id = itemId;
            this.menuItems.put(itemId, contextItem);
        }

        FeedItem item = new FeedItem();
        item.title = title;
        item.o_id =  "menu_cmd_" + Math.abs(item.hashCode());
        contextItem.addItem(item);
        return item.o_id;
    }

    /**
     * Runs on the worker pool from onPageUrlChanged; nothing is written while history is off.
     */
    public void saveHistory() {
        if(historyEnabled) {
            this.pageContext.notifyHost();
            // A plain http page has no site or page data of its own: it is recorded as it shows.
            if((this.pageContext.site == null || this.pageContext.data == null) && scene instanceof ContentScene) {
                ((ContentScene) scene).openArticle(this.pageContext.site, this.data, true);
            }
        }
    }

    @Override
    public String toString() {
        return "PageWeb{" +
                "mWebView=" + webView +
                ", mData=" + this.data +
                '}';
    }

    public int getTouchX() {
        return (int)webView.touchX;
    }

    public int getTouchY() {
        return (int)webView.touchY;
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Bottom margin of the web view, subtracted from the keyboard height by KeyboardPadder; 0
     * after destroy. The layout params must be margin params.
     */
    public int getBottomBarHeight() {
        WebView view = webView;
        if(view != null) {
            return ((ViewGroup.MarginLayoutParams)view.getLayoutParams()).bottomMargin;
        }
        return 0;
    }

    public boolean isDestroyed() {
        return webView == null;
    }


    @Override
    public void onMessage(final Message msg) {
        // Dispatches handler events by what to page start, URL change, progress, title, error,
        // focus, text message and cover handlers, plus the completion of the picture download.
        // Every event is then also passed to pageCallback.
        int event = msg.what;
        Object data = msg.obj;
        int arg1 = msg.arg1;
        int arg2 = msg.arg2;
        if(event == 58202100) {
            onPageStarted((String)data);
        } else if(event == 58202101) {
            onPageUrlChanged((String)data);
        } else if(event == 58202104) {
            onProgressChanged(arg1, data);
        } else if(event == 58202103) {
            setPageTitle((String)data);
        } else if(event == 58202105) {
            showReloadButton(data);
        } else if(event == 58202102) {
            onFocusChanged(arg1);
        } else if(event == 58202106) {
            onMessage((String)data);
        } else if(event == 58202107) {
            setCover((String)data, arg1 == 1);
        } else if(event == 58000502 && data instanceof FeedItem) {
            FeedItem taskInfo = (FeedItem)data;
            // Only the download started by downloadPicture counts; removeWhat undoes the addWhat
            // made when that download was queued.
            if(downloadId != -1 && downloadId == taskInfo.id) {
                SnackbarUtils.show(this.getContext(), PageController.localize("@download_success"));
                downloadId = -1;
                handler.removeWhat(58000502);
            }
        }

        if(pageCallback != null) {
            pageCallback.onResult(event, null, data);
        }
    }

    /**
     * Updates the data, context and title for the new URL. The first change after a page start
     * runs the user scripts' onPageLoad.
     */
    public void onPageUrlChanged(String url) {
        this.data.url = url;
        this.data.title = this.webView.getTitle();

        if (this.pageContext != null) {
            this.pageContext.url = url;
        }
        if(updateStarted) {
            updateStarted = false;
            UserScriptManager.getInstance().onPageLoad(PageWeb.this, url);
        }

        if(scene instanceof ContentScene) {
            TopBarView actionBar = ((ContentScene)scene).getActionBar();
            if (actionBar != null) {
                actionBar.setTitle(data.title);
            }

            // History is written off the main thread and only when the page is hosted in a
            // ContentScene. scene is checked again inside because onDestroy() sets it to null.
            workerPool.execute(new Runnable() {
                @Override
                public void run() {
                    if(scene != null) {
                        saveHistory();
                    }
                }
            });
        }
    }

    /**
     * Resets page data and menus for a new load, installs the user scripts' ready hook, rereads
     * the ad-block flags and shows the progress bar at 10.
     */
    public void onPageStarted(String url) {
        this.data.url = url;
        this.data.title = null;
        this.data.cover = null;
        if (this.pageContext != null) {
            this.pageContext.url = url;
        }
        updateStarted = true;

        this.menuItems.clear();
        this.injectedMenuIds.clear();

        UserScriptManager.getInstance().injectReadyHook(this, url);

        Preferences preferences = Site.loadConfig(AppContext.getChannel());
        adBlockEnabled = preferences.getBoolean("enable_abp", false);
        adBlockMessageEnabled = preferences.getBoolean("enable_abp_msg", false);

        reloadView.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
        progressBar.setWebProgress(10);
        suppressPageListener = false;
    }

    public void onStateChange(int newState) {
    }

    public void onFocusChanged(int id) {
    }

    public void onMessage(String message) {
    }

    /**
     * Progress 10 marks a new load, which resets the video counter, the ready flag and the
     * blocked-request count. At 100 the blocked count is reported when ad-block messages are on.
     * For 10 and 100 with a URL, data and context take the URL, and at 10 the floating button bar
     * is removed and emptied.
     */
    public void onProgressChanged(int progress, Object url) {
        this.progress = progress;
        if(progress == 10) {
            mediaCount = 0;
            readyNotified = false;

            this.loadCounter = 0;
            onFocusChanged(loadCounter);
        } else if(progress == 100 && adBlockMessageEnabled) {
            onFocusChanged(loadCounter);
        }
        this.progressBar.setWebProgress(progress);
        if((progress==10||progress==100) && url instanceof String) {
            if(this.data != null) {
                this.data.url = url.toString();
            }
            if(this.pageContext != null) {
                this.pageContext.url = url.toString();
            }
            if(progress == 10) {
                removeViewWithAnimation(nativeButton, false);
                if(this.nativeButton!=null) {
                    this.nativeButton.removeAllMenuButtons();
                }
            }
            // Runs once per load and only for BrowserPage. The page is marked local and rule and
            // data are cleared for PageTask, which runs off the main thread. The web-app button
            // is then added on the main handler, and the media scan follows 2 s later.
            if(progress == 100 && !readyNotified && this instanceof BrowserPage) {
                if(this.pageContext != null && this.pageContext.url != null) {
                    this.readyNotified = true;
                    this.pageContext.rule = null;
                    this.pageContext.data = null;
                    this.pageContext.local = true;
                    this.workerPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            PageTask task = new PageTask(pageContext, true);
                            task.load();

                            AppContext.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    addWebappButton();
                                }
                            });
                        }
                    });
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scanMediaResources();
                        }
                    }, 2000);


                }
            }
        }
    }

    /**
     * Expects data.item to hold a user-script item. enabled (default true) activates it on this
     * page; otherwise the page reloads. Errors are swallowed.
     */
    public void handleAddItem(JSONObject data) {
        try {
            JSONObject item = data.optJSONObject("item");
            if(item == null) {
                return ;
            }

            FeedItem feedItem = FeedItem.fromJson(item);
            if(feedItem == null) {
                return;
            }
            boolean enabled = data.optBoolean("enabled", true);
            if(enabled) {
                UserScriptManager.getInstance().activateItem(this, feedItem);
            } else {
                reloadPage();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Returns false without a page context, and with a toast when the current URL is on the white
     * list for the given feature code.
     */
    public boolean checkPermission(int permission) {
        if(this.pageContext == null ) {
            return false;
        }

        // 白名单中的网站不允许使用该功能
        if(WhiteList.contains(this.pageContext.url, permission)) {
            ToastUtil.show(getContext(), PageController.localize("@rs_in_white"));
            return false;
        }
        return true;
    }

    public ArrayList<FeedItem> getInjectPlugin() {
        return this.injectPlugins;
    }

    /**
     * On API 24 and later every system locale's language is listed in preference order; earlier
     * versions give only the primary one.
     */
    public static List<String> getPhoneLanguage() {
        ArrayList<String> list = new ArrayList<String>();
        if(Build.VERSION.SDK_INT >= 24) {
            LocaleList locales = Resources.getSystem().getConfiguration().getLocales();
            int size = locales.size();
            for(int i = 0; i < size; i++) {
                list.add(locales.get(i).getLanguage());
            }
        } else {
            list.add(Resources.getSystem().getConfiguration().locale.getLanguage());
        }
        return list;
    }

    /**
     * Fixed map of three language codes to their labels.
     */
    public static Map<String, String> getTargetLanguage() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("en", "English");
        map.put("zh-CN", "\u4e2d\u6587(\u7b80\u4f53)");
        map.put("zh-TW", "\u4e2d\u6587(\u7e41\u9ad4)");
        return map;
    }

}
