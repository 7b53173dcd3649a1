/*
 * Holds the state of one rule-driven content page (URL, page number, count, cursor, site, rule,
 * extras, cached and loaded Panel data) and does the work around it. The static parse methods turn
 * a link and its resolver JSON into a controller and pick site and rule through SiteManager;
 * ensureLoaded fills them later from the URL alone. loadRuleResult gets the page address from
 * resolveRequestUrl, which expands {page}, {count} and {cursor}. It fetches that address through
 * fetchContent and parses the response by its type. handleAction routes bridge actions to sharing,
 * bookmarks, menus and navigation, and static helpers hand files and text to other apps through
 * intents.
 */
package app.expression;

import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;

import android.support.v7.graphics.Palette;

import com.raltarel.core.android.BLFileProvider;
import com.raltarel.core.ui.widget.AspectRatioImageView;
import com.raltarel.siteviewer.SiteViewerApp;
import com.bytedance.scene.navigation.NavigationScene;

import app.browser.bookmark.BookmarkUtils;
import app.common.DataStore;
import app.common.FileUtils;
import app.common.PerfTimer;
import app.common.Preferences;
import app.common.ResourceRequest;
import app.common.ResultCallback;
import app.config.BrowserUtils;
import app.config.SiteManager;
import app.core.AppContext;
import app.core.ObserverHandler;
import app.core.WorkerPool;
import app.dialog.DialogController;
import app.feed.FeedItem;
import app.feed.Panel;
import app.feed.Site;
import app.feed.item.GridCoverItemView;
import app.feed.item.TopBarView;
import app.json.JsonBuilder;
import app.menu.FormViews;
import app.netcache.asset.ToastUtil;
import app.res2.ResourceIds;
import app.registry.LoadListener;
import app.bridge.system.HtmlExtractor;
import app.bridge.system.PageTask;
import app.bridge.system.SystemApi;
import app.cell.helper.CardItem;
import app.cell.helper.CellHelper;
import app.cell.helper.PageListView;
import app.model.template.ViewItem;
import app.rule.Request;
import app.rule.Rule;
import app.rule.Selector;
import app.scene.ContentScene;
import app.source.ImageSource;
import app.source.TranslatedSource;
import app.webview.BrowserWebView;
import app.webview2.PageSourceFetcher;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import com.bytedance.scene.Scene;
import app.expr.engine.value.Script;

import org.jsoup.Jsoup;
import org.jsoup.internal.StringUtil;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

import ext.ui.menu.ActionMenu;
import ext.ui.menu.ActionSheet;
import ext.ui.menu.ActionSheetItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageController {

    // 所有页面共享的 WebView，避免重复创建
    public static BrowserWebView sharedWebView;

    public String url;               // 当前页面的 URL
    public int page;                 // 当前页码
    public int count;                // 计数，用于 {count} 占位符
    /**
     * Site whose rules, headers, charset, string table and URL resolution are used. It is filled
     * by the parse methods or by ensureLoaded, and it stays null when no site matches the URL.
     */
    public Site site;
    /**
     * Rule whose request drives loadRuleResult and image loading. It is chosen by ruleName when
     * given, otherwise by the site's default or URL-matched rule.
     */
    public Rule rule;
    /**
     * Rule name taken from the resolver's "rule" key. ensureLoaded prefers it over matching the
     * URL.
     */
    public String ruleName;
    /**
     * Index into extraItems, read from the resolver's "pos" (default 0) only when an "extra"
     * handle is present.
     */
    public int position;
    public Document session;
    /**
     * Link parameters from LinkTarget. fetchContent reads "html" from them for the webview and
     * parent methods, getExtra serves "weburl" and "title" to handleAction, and share reads
     * "pageID".
     */
    public org.json.JSONObject extras;
    /**
     * Pagination cursor written by fetchContent when a response of type 4 carries "cursor" (empty
     * string when the field is absent) and substituted for {cursor}. Before any such response it
     * is null, so {cursor} is left in the text.
     */
    public String cursor;
    /**
     * Value of {filter}; a null filter expands to an empty string rather than leaving the
     * placeholder.
     */
    public String filter;
    /**
     * Switches ensureLoaded to local lookups: the site is fetched with the last flag false and
     * rules are matched with mode 1 instead of 0.
     */
    public boolean local;

    // 由参数 cache 解析得到的缓存数据
    public Panel cache;
    // 当前页面的数据
    public Panel data;

    /**
     * List fetched from DataStore under the resolver's "extra" handle; it is kept only when the
     * stored object is an ArrayList.
     */
    public ArrayList<FeedItem> extraItems;
    /**
     * Owner of the page. finishHost pops it when it is a Scene or dismisses it when it is a
     * DialogController, and notifyHost needs a ContentScene. release and destroyWebView clear it.
     */
    public Object host;
    /**
     * Explicit page id; getPageId returns it before falling back to the site id.
     */
    public String pageId;
    public String sourceLang;
    /**
     * A non-null target language sends loadImage through loadTranslatedImage, ahead of any crypto
     * setting.
     */
    public String targetLang;

    public String title;
    /**
     * Used for dialogs, intents and Glide loads. Methods that need it check for null, because
     * release and destroyWebView clear it.
     */
    public Context context;
    /**
     * Root view the menus search with findViewById. When it is a CardItem or a PageListView, menus
     * attach to it or to one of its item views.
     */
    public View view;

    /**
     * Site named by the resolver's "site" id, read from the SiteManager cache. Its rules are tried
     * before the URL site's, and it replaces site when "source" is "self" or when the URL matched
     * no site.
     */
    public Site customSite;

    // 当前使用的 WebView
    public BrowserWebView webView;
    public String currentUrl;  // 以 webview/parent 方式请求时记录的 URL
    /**
     * Set by release and destroyWebView and never reset, so a released controller stays marked
     * destroyed.
     */
    public boolean destroyed = false;

    @Deprecated
    public PageController() {
    }

    /**
     * Only url and extras are stored; site and rule stay null until a parse method or ensureLoaded
     * fills them.
     */
    public PageController(String url, JSONObject extras) {
        this.url = url;
        this.extras = extras;
    }

    /**
     * Builds a fresh controller holding only url2. Nothing is taken from the passed controller,
     * and extras stay null.
     */
    public static PageController withUrl(PageController browser, String url2) {
        PageController browser2 = new PageController(url2, null);
        return browser2;
    }

    // 等同于 parseLight(url, resolver, false)
    public static PageController parse(String url, org.json.JSONObject resolver) {
        PageController browser = parseLight(url, resolver, false);
        return browser;
    }

    /**
     * Returns null for a null url, a link LinkTarget cannot resolve, or a link whose type is not
     * page. simple=true stops after site and rule are chosen, before cache and extra items are
     * read.
     */
    public static PageController parseLight(String url, org.json.JSONObject resolver, boolean simple) {
        if (url == null) {
            return null;
        }
        // LinkTarget splits the link into a target url and its params; the params become extras.
        LinkTarget resource = LinkTarget.resolve(url, resolver);
        if (resource == null) {
            return null;
        }
        int type = resource.type;
        if (type != LinkTarget.LinkType.page.getValue()) {
            type = resource.type;
            return null;
        }
        PageController browser = new PageController(resource.url, resource.params);
        // Without a resolver the controller carries only url and extras, and ensureLoaded must
        // supply site and rule later.
        if (resolver != null) {
            // A freshly built controller has no site yet, so this block always runs when a
            // resolver is present.
            if (browser.site == null) {
                String siteId2 = resolver.optString("site", null);
                if (siteId2 != null) {
                    browser.customSite = SiteManager.getCachedSite(siteId2);
                }
                // The URL's own site is looked up or fetched even when a custom site was named, so
                // both can be set at once.
                browser.site = SiteManager.getSiteOrFetch(browser.url, true);
            }
            // Rule order: a named rule from the custom site, then the same name from the URL site.
            // Without a name, the custom site's default rule for the url is tried, then the URL
            // site's default.
            if (browser.rule == null) {
                String ruleName2 = resolver.optString("rule", null);
                if (ruleName2 != null) {
                    browser.ruleName = ruleName2;
                    String source = null;
                    if (browser.customSite != null) {
                        browser.rule = browser.customSite.loadRule(ruleName2);
                        source = resolver.optString("source", null);
                    }
                    // Only when the custom site supplied the named rule and "source" is "self"
                    // does that site also replace the URL site, so headers, charset and URL
                    // resolution then come from it.
                    if (browser.rule != null && source != null) {
                        if ("self".equals(source)) {
                            browser.site = browser.customSite;
                        }
                    }
                    if (browser.rule == null && browser.site != null) {
                        browser.rule = browser.site.loadRule(ruleName2);
                    }
                } else {
                    if (browser.customSite != null) {
                        browser.rule = browser.customSite.getDefaultRule(browser.url);
                    }
                    if (browser.rule == null && browser.site != null) {
                        browser.rule = browser.site.getDefaultRule(browser.url);
                    }
                }
            }
            // A rule found with no URL site makes the custom site the page's site, so fetchContent
            // still has headers and a charset.
            if (browser.site == null && browser.customSite != null && browser.rule != null) {
                browser.site = browser.customSite;
            }
            if (simple) {
                return browser;
            }
            // "cache" may be a JSON object or a JSON string; either is parsed into a Panel against
            // the chosen site, and any other type leaves cache null.
            Object earliestTime = resolver.opt("cache");
            if (earliestTime instanceof org.json.JSONObject) {
                browser.cache = Panel.parseWithResolver((org.json.JSONObject) earliestTime, browser.site);
            } else if (earliestTime instanceof String) {
                browser.cache = Panel.parseJson((String) earliestTime, browser.site);
            }
            // "extra" is a DataStore handle to a list shown around this page, and "pos" is this
            // page's position in it.
            String handle2 = resolver.optString("extra", null);
            if (handle2 != null) {
                Object iNewest = DataStore.get(handle2);
                if (iNewest instanceof ArrayList) {
                    browser.extraItems = (ArrayList) iNewest;
                }
                browser.position = resolver.optInt("pos", 0);
            }
        }
        return browser;
    }

    /**
     * Binds the panel as "item" and the literal name "null" to null, compiles the expression text
     * and returns the script's value. Any compile or run failure yields null.
     */
    public static Object evalItem(Panel item, String browser) {
        HashMap hashMap = new HashMap();
        hashMap.put("item", item);
        hashMap.put("null", null);
        try {
            Script script = d.k.a.b.ExpressionEvaluator.compile(browser, hashMap);
            script.execute();
            return script.execute();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Expects str to start with "this."; the name after those five characters picks the field. For
     * "this.cache.title", the dot search from index 5 finds 10, so the name is "cache" and
     * "this.title" is evaluated against the cache JSON. "this.page" has no second dot and returns
     * page. A null site, cache or data throws inside the try and yields null.
     */
    public static Object evalExpr(Object obj, String str) {
        if (obj instanceof PageController) {
            try {
                PageController browser = (PageController) obj;
                int dotIndex = str.indexOf('.', 5);
                String substring = str.substring(5, dotIndex < 0 ? str.length() : dotIndex);
                if ("url".equals(substring)) {
                    return browser.url;
                }
                if ("count".equals(substring)) {
                    return Integer.valueOf(browser.count);
                }
                if ("page".equals(substring)) {
                    return Integer.valueOf(browser.page);
                }
                if ("site".equals(substring)) {
                    return browser.site.baseUrl;
                }
                // For cache, data and extras the prefix is rewritten to plain "this", so the rest
                // of the path is evaluated against that object's JSON.
                if ("cache".equals(substring)) {
                    String replace = str.replace("this.cache", "this");
                    org.json.JSONObject json = browser.cache.toJson();
                    HashMap hashMap = new HashMap();
                    hashMap.put("this", json);
                    hashMap.put("null", null);
                    Script script = d.k.a.b.ExpressionEvaluator.compile(replace, hashMap);
                    script.execute();
                    return script.execute();
                } else if ("data".equals(substring)) {
                    String replace2 = str.replace("this.data", "this");
                    org.json.JSONObject json2 = browser.data.toJson();
                    HashMap hashMap2 = new HashMap();
                    hashMap2.put("this", json2);
                    hashMap2.put("null", null);
                    Script script2 = d.k.a.b.ExpressionEvaluator.compile(replace2, hashMap2);
                    script2.execute();
                    return script2.execute();
                } else if ("extras".equals(substring)) {
                    String replace3 = str.replace("this.extras", "this");
                    HashMap hashMap3 = new HashMap();
                    hashMap3.put("this", browser.extras);
                    hashMap3.put("null", null);
                    Script script3 = d.k.a.b.ExpressionEvaluator.compile(replace3, hashMap3);
                    script3.execute();
                    return script3.execute();
                }
            } catch (Throwable th) {
            }
        } else if (obj instanceof Panel) {
            HashMap hashMap4 = new HashMap();
            hashMap4.put("item", obj);
            hashMap4.put("null", null);
            try {
                Script script4 = d.k.a.b.ExpressionEvaluator.compile(str, hashMap4);
                script4.execute();
                return script4.execute();
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Looks the resource id up through the application context, so it works without an Activity.
     */
    public static String getResString(int i) {
        return AppContext.getContext().getString(i);
    }

    // 展开占位符
    // 占位符列表:
    //   {page}     → 当前页码
    //   {count}    → 计数
    //   {page+1}   → page+1
    //   {locale}   → 站点 locale 标签
    //   {filter}   → 当前过滤器
    //   {ts}       → 毫秒时间戳
    //   {cursor}   → 分页游标（从响应的 "cursor" 字段提取）
    public static String expandPlaceholder(String token, PageController controller) {
        // Tokens must match a whole brace exactly, e.g. with page 3, "{page}" gives "3" and
        // "{page+1}" gives "4".
        if (token == null || token.length() == 0) {
            return null;
        }
        if ("{page}".equals(token)) {
            return controller.page + "";
        }
        if ("{count}".equals(token)) {
            return controller.count + "";
        }
        if ("{page+1}".equals(token)) {
            return (controller.page + 1) + "";
        }
        if ("{locale}".equals(token)) {
            if (controller.site != null) {
                return controller.site.getLocaleTag();
            }
            return null;
        }
        if ("{filter}".equals(token)) {
            if (controller.filter == null) {
                return "";
            }
            return controller.filter;
        }
        if ("{ts}".equals(token)) {
            return System.currentTimeMillis() + "";
        }
        // Null until a response sets the cursor, in which case expandPlaceholders leaves {cursor}
        // as it is.
        if ("{cursor}".equals(token)) {
            return controller.cursor;
        }
        // Any other token returns null, which the callers treat as leaving it unchanged in the
        // text.
        return null;
    }

    public static void openAudio(Context context, Panel item) {
        String url = item.url;
        if (!url.startsWith("http")) {
            shareFile(context, url, "audio/*");
        }
    }

    public static void shareFile(Context context, String str, String str2) {
        if (str != null && str.length() != 0) {
            if (str.startsWith("file://")) {
                str = str.substring(7);
            }
            if (!str.startsWith("/")) {
                return;
            }
            try {
                File file = new File(str);
                String name = context.getPackageName();
                // From API 24 on, the file goes out as a content URI from the package's file
                // provider, because file URIs can't be passed to other apps there; older releases
                // still use a file URI.
                Uri fromFile = Build.VERSION.SDK_INT >= 24 ? BLFileProvider.getUriForFile(context, name + ".appara.fileprovider", file) : Uri.fromFile(file);
                Intent sender = new Intent("android.intent.action.SEND");
                // Without a given type, the MIME type comes from the file extension and falls back
                // to application/octet-stream when unknown.
                if (str2 == null || str2.length() == 0) {
                    String ext = FileUtils.getUrlExtension(str);
                    str2 = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                    if (str2 == null || str2.length() == 0) {
                        str2 = "application/octet-stream";
                    }
                }
                sender.setType(str2);
                sender.putExtra("android.intent.extra.STREAM", fromFile);
                // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION. The ClipData carries the same URI so
                // the grant also reaches the app picked in the chooser.
                sender.addFlags(1);
                sender.setClipData(ClipData.newUri(context.getContentResolver(), "缩略图", fromFile));
                Intent chooser = Intent.createChooser(sender, null);
                // The LauncherActivity component is excluded from the chooser. Any failure,
                // including a missing file provider, is swallowed.
                chooser.putExtra("android.intent.extra.EXCLUDE_COMPONENTS", new ComponentName[]{new ComponentName(context, "com.raltarel.webapp.LauncherActivity")});
                context.startActivity(chooser);
            } catch (Throwable th) {
            }
        }
    }

    /**
     * Each of text, subject and title is added only when non-null, so any of them may be omitted.
     */
    public static void shareText(Context context, String str, String str2, String str3) {
        try {
            Intent sender = new Intent("android.intent.action.SEND");
            sender.setType("text/plain");
            if (str != null) {
                sender.putExtra("android.intent.extra.TEXT", str);
            }
            if (str2 != null) {
                sender.putExtra("android.intent.extra.SUBJECT", str2);
            }
            if (str3 != null) {
                sender.putExtra("android.intent.extra.TITLE", str3);
            }
            Intent chooser = Intent.createChooser(sender, null);
            chooser.putExtra("android.intent.extra.EXCLUDE_COMPONENTS", new ComponentName[]{new ComponentName(context, "com.raltarel.webapp.LauncherActivity")});
            context.startActivity(chooser);
        } catch (Throwable th) {
        }
    }

    /**
     * Reports through callback with code 0 when there is no cover, no view item or its "palette"
     * flag is off; code 1 with the Palette on success; code 20 on any failure.
     */
    public static void loadPalette(final Panel item, ViewItem viewItem, WorkerPool pool, final ObserverHandler handler, final ResultCallback callback) {
        if (item == null || item.cover == null || viewItem == null) {
            if (callback != null) {
                callback.onResult(0, null, null);
                return;
            }
            return;
        }
        if (!viewItem.getBoolean("palette", false)) {
            if (callback != null) {
                callback.onResult(0, null, null);
                return;
            }
            return;
        }
        final String cover = item.cover;
        // The cover is downloaded at original size (Integer.MIN_VALUE is Glide's original-size
        // marker) with a blocking get, which is why it runs on the pool. Results are posted back
        // through handler.
        pool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    PerfTimer perf = new PerfTimer("glide load img");
                    perf.start();
                    File file = Glide.with(AppContext.getContext()).load(cover).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                    perf.stop();
                    // A missing file or a thrown exception falls through to the failure post, so
                    // the callback is called exactly once either way.
                    if (file != null && file.exists()) {
                        final Palette palette = Palette.from(BitmapFactory.decodeFile(file.getAbsolutePath())).generate();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onResult(1, null, palette);
                                }
                            }
                        });
                        return;
                    }
                } catch (Exception e) {
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(20, null, null);
                        }
                    }
                });
            }
        });
    }

    // 检查 Context 是否为已销毁的 Activity
    public static boolean isActivityDestroyed(Context context) {
        // Contexts that are not Activities count as live.
        if (context instanceof Activity) {
            return ((Activity) context).isDestroyed();
        }
        return false;
    }

    // 确保已获得站点和规则，缺失时按 URL 查找
    public static boolean ensureLoaded(PageController controller) {
        // Returns true at once when both are already set; a null url with either missing returns
        // false.
        if (controller.site != null && controller.rule != null) {
            return true;
        }
        if (controller.url == null) {
            return false;
        }
        if (controller.site == null) {
            // The last flag is the inverse of local, so local pages don't trigger a remote fetch
            // here.
            controller.site = SiteManager.fetchSite(controller.url, false, !controller.local);
        }
        if (controller.site == null) {
            return false;
        }
        if (controller.rule == null) {
            // A named rule wins. Local pages match with mode 1 and, on a miss, look the site up
            // again with the last flag false; that result replaces site even when it is null.
            // Other pages match with mode 0.
            if (controller.ruleName != null) {
                controller.rule = controller.site.loadRule(controller.ruleName);
            } else if (controller.local) {
                controller.rule = controller.site.getRule(controller.url, 1);
                if (controller.rule == null) {
                    controller.site = SiteManager.fetchSite(controller.url, false, false);
                    if (controller.site != null) {
                        controller.rule = controller.site.getRule(controller.url, 1);
                    }
                }
            } else {
                controller.rule = controller.site.getRule(controller.url, 0);
            }
        }
        return controller.rule != null;
    }

    /**
     * Like parseLight, but it accepts any link type and, without a resolver, reads site, rule,
     * cache and extra keys from the link's own params. If both are null it returns the bare
     * controller.
     */
    public static PageController parseKeyed(String url, org.json.JSONObject resolver, boolean withoutCache) {
        if (url == null) {
            return null;
        }
        LinkTarget resource = LinkTarget.resolve(url, resolver);
        if (resource == null) {
            return null;
        }
        PageController wrapper = new PageController(resource.url, resource.params);
        org.json.JSONObject json = resolver != null ? resolver : resource.params;
        if (json == null) {
            return wrapper;
        }
        if (wrapper.site == null) {
            String siteId = json.optString("site", null);
            if (siteId != null) {
                wrapper.customSite = SiteManager.getCachedSite(siteId);
            }
            wrapper.site = SiteManager.getSiteOrFetch(wrapper.url, true);
        }
        if (wrapper.rule == null) {
            String handle = json.optString("rule", null);
            String local2 = "rule_key:" + handle;
            if (handle != null) {
                wrapper.ruleName = handle;
                String source = null;
                if (wrapper.customSite != null) {
                    wrapper.rule = wrapper.customSite.loadRule(handle);
                    source = json.optString("source", null);
                }
                // Same decision as parseLight: the custom site becomes the page's site only for a
                // rule it supplied together with "source" "self"; otherwise the URL site's rule is
                // tried when still missing.
                if (wrapper.rule == null || source == null || !"self".equals(source)) {
                    if (wrapper.rule == null && wrapper.site != null) {
                        wrapper.rule = wrapper.site.loadRule(handle);
                    }
                } else {
                    wrapper.site = wrapper.customSite;
                }
            } else {
                if (wrapper.customSite != null) {
                    wrapper.rule = wrapper.customSite.getDefaultRule(wrapper.url);
                }
                if (wrapper.rule == null && wrapper.site != null) {
                    wrapper.rule = wrapper.site.getDefaultRule(wrapper.url);
                }
            }
        }
        if (wrapper.site == null && wrapper.customSite != null && wrapper.rule != null) {
            wrapper.site = wrapper.customSite;
        }
        // withoutCache callers, such as fetchContent for nested links, skip cache and extra-list
        // parsing.
        if (withoutCache) {
            return wrapper;
        }
        Object cacheObj = json.opt("cache");
        if (cacheObj instanceof org.json.JSONObject) {
            wrapper.cache = Panel.parseWithResolver((org.json.JSONObject) cacheObj, wrapper.site);
        } else if (cacheObj instanceof String) {
            wrapper.cache = Panel.parseJson((String) cacheObj, wrapper.site);
        }
        String dataKey = json.optString("extra", null);
        if (dataKey != null) {
            Object obj = DataStore.get(dataKey);
            if (obj instanceof ArrayList) {
                wrapper.extraItems = (ArrayList) obj;
            }
            wrapper.position = json.optInt("pos", 0);
        }
        return wrapper;
    }

    /**
     * Renders a brace expression as script literal text. {expr:...} is evaluated without an item,
     * and a null result gives "null". For {system...} and other braces the inner text is evaluated
     * against target: null gives "null", numbers, booleans and JSON give their text, and anything
     * else is quoted, so abc becomes 'abc'. Text not starting with "{" returns null.
     */
    public static String evalBrace(PageController target, String text) {
        Object engineResult;
        if (text == null || text.length() == 0) {
            return null;
        }
        if (text.startsWith("{expr:")) {
            return "" + ExpressionEvaluator.evaluateItem(null, text.substring(6, text.length() - 1));
        }
        if (text.startsWith("{system")) {
            engineResult = ExpressionEvaluator.evaluateSystem(target, text.substring(1, text.length() - 1));
            if (engineResult == null) {
                return "null";
            }
            if (engineResult instanceof Number) {
                return engineResult.toString();
            }
            if (engineResult instanceof Boolean) {
                return engineResult.toString();
            }
            if (engineResult instanceof JSONObject) {
                return engineResult.toString();
            }
            if (engineResult instanceof JSONArray) {
                return engineResult.toString();
            }
            return "'" + engineResult + "'";
        } else if (!text.startsWith("{")) {
            return null;
        } else {
            engineResult = ExpressionEvaluator.evaluateBrowserObject(target, text.substring(1, text.length() - 1));
            if (engineResult == null) {
                return "null";
            }
            if (engineResult instanceof Number) {
                return engineResult.toString();
            }
            if (engineResult instanceof Boolean) {
                return engineResult.toString();
            }
            if (engineResult instanceof JSONObject) {
                return engineResult.toString();
            }
            if (engineResult instanceof JSONArray) {
                return engineResult.toString();
            }
            return "'" + engineResult + "'";
        }
    }

    public static void viewFile(Context context, Panel item) {
        viewFile(context, item.url, null);
    }

    /**
     * Handles paths like shareFile but uses ACTION_VIEW with data and type set together. No
     * ClipData is added; the grant flag rides on the intent's data URI.
     */
    public static void viewFile(Context context, String str, String str2) {
        if (str != null && str.length() != 0) {
            if (str.startsWith("file://")) {
                str = str.substring(7);
            }
            if (!str.startsWith("/")) {
                return;
            }
            try {
                File file = new File(str);
                String name = context.getPackageName();
                Uri uri = Build.VERSION.SDK_INT >= 24 ? BLFileProvider.getUriForFile(context, name + ".appara.fileprovider", file) : Uri.fromFile(file);
                Intent sender = new Intent("android.intent.action.VIEW");
                if (str2 == null || str2.length() == 0) {
                    String ext = FileUtils.getUrlExtension(str);
                    str2 = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                    if (str2 == null || str2.length() == 0) {
                        str2 = "application/octet-stream";
                    }
                }
                sender.setDataAndType(uri, str2);
                sender.addFlags(1);
                Intent chooser = Intent.createChooser(sender, null);
                chooser.putExtra("android.intent.extra.EXCLUDE_COMPONENTS", new ComponentName[]{new ComponentName(context, "com.raltarel.webapp.LauncherActivity")});
                context.startActivity(chooser);
            } catch (Throwable th) {
            }
        }
    }

    /**
     * The pattern matches the shortest run of non-space characters from "{" to the first "}"; 32
     * is Pattern.DOTALL. Matching walks the original string while replacements go into the
     * accumulated copy, and String.replace changes every occurrence. So in "a{x}b{x}" the first
     * match fills both, and an unresolvable brace is left untouched.
     */
    public static String expandBraces(PageController jsonHolder, String str) {
        if (str == null || str.length() == 0) {
            return str;
        }
        Matcher matcher = Pattern.compile("\\{\\S+?\\}", 32).matcher(str);
        if (!matcher.find()) {
            return str;
        }
        String group = matcher.group();
        String evalBrace = evalBrace(jsonHolder, group);
        String str2 = str;
        if (evalBrace != null) {
            str2 = str.replace(group, evalBrace);
        }
        while (true) {
            str = str2;
            if (!matcher.find()) {
                return str;
            }
            group = matcher.group();
            evalBrace = evalBrace(jsonHolder, group);
            if (evalBrace != null) {
                str2 = str.replace(group, evalBrace);
            }
        }
    }

    public static void openImage(final Context context, final Panel item) {
        final String url = item.url;
        if (url.startsWith("http")) {
            AppContext.getFixedThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        final String absolutePath = Glide.with(AppContext.getContext()).load(url).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get().getAbsolutePath();
                        AppContext.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                PageController.shareFile(context, absolutePath, "image/*");
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            shareFile(context, url, "image/*");
        }
    }

    /**
     * Reads from the system site's string table, keyed by category and key.
     */
    public static String lookupString(String category, String key) {
        return SiteManager.getSystemSite().stringTable.getString(category, key);
    }

    /**
     * Media checks run before the http test, so an http image is downloaded and shared, while http
     * audio or video goes to openAudio or openVideo.
     */
    public static void openItem(Context context, Panel item) {
        if (item.isImage()) {
            openImage(context, item);
        } else if (item.isAudio()) {
            openAudio(context, item);
        } else if (item.isVideo()) {
            openVideo(context, item);
        } else if (item.url.startsWith("http")) {
            shareLink(context, item);
        } else {
            viewFile(context, item);
        }
    }

    /**
     * Sends to MainSceneDialogActivity by explicit class name inside this package, with
     * "title\nurl" as text when a title exists or the bare url otherwise. startActivitySafely is
     * used for the launch.
     */
    public static void shareLink(Context context, Panel item) {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setClassName(context, "com.raltarel.webapp.MainSceneDialogActivity");
        intent.setType("text/plain");
        String extra = item.url;
        if (item != null && item.title != null) {
            extra = item.title + "\n" + item.url;
        }
        intent.putExtra("android.intent.extra.TEXT", extra);
        ToastUtil.startActivitySafely(context, intent);
    }

    public static void openVideo(Context context, Panel item) {
        String url = item.url;
        if (!url.startsWith("http")) {
            shareFile(context, url, "video/*");
        }
    }

    /**
     * Splits the text between the outer braces on dots into selector, fun, param, regex and
     * replace, filling as many as there are parts. "{body.attr.url}" gives selector body, fun attr
     * and param url. A part can't contain a dot, and the last character is dropped whether or not
     * it is "}".
     */
    public static Selector parseRuleRef(String ruleRef) {
        if (ruleRef == null || !ruleRef.startsWith("{")) {
            return null;
        }
        String[] split = ruleRef.substring(1, ruleRef.length() - 1).split("\\.");
        Selector ruleRef2 = new Selector();
        if (split.length > 0) {
            ruleRef2.selector = split[0];
        }
        if (split.length > 1) {
            ruleRef2.fun = split[1];
        }
        if (split.length > 2) {
            ruleRef2.param = split[2];
        }
        if (split.length > 3) {
            ruleRef2.regex = split[3];
        }
        if (split.length > 4) {
            ruleRef2.replace = split[4];
        }
        return ruleRef2;
    }

    public static String resolveValue(String text) {
        if (text == null) {
            return null;
        }
        if (text.startsWith("http")) {
            if (text.startsWith("http://127.0.0.1/appara/")) {
                return SystemApi.dispatchToString((PageController) null, text.replace("http://127.0.0.1/appara/", "method://"));
            }
            return ResourceRequest.loadText(text);
        } else if (text.startsWith("method://")) {
            Object engineResult = ExpressionEvaluator.evaluate((PageController) null, text.substring(9));
            if (engineResult != null) {
                return engineResult.toString();
            }
            return null;
        } else {
            if (text.startsWith("{")) {
                Object engineResult = ExpressionEvaluator.evaluate((PageController) null, text.substring(1, text.length() - 1));
                if (engineResult != null) {
                    return engineResult.toString();
                }
            }
            return null;
        }
    }

    // 用系统字符串表本地化
    public static String localize(String key) {
        // The key doubles as the fallback, so a missing entry such as "@bookmark_added" comes back
        // unchanged.
        return SiteManager.getSystemSite().stringTable.getString(key, key);
    }

    public static Preferences getConfig() {
        return SiteManager.getSystemSite().getConfig();
    }

    public static Site getSite() {
        return SiteManager.getSystemSite();
    }

    // 获取/创建 WebView：复用共享 WebView，并按请求设置 User-Agent
    public BrowserWebView getWebView(Request option) {
        if (sharedWebView == null) {
            sharedWebView = new BrowserWebView(AppContext.getContext());
            sharedWebView.setDownloadListener(null);
            sharedWebView.initJsBridges();
            // A fixed 720x1280 layout gives the detached view a size to render pages in.
            sharedWebView.layout(0, 0, 720, 1280);
            sharedWebView.getSettings().setBlockNetworkImage(true);
        }
        // The user agent is reset on every call, to the request's own agent or else the app
        // default.
        if (option == null || option.getUserAgent() == null) {
            sharedWebView.getSettings().setUserAgentString(SiteViewerApp.getUserAgent());
        } else {
            sharedWebView.getSettings().setUserAgentString(option.getUserAgent());
        }
        // webView is bound to the shared view only when unset; later calls return whatever webView
        // already holds.
        if (webView == null) {
            webView = sharedWebView;
        }
        return webView;
    }

    // 获取内容：根据 Request 选项选择抓取方式
    public final Object fetchContent(Site site, Request option, String url) {
        if (option != null) {
            String method = option.method;
            // The webview method uses HTML already present in extras before loading the page
            // through PageSourceFetcher. The parent method only reads extras and returns null
            // without "html". Both record url in currentUrl for later pages.
            if ("webview".equals(option.method)) {
                currentUrl = url;
                Object obj = extras.opt("html");
                if (obj != null) {
                    return obj;
                }
                return PageSourceFetcher.fetchSource(this);
            } else if ("parent".equals(option.method)) {
                currentUrl = url;
                return extras.opt("html");
            }
        }
        if (url != null) {
            // Bridge URLs are dispatched to SystemApi with this controller, and blob: URLs read
            // the site's raw extra named after the prefix.
            if (url.startsWith("http://127.0.0.1/appara/")) {
                return SystemApi.dispatchCall(this, url.replace("http://127.0.0.1/appara/", "method://"));
            } else if (url.startsWith("blob:")) {
                return site.getRawExtra(url.substring(5));
            } else if (url.startsWith("appara://")) {
                PageController browser = parseKeyed(url, null, true);
                if (browser == null) {
                    return null;
                }
                browser.page = 1;
                browser.count = 0;
                browser.context = AppContext.getContext();
                Panel item = new PageTask(browser, false).load();
                browser.destroyWebView();
                return item;
            }
        }
        // Plain requests send the url's origin as Referer and the app user agent; site headers,
        // then the request's own headers, are added on top.
        ResourceRequest netAddress = new ResourceRequest(url);
        netAddress.putHeader("Referer", ResourceRequest.extractOrigin(url));
        netAddress.putHeader("User-Agent", BrowserUtils.getUserAgent());
        org.json.JSONObject headers = site.getHeaders();
        if (headers != null) {
            Iterator<String> keys = headers.keys();
            while (keys.hasNext()) {
                String next = keys.next();
                netAddress.putHeader(next, headers.optString(next));
            }
        }
        if (option != null && option.header != null) {
            Iterator<String> it = option.header.keys();
            while (it.hasNext()) {
                String next2 = it.next();
                netAddress.putHeader(next2, option.header.optString(next2));
            }
        }
        if (option != null) {
            // Defaults are a 60 max-age and a 10000 timeout used for both timeouts; redirects are
            // followed unless "redirect" is false.
            int maxAge = option.getExtraInt("max-age", 60);
            int timeouts = option.getExtraInt("timeout", 10000);
            netAddress.setMaxAge(maxAge);
            netAddress.setTimeouts(timeouts, timeouts);
            netAddress.setFollowRedirects(option.getExtraBoolean("redirect", true));
            netAddress.setFlags(option.getMode());
            // Saved responses go under the site's directory, or its cache directory when
            // "mappingDir" is "external", with "sites/<id>/" as the relative root.
            if (netAddress.isSaveToDisk()) {
                String baseUrl = Request.baseUrl(option, site);
                File cacheSiteDir = null;
                String mappingDir = option.getExtraString("mappingDir", null);
                if (mappingDir == null || !"external".equals(mappingDir)) {
                    cacheSiteDir = SiteManager.getSiteDir(site.o_id, false);
                } else {
                    cacheSiteDir = SiteManager.getCacheSiteDir(site.o_id, false);
                }
                netAddress.setCacheRoots(baseUrl, cacheSiteDir.getAbsolutePath(), "sites/" + site.o_id + "/");
            }
        }
        // With a request its charset is used even when null; otherwise the site's "charset" extra,
        // defaulting to utf-8.
        netAddress.setEncoding(option != null ? option.charset : site.getExtraString("charset", "utf-8"));
        // Only the "post" method posts. Its body is the request's value extracted from this.url,
        // with placeholders expanded and then signed.
        String string = (option == null || !"post".equals(option.method)) ? netAddress.fetchString() : netAddress.postString(Request.signUrl(expandPlaceholders(option.extractValue(this.url))));
        if (option != null) {
            String fetchContent = option.fetchContent(site);
            if (fetchContent != null && fetchContent.length() > 0) {
                // A site script can rewrite the raw response. For response type 4 the script
                // returns JSON whose "html" becomes the result and whose "cursor" feeds {cursor};
                // unparsable output is kept as it is.
                string = PageSourceFetcher.runScript(this, fetchContent, string, url);
                if (string != null && option.getResponseType() == 4) {
                    try {
                        org.json.JSONObject jSONObject = new org.json.JSONObject(string);
                        String optString = jSONObject.optString("html", null);
                        this.cursor = jSONObject.optString("cursor", "");
                        string = optString;
                    } catch (Throwable th) {
                    }
                }
            }
        }
        return string;
    }

    /**
     * Returns a Jsoup document, JSON, a Panel or a query result depending on the mode. A rule with
     * doc skips the network and is parsed as XML (mode 1); otherwise the mode is the request's
     * response type, or 0 without a request.
     */
    public Object loadRuleResult(Rule rule, Element xRule) {
        String doc = rule.doc;
        Object result = null;
        Object resolve;
        int mode;
        if (doc != null) {
            // blob: docs come from the site's raw extras. JSON arrays, objects and other text are
            // converted to XML, but a JSON object whose "version" is above 0 is returned as-is.
            if (doc.startsWith("blob:")) {
                Object raw = site.getRawExtra(rule.doc.substring(5));
                if (raw instanceof JSONArray) {
                    resolve = HtmlExtractor.jsonArrayToXml((JSONArray) raw);
                } else if (raw instanceof JSONObject) {
                    JSONObject jsonDoc = (JSONObject) raw;
                    if (jsonDoc.optInt("version", 0) > 0) {
                        return jsonDoc;
                    }
                    resolve = HtmlExtractor.jsonObjectToXml(jsonDoc);
                } else {
                    resolve = HtmlExtractor.jsonTextToXml("" + raw);
                }
            } else {
                resolve = rule.doc;
            }
            mode = 1;
        } else {
            resolve = null;
            mode = 0;
        }
        String expr;
        if (resolve == null) {
            expr = resolveRequestUrl(site, rule.request, this.url, xRule);
            if (expr == null) {
                return null;
            }
            boolean hasFallback = false;
            if (rule.request != null) {
                hasFallback = rule.request.fallback != null;
                mode = rule.request.getResponseType();
            }
            resolve = fetchContent(site, rule.request, expr);
            // On an empty response the fallback is written into the request's replace field and
            // the URL is resolved again. The write stays on the shared Request, so later loads
            // through the same rule use the fallback too.
            if (resolve == null && hasFallback) {
                Request request = rule.request;
                request.replace = request.fallback;
                expr = resolveRequestUrl(site, request, this.url, xRule);
                if (!TextUtils.isEmpty(expr)) {
                    resolve = fetchContent(site, request, expr);
                }
            }
        } else {
            expr = null;
        }
        if (resolve != null) {
            if (rule.request != null && rule.request.getExtraBoolean("debug", false)) {
                try {
                    ResourceRequest.postBytes("http://203.0.113.10/debug/saveHtml.php", resolve.toString().getBytes("utf-8"));
                } catch (Exception e) {
                }
            }
            // Mode 3 passes items through and turns a JSON object into a Panel built with this
            // controller.
            if (mode == 3) {
                if (resolve instanceof FeedItem) {
                    return resolve;
                }
                if (resolve instanceof JSONObject) {
                    return Panel.parseWithContext((JSONObject) resolve, this);
                }
                return resolve;
            }
            // Mode 2 needs JSON; text that doesn't parse leaves the result null.
            if (mode == 2) {
                if (resolve instanceof JSONObject) {
                    return resolve;
                }
                try {
                    result = new JSONObject(resolve.toString());
                } catch (JSONException e) {
                }
            } else if (mode == 1) {
                // Mode 1 parses with the XML parser, using this.url as the base URI for relative
                // links.
                result = Jsoup.parse(resolve.toString(), this.url, Parser.xmlParser());
            } else {
                // Any other mode, 0 or 4 included, treats expr as the query. A javascript: address
                // instead makes the response the script and queries it with data.url. Items and
                // JSON are queried directly; anything else is queried as HTML text.
                String script;
                if (expr.startsWith("javascript:")) {
                    script = resolve.toString();
                    expr = data.url;
                } else {
                    if (resolve instanceof FeedItem) {
                        return HtmlExtractor.queryNode((FeedItem) resolve, expr);
                    }
                    if (resolve instanceof JSONObject) {
                        return HtmlExtractor.queryJsonObject((JSONObject) resolve, expr);
                    }
                    if (resolve instanceof JSONArray) {
                        return HtmlExtractor.queryJsonArray((JSONArray) resolve, expr);
                    }
                    script = resolve.toString();
                }
                result = HtmlExtractor.queryHtml(script, expr);
            }
        }
        return result;
    }

    /**
     * Turns the request and page state into the address to fetch, or returns null when this page
     * number has no address. The intercept method asks PageSourceFetcher. The location method
     * reads the redirect target of a 301–399 response without following it, and other requests
     * transform the url with the rule.
     */
    public final String resolveRequestUrl(Site site, Request option, String url, Element xRule) {
        String replaceText;
        String str = url;
        if (str == null) {
            return null;
        }
        if (option != null) {
            if ("intercept".equals(option.method)) {
                replaceText = PageSourceFetcher.loadSource(site, option, str);
            } else if ("location".equals(option.method)) {
                ResourceRequest netAddress = new ResourceRequest(str);
                netAddress.setFollowRedirects(false);
                ResourceRequest.Response fetchWithFallback = netAddress.fetchWithFallback();
                // The Location header is resolved against the original url before the request's
                // replace rule runs; any other status keeps the original url.
                replaceText = fetchWithFallback.code > 300 && fetchWithFallback.code < 400 ? option.replaceText(StringUtil.resolve(str, fetchWithFallback.headers.get("Location").get(0))) : str;
            } else {
                replaceText = option.transform(str, this, xRule);
                if (replaceText != null) {
                    // A request with its own url returns the transformed text directly, skipping @
                    // lookups, placeholder expansion and site resolution.
                    if (option.url != null) {
                        return replaceText;
                    }
                    replaceText = resolveString(replaceText);
                }
            }
        } else {
            replaceText = str;
        }
        // Later pages first continue from currentUrl: javascript: URLs as they are, and {page} or
        // {cursor} templates expanded and resolved.
        if (this.page > 1) {
            if (currentUrl != null && currentUrl.startsWith("javascript:")) {
                return currentUrl;
            } else if (currentUrl != null && currentUrl.contains("{page}")) {
                String url2 = expandPlaceholders(currentUrl);
                return site != null ? site.resolveUrl(url2) : url2;
            } else if (currentUrl != null && currentUrl.contains("{cursor}")) {
                String url3 = expandPlaceholders(currentUrl);
                return site != null ? site.resolveUrl(url3) : url3;
            } else if (this.page == 100) {
                // The next chapter: the url it was given.
                return site != null ? site.resolveUrl(replaceText) : replaceText;
            } else {
                // Without a {count}, {page} or {page+1} in the transformed text, the original url
                // or the request param, the page has no address. For example, a detail page asked
                // for page 2 returns null, which ends paging.
                if (!replaceText.contains("{count}") && !replaceText.contains("{page}") && !replaceText.contains("{page+1}") && !str.contains("{count}") && !str.contains("{page}") && !str.contains("{page+1}") && (option == null || option.param == null || (!option.param.contains("{count}") && !option.param.contains("{page}") && !option.param.contains("{page+1}")))) {
                    return null;
                }
            }
        } else if (this.page < 0) {
            // Page -100 takes the transformed address as it is; other negative pages need a paging
            // placeholder just like later pages.
            if (this.page == -100) {
                return site != null ? site.resolveUrl(replaceText) : replaceText;
            }
            if (!replaceText.contains("{count}") && !replaceText.contains("{page}") && !replaceText.contains("{page+1}") && !str.contains("{count}") && !str.contains("{page}") && !str.contains("{page+1}") && (option == null || option.param == null || (!option.param.contains("{count}") && !option.param.contains("{page}") && !option.param.contains("{page+1}")))) {
                return null;
            }
        }
        // Pages 0 and 1 always reach here. With page 2 and "list?p={page}", this yields
        // "list?p=2", resolved against the site.
        String url4 = expandPlaceholders(replaceText);
        return site != null ? site.resolveUrl(url4) : url4;
    }

    /**
     * Fun attr reads url, count, page or the site's base URL; extras reads a string extra. expr
     * and cache evaluate param against cache, and data evaluates it against data. Each value is
     * passed through HtmlExtractor.applyRule with the selector. An unknown fun, missing source
     * object or null value returns null.
     */
    public String resolveAttr(Element currentRule, Selector selector) {
        String value = null;
        if ("attr".equals(selector.fun)) {
            if ("url".equals(selector.param)) {
                value = url;
            } else if ("count".equals(selector.param)) {
                value = String.valueOf(count);
            } else if ("page".equals(selector.param)) {
                value = String.valueOf(page);
            } else if ("site".equals(selector.param) && site != null) {
                value = String.valueOf(site.baseUrl);
            }
            if (value == null) {
                return null;
            }
        } else if ("expr".equals(selector.fun)) {
            if (cache == null) {
                return null;
            }
            Object result = evalItem(cache, selector.param);
            if (result == null) {
                return null;
            }
            return HtmlExtractor.applyRule(result.toString(), selector);
        } else if ("extras".equals(selector.fun)) {
            if (extras == null) {
                return null;
            }
            value = extras.optString(selector.param, (String) null);
            if (value == null) {
                return null;
            }
        } else if ("cache".equals(selector.fun)) {
            if (cache == null) {
                return null;
            }
            Object result2 = evalItem(cache, selector.param);
            if (result2 == null) {
                return null;
            }
            return HtmlExtractor.applyRule(result2.toString(), selector);
        } else if ("data".equals(selector.fun)) {
            if (data == null) {
                return null;
            }
            Object result3 = evalItem(data, selector.param);
            if (result3 == null) {
                return null;
            }
            return HtmlExtractor.applyRule(result3.toString(), selector);
        } else {
            return null;
        }
        return HtmlExtractor.applyRule(value, selector);
    }

    /**
     * Scans like expandBraces but only fills the fixed tokens of expandPlaceholder. With page 2,
     * "a?p={page}&n={page+1}" becomes "a?p=2&n=3", and unknown braces stay.
     */
    public String expandPlaceholders(String str) {
        if (str == null || str.length() == 0) {
            return str;
        }
        Matcher matcher = Pattern.compile("\\{\\S+?\\}", 32).matcher(str);
        if (!matcher.find()) {
            return str;
        }
        String group = matcher.group();
        String expandPlaceholder = expandPlaceholder(group, this);
        String str3 = str;
        if (expandPlaceholder != null) {
            str3 = str.replace(group, expandPlaceholder);
        }
        while (true) {
            str = str3;
            if (!matcher.find()) {
                return str;
            }
            group = matcher.group();
            expandPlaceholder = expandPlaceholder(group, this);
            if (expandPlaceholder != null) {
                str3 = str.replace(group, expandPlaceholder);
            }
        }
    }

    /**
     * Returns defaultValue when extras is null or lacks the key.
     */
    public String getExtra(String str, String defaultValue) {
        if (this.extras != null) {
            return this.extras.optString(str, defaultValue);
        }
        return defaultValue;
    }

    public void finishHost() {
        // A Scene host is popped from its NavigationScene (nothing happens outside one), a
        // DialogController is dismissed, and any other host is ignored.
        if (this.host instanceof Scene) {
            NavigationScene scene = ((Scene) this.host).getNavigationScene();
            if (scene != null) {
                scene.pop();
                return;
            }
            return;
        }
        if (this.host instanceof DialogController) {
            ((DialogController) this.host).dismiss();
        }
    }

    public void showItemMenu(View view) {
        // Only CardItem views carrying data get a menu. A cell without items receives the top
        // bar's default menu, which is written back into the cell.
        if (view instanceof CardItem) {
            final Panel cell = ((CardItem) view).getData();
            if (cell == null) {
                return;
            }
            if (cell.items == null || cell.items.size() == 0) {
                cell.items = TopBarView.createDefaultMenu().items;
            }
            int size = cell.items.size();
            final CharSequence[] menuItems = new CharSequence[size];
            for (int i = 0; i < size; i++) {
                // Titles go through resolveString so "@" keys show localized text.
                menuItems[i] = resolveString(cell.items.get(i).getTitle());
            }
            final Context context = view.getContext();
            ActionSheet actionSheet = new ActionSheet(context);
            actionSheet.setMode(1);
            actionSheet.setItems(menuItems);
            final View view2 = view;
            actionSheet.setListener(new ActionMenu.ActionMenuListener() {
                @Override
                public boolean onItemClick(int i, ActionSheetItem item) {
                    // The click opens the chosen entry's url through CellHelper, with the card as
                    // the source cell.
                    FeedItem item2 = (Panel) cell.items.get(i);
                    CellHelper.openSchemeWithCell(context, item2.url, (JSONObject) null, (CardItem) view2);
                    return true;
                }
            });
            actionSheet.show(view);
        }
    }

    // 添加书签：弹出书签对话框，确认后保存书签，并按需创建快捷方式
    public final void addBookmark(Panel item) {
        if (item != null && this.context != null) {
            FormViews.showBookmarkDialog(this.context, item, null, null, new ResultCallback() {
                @Override
                public void onResult(int i, String whatToDo, Object data) {
                    // 10001 with a Panel means the dialog was confirmed, and whatToDo "true" asks
                    // for a home-screen shortcut as well.
                    if (i == 10001 && (data instanceof Panel)) {
                        try {
                            FeedItem newer = (Panel) data;
                            long j = BookmarkUtils.addBookmark(newer);
                            if ("true".equals(whatToDo)) {
                                JSONObject jSONObject = new JSONObject();
                                jSONObject.put("arg0", (newer.url == null || !newer.url.startsWith("http")) ? newer.url : "appara://webapp?url=" + Uri.encode(newer.url));
                                jSONObject.put("arg1", newer.title);
                                jSONObject.put("arg2", newer.cover);
                                SystemApi.BrowserActions.addShortcut(PageController.this, jSONObject, false);
                            }
                            // The toast appears only when addBookmark returns a non-negative id;
                            // failures inside are swallowed.
                            if (j >= 0) {
                                ToastUtil.show(AppContext.getContext(), PageController.localize("@bookmark_added"));
                            }
                        } catch (Throwable th) {
                        }
                    }
                }
            });
        }
    }

    /**
     * Translation wins over crypto, and a rule request with crypto picks the decrypting loader;
     * everything else loads the plain URL.
     */
    public void loadImage(String url, Drawable placeholder, AspectRatioImageView view) {
        if (this.targetLang != null) {
            loadTranslatedImage(url, placeholder, view);
        } else if (this.rule == null || this.rule.request == null || !this.rule.request.hasCrypto()) {
            loadUrlImage(url, placeholder, view);
        } else {
            loadEncryptedImage(url, placeholder, view);
        }
    }

    // 处理来自 JS bridge 的操作
    // 支持：addBookmark, deleteBookmark, share, visitLink, copyLink, showPopup, back 等
    // @param action   - 操作类型标识
    // @param resolver - 参数（JSON 对象，含 arg0, arg1 等）
    // @param listener - 回调监听器
    public void handleAction(String action, JSONObject resolver, LoadListener listener) {
        // A menu opened over a web page acts on that page, whose url and title it has as extras.
        Panel webPage = null;
        if (getExtra("weburl", null) != null) {
            webPage = new Panel();
            webPage.url = getExtra("weburl", null);
            webPage.title = getExtra("title", null);
        }
        if ("addBookmark".equals(action)) {
            // An explicit arg0 item wins, then the web page the menu was opened over, then the
            // loaded data.
            Panel item = Panel.parseWithResolver(resolver.optJSONObject("arg0"), (Site) null);
            if (item == null) {
                item = webPage != null ? webPage : this.data;
            }
            // A page without data is bookmarked by its url, as "Copy url" copies it.
            if (item == null && this.url != null) {
                item = new Panel();
                item.url = this.url;
            }
            addBookmark(item);
        } else if ("deleteBookmark".equals(action)) {
            Panel item2 = Panel.parseWithResolver(resolver.optJSONObject("arg0"), (Site) null);
            if (item2 == null) {
                // For a web page the stored bookmark is looked up by its URL and wrapped in a
                // Panel before removal.
                item2 = webPage != null ? new Panel(BookmarkUtils.getBookmarkByUrl(webPage.url)) : this.data;
            }
            removeBookmark(item2);
        } else if ("share".equals(action)) {
            if (webPage != null) {
                // A temporary controller with the web page as data lets share() use the page's url
                // and title, while the context, view and extras stay this page's.
                PageController page = new PageController(webPage.url, this.extras);
                page.data = webPage;
                page.context = this.context;
                page.view = this.view;
                page.share();
            } else {
                share();
            }
        } else if ("shareRss".equals(action)) {
            shareRss(resolver, listener);
        } else if ("shareText".equals(action)) {
            shareText(this.context, resolver.optString("arg0", (String) null), null, null);
        } else if ("systemShare".equals(action)) {
            shareSystem(resolver);
        } else if ("copyLink".equals(action)) {
            copyLink(resolver);
        } else if ("visitLink".equals(action)) {
            visitLink(resolver);
        } else if ("showContextMenu".equals(action)) {
            showContextMenu(resolver);
        } else if ("showRssPopupMenu".equals(action)) {
            showRssPopupMenu(resolver, listener);
        } else if ("showPopup".equals(action)) {
            if (this.view != null) {
                TopBarView navigationBar = (TopBarView) this.view.findViewById(ResourceIds.appara_action_bar);
                if (navigationBar != null) {
                    // Only arg0 "default" shows the menu with default entries; a null resolver
                    // shows it without them.
                    if ("default".equals(resolver != null ? resolver.optString("arg0", (String) null) : null)) {
                        navigationBar.showMenu();
                    } else {
                        navigationBar.showMenuNoDefault();
                    }
                }
            }
        } else if ("showPopupMenu".equals(action)) {
            if (this.view == null) {
                return;
            }
            String resolveString = resolver.optString("arg0", (String) null);
            if (resolveString != null) {
                // Card views are found by the absolute hash of arg0, e.g. "a" has hash 97, so view
                // id 97. Math.abs leaves Integer.MIN_VALUE negative.
                showItemMenu(this.view.findViewById(Math.abs(resolveString.hashCode())));
            }
        } else if ("showRssPopupMenu".equals(action)) {
            if (this.view == null) {
                return;
            }
            String resolveString2 = resolver.optString("arg0", (String) null);
            if (resolveString2 != null) {
                showItemMenu(this.view.findViewById(Math.abs(resolveString2.hashCode())));
            }
        } else if ("back".equals(action)) {
            // Closes the page by popping or dismissing its host.
            finishHost();
        }
    }

    public final void copyLink(JSONObject jSONObject) {
        // Without arg0 it copies the "weburl" extra, or the page url when absent; nothing happens
        // when there is no url.
        if (jSONObject == null || !jSONObject.has("arg0")) {
            if (this.url == null) {
                return;
            }
            JSONObject jSONObject2 = new JSONObject();
            JsonBuilder.putInto(jSONObject2, "arg0", getExtra("weburl", this.url));
            jSONObject = jSONObject2;
        }
        SystemApi.Clipboard.setClipboard(this, jSONObject);
    }

    /**
     * Shares arg0's "title\nurl" (or bare url) through the bottom share dialog on the channel
     * host, passing the card when the view is one. Without a parsable arg0 nothing opens.
     */
    public final void shareRss(JSONObject jSONObject, final LoadListener loadListener) {
        String str;
        CardItem gridCoverItemView = null;
        FeedItem parseWithResolver = Panel.parseWithResolver(jSONObject.optJSONObject("arg0"), (Site) null);
        if (parseWithResolver != null) {
            org.json.JSONObject jSONObject2 = new org.json.JSONObject();
            try {
                if (parseWithResolver.title != null) {
                    jSONObject2.put("android.intent.extra.TEXT", parseWithResolver.title + "\n" + parseWithResolver.url);
                    str = parseWithResolver.title + "\n" + parseWithResolver.url;
                } else {
                    jSONObject2.put("android.intent.extra.TEXT", parseWithResolver.url);
                    str = parseWithResolver.url;
                }
                jSONObject2.put("share.TEXT", str);
                String format = String.format("appara://dialog?position=bottom&url=https://%s/share", new Object[]{AppContext.getChannel()});
                if (this.view instanceof CardItem) {
                    gridCoverItemView = (CardItem) this.view;
                }
                CellHelper.openSchemeWithCell(this.context, format, jSONObject2, gridCoverItemView);
            } catch (Exception e) {
            }
        }
    }

    // 获取页面 ID，优先使用 pageId，否则返回站点 siteId
    public String getPageId() {
        if (this.pageId != null) {
            return this.pageId;
        }
        if (this.site != null) {
            return this.site.o_id;
        }
        return null;
    }

    // 展开文本中的所有 {xxx} 占位符
    // 使用正则 \{\S+?\} 匹配，对每个占位符调用 expandBrace，
    // 取得值时替换原字符串中的占位符
    //
    // @param text - 原始文本字符串
    // @return 替换后的文本
    public String expandText(String text) {
        if (text == null || text.length() == 0) {
            return text;
        }
        // Same scan as expandBraces, but each brace goes through expandBrace, so {this.page} and
        // rule references resolve while a bare {page} does not.
        Matcher matcher = Pattern.compile("\\{\\S+?\\}", 32).matcher(text);
        if (!matcher.find()) {
            return text;
        }
        String group = matcher.group();
        String expandBrace = expandBrace(group);
        String replace = expandBrace != null ? text.replace(group, expandBrace) : text;
        while (matcher.find()) {
            String group2 = matcher.group();
            String expandBrace2 = expandBrace(group2);
            if (expandBrace2 != null) {
                replace = replace.replace(group2, expandBrace2);
            }
        }
        return replace;
    }

    public final void removeBookmark(Panel item) {
        if (item != null) {
            // The toast shows only when deleteBookmark returns a non-negative result.
            if (BookmarkUtils.deleteBookmark(item) >= 0L) {
                ToastUtil.show(AppContext.getContext(), localize("@bookmark_deleted"));
            }
            long type = item.type;
            int order = type < 4L ? -1 : type == 4L ? 0 : 1;
        }
    }

    public final void loadEncryptedImage(String url, Drawable placeholder, final AspectRatioImageView view) {
        // Key and iv come from the request's "crypto" extra. Without it nothing is loaded, not
        // even the placeholder.
        JSONObject cryptoJson = this.rule.request.getExtraObject("crypto");
        if (cryptoJson == null) {
            return;
        }
        ImageSource imageSource = new ImageSource();
        imageSource.url = url;
        cryptoJson.optString("algorithm", "aes");
        imageSource.key = cryptoJson.optString("key", (String) null);
        // iv 缺省时使用 key
        imageSource.iv = cryptoJson.optString("iv", imageSource.key);
        DrawableTypeRequest<ImageSource> b = Glide.with(this.context).load(imageSource);
        if (placeholder != null) {
            view.setImageDrawable(placeholder);
        }
        // SOURCE caching keeps the fetched data on disk, and the original-size target keeps the
        // full resolution.
        b.diskCacheStrategy(DiskCacheStrategy.SOURCE);
        b.into(new SimpleTarget<GlideDrawable>(Integer.MIN_VALUE, Integer.MIN_VALUE) {
            @Override
            public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> transition) {
                int intrinsicWidth = drawable.getIntrinsicWidth();
                int intrinsicHeight = drawable.getIntrinsicHeight();
                // The view's ratio follows the image, so 800x600 gives 1.333; zero sizes keep the
                // old ratio.
                if (intrinsicWidth > 0 && intrinsicHeight > 0) {
                    view.setRatio(((float) intrinsicWidth) / ((float) intrinsicHeight));
                    view.requestLayout();
                }
                view.setImageDrawable(drawable);
            }
        });
    }

    /**
     * Setting a target language makes later loadImage calls fetch translated images.
     */
    public void setLanguages(String sourceLanguage, String targetLanguage) {
        this.sourceLang = sourceLanguage;
        this.targetLang = targetLanguage;
    }

    // 显示上下文菜单：用 arg0 的标题和 arg1 的链接构建弹出菜单
    public final void showContextMenu(JSONObject jSONObject) {
        if (!(this.view instanceof CardItem)) {
            return;
        }
        // viewIndex picks the item view from a PageListView, or a child of any other ViewGroup; -1
        // keeps the view itself.
        int optInt = jSONObject.optInt("viewIndex", -1);
        View itemView = this.view;
        if (optInt >= 0) {
            if (itemView instanceof PageListView) {
                itemView = ((PageListView) itemView).getItemView(optInt);
            } else if (itemView instanceof ViewGroup) {
                itemView = ((ViewGroup) itemView).getChildAt(optInt);
            }
        }
        if (itemView != null) {
            JSONArray optJSONArray = jSONObject.optJSONArray("arg0");
            JSONArray optJSONArray2 = jSONObject.optJSONArray("arg1");
            // arg0 holds titles and arg1 the matching URLs. Missing arrays or differing lengths
            // show no menu.
            if (optJSONArray != null && optJSONArray2 != null && optJSONArray.length() == optJSONArray2.length()) {
                ActionSheet actionSheet = new ActionSheet(this.view.getContext());
                actionSheet.setMode(1);
                for (int i = 0; i < optJSONArray.length(); i++) {
                    actionSheet.addItem(resolveString(optJSONArray.optString(i)), optJSONArray2.optString(i));
                }
                actionSheet.build();
                actionSheet.setListener(new ActionMenu.ActionMenuListener() {
                    @Override
                    public boolean onItemClick(int i, ActionSheetItem actionSheetItem) {
                        CellHelper.openSchemeWithCell(PageController.this.context, actionSheetItem.getUrl(), (JSONObject) null, (CardItem) PageController.this.view);
                        return true;
                    }
                });
                // In a list the menu appears at the last touch point, except over grid cover
                // items, which anchor it to the item view.
                if ((this.view instanceof PageListView) && !(itemView instanceof GridCoverItemView)) {
                    actionSheet.show(itemView, new Point(((PageListView) this.view).getTouchX(), ((PageListView) this.view).getTouchY()));
                } else {
                    actionSheet.show(itemView);
                }
            }
        }
    }

    /**
     * Works like showContextMenu, with two differences. An optional viewId narrows the anchor, and
     * a "cache" item with sub-items supplies the entries instead of arg0 and arg1. Each click also
     * reports true to loadListener.
     */
    public final void showRssPopupMenu(JSONObject jSONObject, final LoadListener loadListener) {
        if (!(this.view instanceof CardItem)) {
            return;
        }
        int optInt = jSONObject.optInt("viewIndex", -1);
        View itemView = this.view;
        if (optInt >= 0) {
            if (itemView instanceof PageListView) {
                itemView = ((PageListView) itemView).getItemView(optInt);
            } else if (itemView instanceof ViewGroup) {
                itemView = ((ViewGroup) itemView).getChildAt(optInt);
            }
        }
        if (itemView == null) {
            return;
        }
        int optInt2 = jSONObject.optInt("viewId", -1);
        if (optInt2 > 0) {
            itemView = itemView.findViewById(optInt2);
        }
        if (itemView == null) {
            return;
        }
        FeedItem parseWithResolver = Panel.parseWithResolver(jSONObject.optJSONObject("cache"), (Site) null);
        if (parseWithResolver == null || parseWithResolver.items == null || parseWithResolver.items.size() <= 0) {
            JSONArray optJSONArray = jSONObject.optJSONArray("arg0");
            JSONArray optJSONArray2 = jSONObject.optJSONArray("arg1");
            if (optJSONArray != null && optJSONArray2 != null && optJSONArray.length() == optJSONArray2.length()) {
                ActionSheet actionSheet = new ActionSheet(this.view.getContext());
                actionSheet.setMode(1);
                for (int i = 0; i < optJSONArray.length(); i++) {
                    actionSheet.addItem(resolveString(optJSONArray.optString(i)), optJSONArray2.optString(i));
                }
                actionSheet.build();
                actionSheet.setListener(new ActionMenu.ActionMenuListener() {
                    @Override
                    public boolean onItemClick(int i, ActionSheetItem actionSheetItem) {
                        CellHelper.openSchemeWithCell(PageController.this.context, actionSheetItem.getUrl(), (JSONObject) null, (CardItem) PageController.this.view);
                        if (loadListener != null) {
                            loadListener.onResult(Boolean.valueOf(true));
                        }
                        return true;
                    }
                });
                // Unlike showContextMenu, every PageListView anchors at the touch point, grid
                // items included.
                if (this.view instanceof PageListView) {
                    actionSheet.show(itemView, new Point(((PageListView) this.view).getTouchX(), ((PageListView) this.view).getTouchY()));
                } else {
                    actionSheet.show(itemView);
                }
            }
        } else {
            ActionSheet actionSheet2 = new ActionSheet(this.view.getContext());
            actionSheet2.setMode(1);
            for (int i2 = 0; i2 < parseWithResolver.items.size(); i2++) {
                actionSheet2.addItem(resolveString(parseWithResolver.items.get(i2).title), parseWithResolver.items.get(i2).url);
            }
            actionSheet2.build();
            actionSheet2.setListener(new ActionMenu.ActionMenuListener() {
                @Override
                public boolean onItemClick(int i, ActionSheetItem actionSheetItem) {
                    CellHelper.openSchemeWithCell(PageController.this.context, actionSheetItem.getUrl(), (JSONObject) null, (CardItem) PageController.this.view);
                    if (loadListener != null) {
                        loadListener.onResult(Boolean.valueOf(true));
                    }
                    return true;
                }
            });
            if (this.view instanceof PageListView) {
                actionSheet2.show(itemView, new Point(((PageListView) this.view).getTouchX(), ((PageListView) this.view).getTouchY()));
            } else {
                actionSheet2.show(itemView);
            }
        }
    }

    // 用站点解析 URL 后展开其中的 {xxx} 占位符
    public String resolveAndExpand(String text) {
        // Relative text is resolved against the site first, then its braces are expanded with
        // expandText.
        return expandText(this.site != null ? this.site.resolveUrl(text) : text);
    }

    /**
     * Loads through Glide with a TranslatedSource carrying the two languages, then sizes the view
     * like the plain loader.
     */
    public final void loadTranslatedImage(String url, Drawable placeholder, final AspectRatioImageView view) {
        TranslatedSource translatedSource = new TranslatedSource();
        translatedSource.url = url;
        translatedSource.fromLanguage = this.sourceLang;
        translatedSource.toLanguage = this.targetLang;
        DrawableTypeRequest<TranslatedSource> request = Glide.with(this.context).load(translatedSource);
        if (placeholder != null) {
            view.setImageDrawable(placeholder);
        }
        request.diskCacheStrategy(DiskCacheStrategy.SOURCE);
        request.into(new SimpleTarget<GlideDrawable>(Integer.MIN_VALUE, Integer.MIN_VALUE) {
            @Override
            public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> transition) {
                int intrinsicWidth = drawable.getIntrinsicWidth();
                int intrinsicHeight = drawable.getIntrinsicHeight();
                if (intrinsicWidth > 0 && intrinsicHeight > 0) {
                    view.setRatio(((float) intrinsicWidth) / ((float) intrinsicHeight));
                    view.requestLayout();
                }
                view.setImageDrawable(drawable);
            }
        });
    }

    // 打开翻译设置对话框，优先使用已设置的语言
    public void showTranslateDialog(String source, String target) {
        String format = String.format("appara://dialog?url=https://%s/translate/home", "translate.example");
        JSONObject jSONObject = new JSONObject();
        // Languages are sent only as a pair: the stored pair wins, then the arguments, otherwise
        // the dialog gets empty JSON.
        if (this.sourceLang != null && this.targetLang != null) {
            JsonBuilder.putInto(jSONObject, "source", this.sourceLang);
            JsonBuilder.putInto(jSONObject, "target", this.targetLang);
        } else if (source != null && target != null) {
            JsonBuilder.putInto(jSONObject, "source", source);
            JsonBuilder.putInto(jSONObject, "target", target);
        }
        CellHelper.openSchemeWithCell(this.context, format, jSONObject, (CardItem) this.view);
    }

    public boolean isDestroyed() {
        return this.destroyed;
    }

    public final boolean shareSystem(JSONObject jSONObject) {
        if (jSONObject != null) {
            FeedItem jsonDoc;
            // "share.DATA" is the serialized item that share() writes, and it wins over reading
            // the JSON itself. The text is the url, or the title when there is no url.
            String optString = jSONObject.optString("share.DATA", null);
            if (optString != null) {
                jsonDoc = FeedItem.fromString(optString);
            } else {
                jsonDoc = FeedItem.fromJson(jSONObject);
            }
            if (jsonDoc != null) {
                shareText(this.context, jsonDoc.url == null ? jsonDoc.title : jsonDoc.url, jsonDoc.desc, jsonDoc.title);
                return true;
            }
        } else if (this.url != null && this.context != null) {
            if (this.data != null) {
                shareText(this.context, this.data.url, this.data.desc, this.data.title);
            } else {
                shareText(this.context, this.url, null, null);
            }
            return true;
        }
        return false;
    }

    // 展开单个 {xxx} 占位符
    // 处理流程：
    //   1. {system...} → 调用系统方法
    //   2. {expr:表达式} → 计算表达式
    //   3. {this.xxx} → 访问当前页面的属性
    //   4. 其余按规则引用解析
    //
    // @param text - 大括号表达式（含外层大括号）
    // @return 展开后的字符串值，无法展开时返回 null
    public String expandBrace(String text) {
        if (text == null || text.length() == 0) {
            return null;
        }
        if (text.startsWith("{system")) {
            // The text between the braces goes to the system evaluator as a string.
            return ExpressionEvaluator.evaluateToString(this, text.substring(1, text.length() - 1));
        }
        if (text.startsWith("{expr:")) {
            return "" + evalItem((Panel) null, text.substring(6, text.length() - 1));
        }
        // Results are concatenated to "", so a null evaluation becomes the text "null" instead of
        // leaving the brace; with page 3, "{this.page}" gives "3".
        if (text.startsWith("{this.")) {
            return "" + evalExpr((Object) this, text.substring(1, text.length() - 1));
        }
        // Other braces are rule references such as {x.attr.page}, read through resolveAttr; a bare
        // {page} has no fun and stays unresolved.
        Selector ref = parseRuleRef(text);
        if (ref == null) {
            return null;
        }
        return resolveAttr((Element) null, ref);
    }

    // 释放资源：销毁 WebView、清空 context/host 引用，标记为已销毁
    // context/host 可能是 Activity 引用，必须置空以避免内存泄漏
    public void release() {
        this.context = null;
        this.host = null;
        if (this.webView != null) {
            // The shared view is built on the application context, so this check spares it and
            // destroys only views made on other contexts. It runs at once, unlike destroyWebView.
            if (this.webView.getContext() != AppContext.getContext()) {
                this.webView.destroyView();
            }
            this.webView = null;
        }
        this.view = null;
        this.destroyed = true;
    }

    public final void loadUrlImage(String url, Drawable placeholder, final AspectRatioImageView view) {
        // Plain Glide load of the URL, shown with the same placeholder and ratio handling as the
        // other image loaders.
        DrawableTypeRequest<String> a = Glide.with(this.context).load(url);
        if (placeholder != null) {
            view.setImageDrawable(placeholder);
        }
        a.diskCacheStrategy(DiskCacheStrategy.SOURCE);
        a.into(new SimpleTarget<GlideDrawable>(Integer.MIN_VALUE, Integer.MIN_VALUE) {
            @Override
            public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> transition) {
                int intrinsicWidth = drawable.getIntrinsicWidth();
                int intrinsicHeight = drawable.getIntrinsicHeight();
                if (intrinsicWidth > 0 && intrinsicHeight > 0) {
                    view.setRatio(((float) intrinsicWidth) / ((float) intrinsicHeight));
                    view.requestLayout();
                }
                view.setImageDrawable(drawable);
            }
        });
    }

    // 打开链接：有 arg0 时打开 arg0，否则打开当前页面 URL
    public final void visitLink(JSONObject jSONObject) {
        // Nothing opens without a context.
        if (this.context != null) {
            if (jSONObject == null || !jSONObject.has("arg0")) {
                CellHelper.openPageBrowser(this.context, this.url);
            } else {
                CellHelper.openPageBrowser(this.context, jSONObject.optString("arg0", (String) null));
            }
        }
    }

    // 解析字符串，处理 @ 前缀的国际化引用
    // 以 "@" 开头的字符串先在当前站点的 stringTable 中查找，
    // 未找到时回退到系统站点的 stringTable，仍找不到则返回原文本
    //
    // @param text - 待解析的字符串
    // @return 本地化字符串，或原始字符串
    public String resolveString(String text) {
        // Text without "@", or a page without a site, comes back unchanged; with a site, a key
        // missing from both tables also returns the text.
        if (text == null || text.length() == 0 || this.site == null || !text.startsWith("@")) {
            return text;
        }
        String value = this.site.stringTable != null ? this.site.stringTable.getString(text, null) : null;
        if (value == null) {
            return SiteManager.getSystemSite().stringTable.getString(text, text);
        }
        return value;
    }

    // 清空引用，并在主线程销毁非共享的 WebView
    public void destroyWebView() {
        this.context = null;
        this.host = null;
        if (this.webView != null) {
            // The destruction is posted to the main thread and reads webView when it runs, while
            // context, host and view are cleared at once.
            AppContext.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (PageController.this.webView != sharedWebView) {
                            PageController.this.webView.destroyView();
                        }
                        PageController.this.webView = null;
                    } catch (Exception e) {
                    }
                }
            });
        }
        this.view = null;
        this.destroyed = true;
    }

    public String applyRule(String text) {
        // Without a rule request there is nothing to apply, so null comes back.
        if (this.rule == null || this.rule.request == null) {
            return null;
        }
        return this.rule.request.replaceText(text);
    }

    /**
     * Only data and url are cleared; site, rule, page, count and extras stay for the next load.
     */
    public void reset() {
        this.data = null;
        this.url = null;
    }

    public final boolean share() {
        if (this.url == null || this.context == null) {
            return false;
        }
        org.json.JSONObject jSONObject = new org.json.JSONObject();
        try {
            String str;
            // The shared text is "title\nurl" when data has a title, otherwise the bare url.
            if (this.data != null && this.data.title != null) {
                jSONObject.put("android.intent.extra.TEXT", this.data.title + "\n" + this.url);
                str = this.data.title + "\n" + this.url;
            } else {
                jSONObject.put("android.intent.extra.TEXT", this.url);
                str = this.url;
            }
            jSONObject.put("share.TEXT", str);
            CardItem view = null;
            // share.DATA is a copy of the data; its cover is kept only when the site has its own
            // URL.
            if (this.data != null) {
                Panel jsonDoc = new Panel();
                jsonDoc.url = this.data.getUrl();
                if (this.site != null && this.site.hasUrl()) {
                    jsonDoc.cover = this.data.getCover();
                }
                jsonDoc.desc = this.data.getDesc();
                jsonDoc.content = this.data.getContent();
                jsonDoc.title = this.data.getTitle();
                jsonDoc.from = this.data.from;
                jSONObject.put("share.DATA", jsonDoc.toString());
                if (this.site != null) {
                    Panel siteDoc;
                    if (this.site.hasUrl()) {
                        siteDoc = new Panel();
                        siteDoc.url = this.site.getUrl();
                        siteDoc.cover = this.site.getCover();
                        siteDoc.title = this.site.getTitle();
                    } else {
                        siteDoc = new Panel();
                        String host = ResourceRequest.extractHost(this.url);
                        siteDoc.url = String.format("%s://%s", new Object[]{ResourceRequest.extractScheme(this.url), host});
                        siteDoc.title = this.site.title != null ? this.site.title : host;
                        siteDoc.cover = this.data.cover;
                    }
                    jSONObject.put("share.SITE", siteDoc.toString());
                }
                if (this.extras != null) {
                    String optString = this.extras.optString("pageID", (String) null);
                    if (optString != null) {
                        jSONObject.put("share.PAGEID", optString);
                    }
                }
            }
            String format = String.format("appara://dialog?position=bottom&url=https://%s/share", new Object[]{AppContext.getChannel()});
            if (this.view instanceof CardItem) {
                view = (CardItem) this.view;
            }
            CellHelper.openSchemeWithCell(this.context, format, jSONObject, view);
        } catch (Exception e) {
        }
        // Returns true once url and context exist, even if building the JSON or opening the dialog
        // threw.
        return true;
    }

    public JSONObject toJson() {
        // Serializes url, page, count, the site id, the rule object and extras; put failures are
        // ignored, so a partial object can come back.
        org.json.JSONObject jSONObject = new org.json.JSONObject();
        try {
            jSONObject.put("url", this.url);
            jSONObject.put("page", this.page);
            jSONObject.put("count", this.count);
            if (this.site != null) {
                jSONObject.put("site", this.site.o_id);
            }
            jSONObject.put("rule", this.rule);
            if (this.extras != null) {
                jSONObject.put("extras", this.extras);
            }
        } catch (Exception e) {
        }
        return jSONObject;
    }

    public void notifyHost() {
        // Only a ContentScene host with both data and a site opens the article, with the flag
        // false.
        if (this.data != null && (this.host instanceof ContentScene) && this.site != null) {
            ((ContentScene) this.host).openArticle(this.site, this.data, false);
        }
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
