/*
 * Loads, caches and saves site descriptors (app.json files) keyed by site id, which is the host of
 * the site's URL. fetchSite takes a page URL and either loads the channel site from its own host
 * through ensureSiteLoaded, or loads another site from baseUrl plus host; in both paths the
 * "system" site is loaded first when it is not yet in the map. A parsed response gets its baseUrl,
 * id, resolved cover and localized string table, then goes into the shared static sites map and is
 * usually written to sites/<id>/app.json under the cache directory. Codes 20 to 29 take a separate
 * branch that caches without saving and starts a background version check. A 404 stores a
 * placeholder site holding only version and url.
 */
package app.config;

import android.net.Uri;

import app.common.FileUtils;
import app.common.ResourceRequest;
import app.common.ResultCallback;
import app.common.log.Logger;
import app.core.AppContext;
import app.common.Preferences;
import app.feed.JsonHolder;
import app.feed.Site;
import app.rule.Rule;
import app.siteconfig.SiteConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SiteManager {
    /**
     * In-memory cache keyed by site id (o_id); the synchronized static helpers below read and
     * write it under the class lock.
     */
    public static HashMap<String, Site> sites = new HashMap<>();
    public static String baseUrl;
    public static boolean localMode;

    /**
     * Must run before any non-channel fetch, because those URLs and the system site URL are built
     * from baseUrl.
     */
    public static void setSiteConfig(String defBaseUrl, boolean local) {
        baseUrl = defBaseUrl;
        localMode = local;
    }

    public static String getSiteIconUrl(String url) {
        String host = ResourceRequest.extractHost(url);
        if (host == null) {
            return null;
        }
        return String.format("%s%s/%s", baseUrl, host, "app.ico");
    }

    /**
     * Reads extras.i18n and chooses the entry for the current locale. A string entry is treated as
     * a file name and loaded through parseSiteConfig with the caller's flags, while a JSON object
     * is wrapped as it is. Returns null when extras, i18n or every candidate key is missing.
     */
    public static JsonHolder resolveLocalizedConfig(Site site, int flags) {
        JSONObject json;
        JSONObject json2 = site.extras;
        if (json2 == null || (json = json2.optJSONObject("i18n")) == null) {
            return null;
        }
        Locale locale = Locale.getDefault();
        Object obj = json.opt(String.format("%s_%s", locale.getLanguage(), locale.getCountry()));
        // Lookup order for locale fr_CA: "fr_CA", then "fr", then "default".
        if (obj == null && (obj = json.opt(locale.getLanguage())) == null && (obj = json.opt("default")) == null) {
            return null;
        }
        JsonHolder holder = null;
        if (obj instanceof String) {
            holder = parseSiteConfig((String) obj, site, flags);
        } else if (obj instanceof JSONObject) {
            holder = JsonHolder.wrap((JSONObject) obj);
        }
        String siteId = site.o_id;
        // When the chosen entry was neither a string nor an object, or its file failed to load,
        // "default" is tried; if "default" was the chosen entry, this is a second attempt at it.
        if (holder == null) {
            Object obj2 = json.opt("default");
            if (obj2 instanceof String) {
                return parseSiteConfig((String) obj2, site, flags);
            }
            if (obj2 instanceof JSONObject) {
                return JsonHolder.wrap((JSONObject) obj2);
            }
        }
        return holder;
    }

    /**
     * Resolves fileName against the site URL and parses the result as JSON. With non-zero flags
     * the file is read through ResourceRequest using the site's cache roots; with zero flags it is
     * read with loadText. Any thrown error gives null.
     */
    public static JsonHolder parseSiteConfig(String fileName, Site site, int flags) {
        String url = site.resolveUrl(fileName);
        JsonHolder holder = null;
        try {
            String configData = null;
            if (flags != 0) {
                ResourceRequest req = new ResourceRequest(url);
                req.setCacheRoots(site.baseUrl.replace(site.o_id + "/app.json", ""), getSitesRoot(false).getAbsolutePath(), "sites/");
                req.setFlags(flags);
                ResourceRequest.Response resp = req.fetchResponse(flags);
                if (resp != null) {
                    if (resp.code == 200) {
                        configData = new String(resp.body, "utf-8");
                    } else if (resp.code >= 20 && resp.code < 30) {
                        configData = new String(resp.body, "utf-8");
                    }
                }
            } else {
                configData = ResourceRequest.loadText(url);
            }
            if (configData != null) {
                holder = JsonHolder.parse(configData);
            }
        } catch (Throwable th) {
        }
        return holder;
    }

    /**
     * Reads and parses the descriptor at url through loadSiteFromDisk; the result is neither
     * cached nor saved.
     */
    public static Site getSite(String url) {
        return loadSiteFromDisk(url);
    }

    /**
     * Accepts only schemes starting with "http" and a non-empty host. The channel host serves its
     * own app.json, while other hosts are looked up under baseUrl.
     */
    public static Site getSiteFromUrl(String url, int flags) {
        if (url == null || url.length() == 0) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme == null || !scheme.startsWith("http")) {
            return null;
        }
        String host = uri.getHost();
        if (host == null || host.length() == 0) {
            return null;
        }
        String siteId = host;
        String siteJsonUrl = host.equals(AppContext.getChannel()) ? String.format("%s://%s/%s", scheme, siteId, "app.json") : String.format("%s%s/%s", baseUrl, siteId, "app.json");
        Site site = fetchSiteFromServer(siteId, siteJsonUrl, flags);
        return site;
    }

    public static Site fetchSiteFromServer(String siteId, String siteJsonUrl, int flags) {
        Site site = null;
        if (siteId == null || siteId.length() == 0) {
            return null;
        }
        String siteRoot = siteJsonUrl.replace(siteId + "/app.json", "");
        ResourceRequest req = new ResourceRequest(siteJsonUrl);
        req.setCacheRoots(siteRoot, getSitesRoot(false).getAbsolutePath(), "sites/");
        req.setFlags(flags);
        ResourceRequest.Response resp = req.fetchResponse(flags);
        if (resp == null) {
            return null;
        }
        boolean notifyUpdate = false;
        try {
            // A 200 response is set up in full, cached and saved to disk.
            if (resp.code == 200) {
                site = Site.fromString(new String(resp.body, "utf-8"));
                if (site != null && site.hasUrl()) {
                    site.baseUrl = siteJsonUrl;
                    site.o_id = siteId;
                    site.cover = site.cover == null ? site.resolveUrl("./app.ico") : site.resolveUrl(site.cover);
                    site.stringTable = resolveLocalizedConfig(site, flags);
                    cacheSite(site);
                    saveSite(site);
                }
            } else if (resp.code < 20 || resp.code >= 30) {
                if (resp.code == 404) {
                    JSONObject emptyJson = new JSONObject();
                    emptyJson.put("version", 1);
                    emptyJson.put("url", "https://" + siteId);
                    Site placeholder = Site.fromJson(emptyJson);
                    placeholder.baseUrl = siteJsonUrl;
                    placeholder.o_id = siteId;
                    cacheSite(placeholder);
                    saveSite(placeholder);
                }
            } else {
                // Codes 20 to 29 are parsed and cached but not saved. When flags contain the
                // 536870912 bit, a background check reloads the same URL and keeps it if its
                // version is newer.
                site = Site.fromString(new String(resp.body, "utf-8"));
                if (site != null && site.hasUrl()) {
                    site.baseUrl = siteJsonUrl;
                    site.o_id = siteId;
                    site.cover = site.cover == null ? site.resolveUrl("./app.ico") : site.resolveUrl(site.cover);
                    site.stringTable = resolveLocalizedConfig(site, flags);
                    cacheSite(site);
                    if ((536870912 & flags) != 0) {
                        notifyUpdate = true;
                    }
                    if (notifyUpdate) {
                        checkSiteUpdate(site.getVersion(), site.baseUrl);
                    }
                }
            }
        } catch (Exception e) {
        }
        return site;
    }

    /**
     * Same outcomes as fetchSiteFromServer, with three differences: it uses fetchWithFallback, it
     * passes fixed flags 1073741830 when loading the localized config, and allowCache turns on
     * setPreferNewer. shouldWrite only controls whether a 404 placeholder is saved, so a 200
     * result is always saved.
     */
    public static Site loadSiteFromServer(String scheme, String siteId, String siteJsonUrl, String originalUrl, boolean allowCache, boolean shouldWrite) {
        Site site = null;
        if (siteId == null || siteId.length() == 0) {
            return null;
        }
        String siteRoot = siteJsonUrl.replace(siteId + "/app.json", "");
        ResourceRequest req = new ResourceRequest(siteJsonUrl);
        req.setCacheRoots(siteRoot, getSitesRoot(false).getAbsolutePath(), "sites/");
        if (allowCache) {
            req.setPreferNewer();
        }
        ResourceRequest.Response resp = req.fetchWithFallback();
        try {
            if (resp.code == 200) {
                site = Site.fromString(new String(resp.body, "utf-8"));
                if (site != null && site.hasUrl()) {
                    site.baseUrl = siteJsonUrl;
                    site.o_id = siteId;
                    site.cover = site.cover == null ? site.resolveUrl("./app.ico") : site.resolveUrl(site.cover);
                    site.stringTable = resolveLocalizedConfig(site, 1073741830);
                    cacheSite(site);
                    saveSite(site);
                }
            } else if (resp.code != 20) {
                if (resp.code == 404) {
                    JSONObject emptyJson = new JSONObject();
                    emptyJson.put("version", 1);
                    emptyJson.put("url", "https://" + siteId);
                    Site placeholder = Site.fromJson(emptyJson);
                    placeholder.baseUrl = siteJsonUrl;
                    placeholder.o_id = siteId;
                    cacheSite(placeholder);
                    if (shouldWrite) {
                        saveSite(placeholder);
                    }
                }
            } else {
                // Only code 20 reaches this branch: the site is cached without being saved, and a
                // version check is always scheduled.
                site = Site.fromString(new String(resp.body, "utf-8"));
                if (site != null && site.hasUrl()) {
                    site.baseUrl = siteJsonUrl;
                    site.o_id = siteId;
                    site.cover = site.cover == null ? site.resolveUrl("./app.ico") : site.resolveUrl(site.cover);
                    site.stringTable = resolveLocalizedConfig(site, 1073741830);
                    cacheSite(site);
                    checkSiteUpdate(site.getVersion(), siteJsonUrl);
                }
            }
        } catch (Exception e) {
        }
        return site;
    }

    /**
     * Returns the cached channel site if there is one. When it is not cached and allowCache is
     * true, it returns null with no network access. Otherwise it loads the system site if absent,
     * then the channel site.
     */
    public static Site ensureSiteLoaded(String scheme, String siteJsonUrl, boolean allowCache, String originalUrl) {
        String siteId = AppContext.getChannel();
        String systemJsonUrl = String.format("%s%s/%s", baseUrl, "system", "app.json");
        Site site = getCachedSite(siteId);
        if (site != null) {
            return site;
        }
        if (allowCache) {
            return site;
        }
        if (!hasSystemSite()) {
            loadSiteFromServer(scheme, "system", systemJsonUrl, originalUrl, true, true);
        }
        return loadSiteFromServer(scheme, siteId, siteJsonUrl, originalUrl, true, true);
    }

    /**
     * Returns the site for url's host. With fromCacheOnly true the result is the cached entry or
     * null. Otherwise a missing site is loaded from the server, and shouldWrite governs saving of
     * a 404 placeholder.
     */
    public static Site fetchSite(String url, boolean fromCacheOnly, boolean shouldWrite) {
        if (url == null || url.length() == 0) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme == null || !scheme.startsWith("http")) {
            return null;
        }
        String host = uri.getHost();
        Site site = null;
        String siteId = host;
        boolean isChannelSite = AppContext.getChannel().equals(siteId);
        if (isChannelSite) {
            String siteJsonUrl = String.format("%s://%s/%s", scheme, siteId, "app.json");
            site = ensureSiteLoaded(scheme, siteJsonUrl, fromCacheOnly, url);
        } else {
            Site cached = getCachedSite(siteId);
            if (cached != null) {
                return cached;
            }
            if (fromCacheOnly) {
                return cached;
            }
            // Pages of any site read the system site's strings and config, as the channel path
            // loads it first.
            if (!hasSystemSite()) {
                loadSiteFromServer(scheme, "system", String.format("%s%s/%s", baseUrl, "system", "app.json"), url, true, true);
            }
            String siteJsonUrl2 = String.format("%s%s/%s", baseUrl, siteId, "app.json");
            site = loadSiteFromServer(scheme, siteId, siteJsonUrl2, url, false, shouldWrite);
        }
        return site;
    }

    /**
     * Gives <cacheDir>/sites/<id> and creates it only when asked; AccountStore reads with false
     * and writes with true.
     */
    public static File getSiteDir(String siteId, boolean createIfMissing) {
        AppContext app = AppContext.getAppContext();
        File sitesDir = new File(app.getCacheDirectory(), "sites");
        File dir = new File(sitesDir, siteId);
        if (createIfMissing && !dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getSitesRoot(boolean createIfMissing) {
        AppContext app = AppContext.getAppContext();
        File sitesDir = new File(app.getCacheDirectory(), "sites");
        if (createIfMissing && !sitesDir.exists()) {
            sitesDir.mkdirs();
        }
        return sitesDir;
    }

    /**
     * Same layout as getSiteDir, but under the app's internal directory rather than its cache
     * directory.
     */
    public static File getCacheSiteDir(String siteId, boolean createIfMissing) {
        AppContext app = AppContext.getAppContext();
        File sitesDir = new File(app.getInternalDir(), "sites");
        File dir = new File(sitesDir, siteId);
        if (createIfMissing && !dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Takes the home site's "search_engine" setting as a JSON object, or else as a string wrapped
     * as {"url": value}. If neither is set it uses the locale default. Returns null when there is
     * no home site or the value is empty.
     */
    public static JSONObject getSearchEngine() {
        Site home = getHomeSite();
        if (home == null) {
            return null;
        }
        Preferences cfg = home.getConfig();
        JSONObject engine = cfg.getObject("search_engine");
        if (engine == null) {
            String enginePlain = home.getConfig().getString("search_engine", null);
            if (enginePlain == null) {
                enginePlain = getDefaultSearchUrl();
            }
            if (enginePlain == null || enginePlain.length() == 0) {
                return null;
            }
            engine = new JSONObject();
            try {
                engine.put("url", enginePlain);
            } catch (JSONException e) {
            }
        }
        return engine;
    }

    public static void checkSiteUpdate(final int currentVersion, final String siteUrl) {
        checkSiteUpdateWithCallback(currentVersion, siteUrl, null);
    }

    /**
     * Runs on AppContext's fixed thread pool, so the callback fires off the calling thread. The
     * callback receives 1 with the new version when the site at siteUrl is newer; otherwise,
     * including a failed load, it receives 2 with nulls.
     */
    public static void checkSiteUpdateWithCallback(final int currentVersion, final String siteUrl, final ResultCallback callback) {
        AppContext.getFixedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                Site site = getSite(siteUrl);
                if (site == null) {
                    if (callback != null) {
                        callback.onResult(2, null, null);
                        return;
                    }
                    return;
                }
                int v1 = site.getVersion();
                int v2 = site.getVersion();
                // Only a strictly higher version replaces the cached and saved copy; an equal or
                // lower one leaves both untouched.
                if (v1 > currentVersion) {
                    cacheSite(site);
                    saveSite(site);
                    if (callback != null) {
                        callback.onResult(1, null, site.getVersion());
                        return;
                    }
                    return;
                }
                if (callback != null) {
                    callback.onResult(2, null, null);
                }
            }
        });
    }

    /**
     * A locale of zh_CN (compared case-insensitively) gets one URL template and every other locale
     * the other; both contain an {input} placeholder.
     */
    public static String getDefaultSearchUrl() {
        Locale loc = Locale.getDefault();
        if ("zh_cn".equalsIgnoreCase(String.format("%s_%s", loc.getLanguage(), loc.getCountry()))) {
            return "https://www.baidu.com/s?wd={input}";
        }
        return "https://www.google.com/search?q={input}";
    }

    /**
     * Callers set o_id first, because it is the key; a later site with the same id replaces the
     * earlier one.
     */
    public static synchronized void cacheSite(Site site) {
        String siteId = site.o_id;
        String siteUrl = site.baseUrl;
        sites.put(site.o_id, site);
    }

    public static synchronized Site getCachedSite(String siteId) {
        return sites.get(siteId);
    }

    /**
     * Writes site.toString() to sites/<id>/app.json, creating the directory, and returns
     * writeText's result.
     */
    public static synchronized boolean saveSite(Site site) {
        String siteId = site.o_id;
        String siteUrl = site.baseUrl;
        File siteDir = getSiteDir(site.o_id, true);
        File file = new File(siteDir, "app.json");
        return FileUtils.writeText(file, site.toString(), null);
    }

    /**
     * The home site is the map entry for the channel id; when it is missing this logs APP_INIT_N
     * and returns null.
     */
    public static synchronized Site getHomeSite() {
        String channel = AppContext.getChannel();
        Site site = sites.get(channel);
        if (site == null) {
            Logger.log("APP_INIT_N");
        }
        return site;
    }

    /**
     * Throws when the system site is absent, so callers that cannot be sure it is loaded should
     * check hasSystemSite first.
     */
    public static synchronized Site getSystemSite() {
        Site site = sites.get("system");
        if (site == null) {
            throw new RuntimeException("SystemSite need init first");
        }
        return site;
    }

    public static synchronized boolean hasSystemSite() {
        return sites.containsKey("system");
    }

    /**
     * fetch is passed on as fromCacheOnly, so true restricts the lookup to the cache.
     */
    public static Rule getSiteItem(String url, boolean fetch) {
        Site site = getSiteOrFetch(url, fetch);
        if (site != null) {
            return site.getDefaultRule(url);
        }
        return null;
    }

    public static Site getSiteOrFetch(String url, boolean fetch) {
        return fetchSite(url, fetch, true);
    }

    /**
     * The id comes from the host of the site's own url field, not from the URL it was loaded from.
     * i18n files are read with flags 0, that is, through loadText.
     */
    public static Site loadSiteFromDisk(String url) {
        String content = ResourceRequest.loadText(url);
        if (content == null || content.length() == 0) {
            return null;
        }
        Site site2 = Site.fromString(content);
        if (site2 != null && site2.hasUrl()) {
            String siteId = ResourceRequest.extractHost(site2.url);
            if (siteId == null || siteId.length() == 0) {
                return null;
            }
            site2.baseUrl = url;
            site2.o_id = siteId;
            String cover = site2.cover;
            String iconName = cover == null ? "./app.ico" : cover;
            site2.cover = site2.resolveUrl(iconName);
            site2.stringTable = resolveLocalizedConfig(site2, 0);
            return site2;
        }
        return null;
    }

    /**
     * Loads, caches and saves a site from url. Outside test builds it returns null when the id is
     * the channel id or "system", so an import cannot replace those two sites.
     */
    public static synchronized Site importSite(String url) {
        Site site;
        String content = ResourceRequest.loadText(url);
        if (content != null && content.length() != 0 && (site = Site.fromString(content)) != null && site.hasUrl()) {
            String siteId = ResourceRequest.extractHost(site.url);
            if (siteId == null || siteId.length() == 0) {
                return null;
            }
            site.baseUrl = url;
            site.o_id = siteId;
            if (!SiteConfig.isTestBuild() && (AppContext.getChannel().equals(siteId) || "system".equals(siteId))) {
                return null;
            }
            String cover = site.cover;
            site.cover = cover == null ? site.resolveUrl("./app.ico") : site.resolveUrl(cover);
            site.stringTable = resolveLocalizedConfig(site, 0);
            cacheSite(site);
            saveSite(site);
            return site;
        }
        return null;
    }
}
