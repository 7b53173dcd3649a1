/*
 * Process-wide coordinator for user scripts and plugin toggles in web pages. onPageLoad sends
 * .user.js URLs to the install flow; otherwise, when enabled, it runs the home site's plugin
 * toggle scripts, scans stored scripts whose rules match the URL and calls the page's onReady
 * method. Storage, network and script work runs on one single-thread executor, so tasks run in
 * submission order, and menu updates are posted back to the main handler. interceptRequest replays
 * a page request with a method, body and headers the page supplied, and matchesRule with
 * matchesPattern decides which scripts apply to a URL.
 */
package app.userscript;

import android.content.Context;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import app.browser.bookmark.RuleStore;
import app.browser.bookmark.ScriptStore;
import app.cell.helper.PageWeb;
import app.config.SiteManager;
import app.core.AppContext;
import app.expression.PageController;
import app.feed.FeedItem;
import app.feed.Site;
import app.json.JsonBuilder;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserScriptManager {
    /**
     * Gates onPageLoad's injection and injectReadyHook; .user.js installs still run when this is
     * false.
     */
    public boolean enabled = true;
    /**
     * When set, scanMatchingScripts appends this item to the stored list so it is matched like a
     * stored script.
     */
    public FeedItem cachedItem;
    /**
     * One worker thread: installs, scans, downloads and script runs wait behind each other in
     * order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * INSTANCE is created when this holder class is first loaded, which the JVM does once and
     * thread-safely.
     */
    public static class SingletonHolder {
        public static final UserScriptManager INSTANCE = new UserScriptManager();

        public static UserScriptManager getInstance() {
            return INSTANCE;
        }
    }

    public static UserScriptManager getInstance() {
        return SingletonHolder.getInstance();
    }

    public final void queryAndInstall(final PageWeb pageWeb, final String url) {
        executor.execute(new InstallTask(this, pageWeb, url));
    }

    /**
     * Looks up the toggle's action object by key in the home site's plugin JSON and runs its
     * enable or disable script; a missing site, JSON or key does nothing.
     */
    public void applyToggle(PageWeb pageWeb, String key, boolean res) {
        Site home = SiteManager.getHomeSite();
        if (home == null) {
            return;
        }
        JSONObject pluginJson = home.getPluginJson();
        if (pluginJson == null) {
            return;
        }
        JSONObject action = pluginJson.optJSONObject(key);
        runToggleAction(pageWeb, key, res, action);
    }

    public final void runToggleAction(PageWeb pageWeb, String key, boolean res, JSONObject action) {
        String script;
        String actionKey;
        if (action == null) {
            return;
        }
        if (res) {
            actionKey = "enable";
        } else {
            actionKey = "disable";
        }
        // optString gives an empty string for a missing key, so a toggle with no script for this
        // state is skipped.
        script = action.optString(actionKey);
        if (script == null || script.length() == 0) {
            return;
        }
        // Values starting with http, which includes https, are treated as script URLs and
        // downloaded on the executor; anything else is evaluated inline as script text.
        if (script.startsWith("http")) {
            executor.execute(new DownloadTask(this, script, pageWeb, key));
            return;
        }
        pageWeb.evaluateScript(script, new ValueCallback() {
            @Override
            public void onReceiveValue(Object value) {
            }
        });
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Any throwable from execute, such as a rejected task, is swallowed so the caller carries on.
     */
    public void activateItem(PageWeb pageWeb, FeedItem item) {
        try {
            executor.execute(new ActivateTask(this, item, pageWeb));
        } catch (Throwable ignored) {
        }
    }

    /**
     * Only the first plugin in the page's list is run; a null page, null URL or empty list does
     * nothing.
     */
    public void injectPlugins(PageWeb pageWeb, String url) {
        ArrayList<FeedItem> items;
        if (pageWeb == null || url == null) {
            return;
        }
        items = pageWeb.getInjectPlugin();
        if (items == null || items.size() == 0) {
            return;
        }
        runScript(pageWeb, items.get(0));
    }

    /**
     * Each key in the plugin JSON is a toggle; its stored boolean from the page config, default
     * false, picks enable or disable, so switched-off plugins run their disable script on every
     * page load.
     */
    public final void injectConfigScripts(PageWeb pageWeb, String url) {
        Site home = SiteManager.getHomeSite();
        if (home == null) {
            return;
        }
        JSONObject pluginJson = home.getPluginJson();
        if (pluginJson == null) {
            return;
        }
        Iterator<String> keys = pluginJson.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            boolean res = PageController.getConfig().getBoolean(key, false);
            JSONObject val = pluginJson.optJSONObject(key);
            runToggleAction(pageWeb, key, res, val);
        }
    }

    /**
     * Same flow as ScanTask but with status 1 instead of 3, the cached item appended, and nothing
     * posted when no script matches.
     */
    public final void scanMatchingScripts(final PageWeb pageWeb, final String url) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList list;
                int index;
                PageWeb page = pageWeb;
                if (page == null) {
                    return;
                }
                if (page.isDestroyed()) {
                    return;
                }
                if (RuleStore.matchesUrl(url, 4)) {
                    return;
                }
                JSONObject params = new JSONObject();
                JsonBuilder.putInto(params, "count", 99);
                JsonBuilder.putInto(params, "status", 1);
                Context context = AppContext.getContext();
                FeedItem feedItem = ScriptStore.loadScriptList(context, params);
                list = new ArrayList();
                // The cached item is appended only when the stored list loaded; with a null list
                // it is not matched.
                if (cachedItem != null && feedItem != null) {
                    feedItem.addItem(cachedItem);
                }
                if (feedItem != null && feedItem.items != null) {
                    index = feedItem.items.size();
                    for (FeedItem item : feedItem.items) {
                        if (UserScriptManager.matchesRule(url, item)) {
                            ScriptStore.wrapScriptContent(item);
                            list.add(item);
                        }
                    }
                }
                if (list.size() == 0) {
                    return;
                }
                // Menu injection returns to the main thread because this loop runs on the
                // executor.
                AppContext.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        pageWeb.injectMenuItems(list);
                    }
                });
            }
        });
    }

    /**
     * On the executor, a destroyed page is skipped; otherwise wrapScriptContent prepares
     * feedItem.content before it is evaluated.
     */
    public void runScript(final PageWeb pageWeb, final FeedItem feedItem) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (pageWeb.isDestroyed()) {
                    return;
                }
                ScriptStore.wrapScriptContent(feedItem);
                pageWeb.evaluateScript(feedItem.content, new ValueCallback() {
                    @Override
                    public void onReceiveValue(Object value) {
                    }
                });
            }
        });
    }

    public void scanScripts(PageWeb pageWeb, String url) {
        executor.execute(new ScanTask(this, pageWeb, url));
    }

    /**
     * url must be non-null, since endsWith is called on it before any check.
     */
    public void onPageLoad(PageWeb pageWeb, String url) {
        if (url.endsWith(".user.js")) {
            queryAndInstall(pageWeb, url);
            return;
        }
        if (enabled) {
            injectConfigScripts(pageWeb, url);
            scanMatchingScripts(pageWeb, url);
            pageWeb.callPageMethod("onReady", null);
        }
    }

    /**
     * When enabled, queues the bridge and readystate hook on the executor and then runs the page's
     * first plugin.
     */
    public void injectReadyHook(final PageWeb pageWeb, String url) {
        if (!enabled) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String bridgeName = ScriptStore.loadSystemLib();
                // The system library is prefixed, then the page reports location.href and
                // readyState to appara.onReadyStateChange at once if document.head exists, or on
                // the first readystatechange event otherwise.
                String evalScript = bridgeName + "(function(){var onReadyStateChange=function(e){console.log(\"event:\"+e);appara.onReadyStateChange(location.href,document.readyState);};if(document.head){appara.onReadyStateChange(location.href,document.readyState);}else{document.addEventListener('readystatechange',onReadyStateChange,{once:true});}})();";
                pageWeb.evaluateScript(evalScript, new ValueCallback() {
                    @Override
                    public void onReceiveValue(Object value) {
                    }
                });
            }
        });
        // Its runScript task is queued behind the hook task on the same single-thread executor, so
        // the hook script is sent to the page first.
        injectPlugins(pageWeb, url);
    }

    /**
     * Returns null to let the WebView load the request itself, or a response built from the
     * replayed request.
     */
    public WebResourceResponse interceptRequest(PageWeb pageWeb, WebResourceRequest request) {
        String fakeResponse[];
        HashMap<String, String> responseHeaders = new HashMap();
        String originReqUrl = request.getUrl().toString();
        // For URLs the page wants replayed this gives three strings: index 0 is the HTTP method, 1
        // the request body, 2 a JSON object of headers; null means no replay.
        fakeResponse = pageWeb.removeRequestHeaders(originReqUrl);
        if (fakeResponse == null) {
            return null;
        }
        HttpURLConnection httpURLConnection = null;
        try {
            request.getRequestHeaders();
            String fakeHeaderUrl = fakeResponse[0];
            String fakeHeaderContent = fakeResponse[1];
            String fakeReferrer = fakeResponse[2];
            URL url = new URL(originReqUrl);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod(fakeResponse[0]);
            JSONObject fakeHeaders = new JSONObject(fakeResponse[2]);
            Iterator<String> keys = fakeHeaders.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String val = fakeHeaders.getString(key);
                httpURLConnection.setRequestProperty(key, val);
            }
            // A body is written only when it is non-empty and not the literal text null; writing
            // it also switches the connection to output mode.
            if (fakeResponse[1] != null && fakeResponse[1].length() > 0 && !fakeResponse[1].equals("null")) {
                httpURLConnection.setDoOutput(true);
                OutputStream output = httpURLConnection.getOutputStream();
                try {
                    output.write(fakeResponse[1].getBytes());
                    output.flush();
                } finally {
                    output.close();
                }
            }

            // Only these response headers are copied; Access-Control-Allow-Origin * is then added
            // so page script can read the response across origins.
            for (String responseKey : new String[]{"Transfer-Encoding", "Content-Length", "Content-Range",
                    "Content-Type", "Location", "Range", "Content-Encoding", "Connection"}) {
                String headerField = httpURLConnection.getHeaderField(responseKey);
                if (headerField != null) {
                    responseHeaders.put(responseKey, headerField);
                }
            }
            responseHeaders.put("Access-Control-Allow-Origin", "*");
            // MIME type and encoding are passed as null and the connection's input stream becomes
            // the body, so the connection stays open while the WebView reads it.
            WebResourceResponse webResourceResponse = new WebResourceResponse(null, null, httpURLConnection.getInputStream());
            webResourceResponse.setResponseHeaders(responseHeaders);
            return webResourceResponse;
        } catch (Exception e) {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * Exclude wins: a URL matching any exclude pattern is rejected before includes are checked.
     * With no include and no match patterns a script applies everywhere; otherwise one matching
     * include or match pattern is enough. E.g. include *a* with exclude *admin*: x/admin is
     * rejected, x/a is accepted.
     */
    public static boolean matchesRule(String url, FeedItem feedItem) {
        FeedItem userScriptMeta = new UserScriptMeta(feedItem);
        JSONArray filters = userScriptMeta.getExtraArray("exclude");
        if (filters != null) {
            int l = filters.length();
            for (int i = 0; i < l; i++) {
                String c_url = filters.optString(i);
                if (matchesPattern(c_url, url)) {
                    return false;
                }
            }
        }
        JSONArray includes = userScriptMeta.getExtraArray("include");
        JSONArray matches = userScriptMeta.getExtraArray("match");
        if ((includes == null || includes.length() == 0) && (matches == null || matches.length() == 0)) {
            return true;
        }
        if (includes != null) {
            int l = includes.length();
            for (int i = 0; i < l; i++) {
                String c_url = includes.optString(i);
                if (matchesPattern(c_url, url)) {
                    return true;
                }
            }
        }
        if (matches != null) {
            int l = matches.length();
            for (int i = 0; i < l; i++) {
                String c_url = matches.optString(i);
                if (matchesPattern(c_url, url)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean matchesPattern(String pattern, String str) {
        String[] subPatterns;
        boolean find;
        // A pattern wrapped in slashes is a regex searched anywhere in str; an invalid regex, or a
        // lone slash, falls through to wildcard matching.
        if (pattern.startsWith("/") && pattern.endsWith("/")) {
            try {
                String substring = pattern.substring(1, pattern.length() - 1);
                Pattern compile = Pattern.compile(substring);
                find = compile.matcher(str).find();
                return find;
            } catch (Exception e) {
                // not a valid regex: fall back to wildcard matching
            }
        }
        // Wildcard match: the pieces between asterisks must appear in str in order, and the match
        // is not anchored. E.g. a*c against xabcx finds a at 1, then c from 2 at 3, so true;
        // against ca the c after a is missing, so false. An empty pattern matches anything.
        int lastIndex = 0;
        subPatterns = pattern.split("\\*");
        for (String s : subPatterns) {
            int index = str.indexOf(s, lastIndex);
            if (index == -1) {
                return false;
            } else {
                lastIndex = index + s.length();
            }
        }
        return true;
    }

    public static FeedItem getCachedItem(UserScriptManager manager) {
        return manager.cachedItem;
    }

    public void setCachedItem(FeedItem feedItem) {
        this.cachedItem = feedItem;
    }
}
