/*
 * Connects page scripts to native services. Each call carries a script identity in "o_id", and
 * every per-script read and write goes through resolveScriptDir, which maps that id to a
 * subdirectory of the script store. Saved key/value items live in a config.json in that directory,
 * and resource text is read from a file named by a hash of its URL. Calls that show UI, open
 * pages, set the clipboard, change orientation or rescan scripts are posted to the main handler so
 * they run on the UI thread. Menu and request-header calls go straight to the host.
 */
package com.raltarel.page.jssdk;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

import android.app.Activity;
import android.content.res.Configuration;
import android.webkit.JavascriptInterface;

import app.browser.bookmark.ScriptStore;
import app.bridge.system.SystemApi;
import app.cell.helper.CellHelper;
import app.cell.helper.DownloadDialogListener;
import app.cell.helper.PageWeb;
import app.common.FileUtils;
import app.common.HashUtil;
import app.core.AppContext;
import app.feed.FeedItem;
import app.netcache.asset.ConfigManager;
import app.registry.LoadListener;
import app.userscript.UserScriptManager;
import app.common.log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提供与Greasemonkey兼容的接口
 */
public class GM {
    /**
     * The page this bridge serves. Methods that need it check for null first, and most of them log
     * the method name and return without effect.
     */
    public PageWeb host;

    public GM(PageWeb host) {
        this.host = host;
    }

    /**
     * Maps a script id to its directory under root by comparing canonical paths. It returns null
     * when the result leaves root, for example with an id of ".." or "a/../../x", or when
     * canonicalization throws. Callers treat null as "no storage", and the returned directory may
     * not exist yet.
     */
    private static File resolveScriptDir(File root, String id) {
        File dir = new File(root, id);
        try {
            String base = root.getCanonicalPath();
            String path = dir.getCanonicalPath();
            // The added separator keeps a sibling such as "/data/scripts2" from passing as inside
            // "/data/scripts". The separator is not added when root already ends with one, as a
            // filesystem root does.
            if (!path.startsWith(base.endsWith(File.separator) ? base : base + File.separator)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return dir;
    }

    /**
     * Hands url, method, data and the "header" field to the host as request headers to apply for
     * that URL. Because optString is used, any absent field arrives as an empty string.
     */
    @JavascriptInterface
    public void crosSync(JSONObject obj) {
        String url = obj.optString("url");
        String method = obj.optString("method");
        String data = obj.optString("data");
        String headers = obj.optString("header");

        if (host == null) {
            Logger.log("WEB_DES", "cros");
            return;
        }
        host.putRequestHeaders(url, method, data, headers);
    }

    /**
     * Shows the download dialog for url, saving under name. It passes -1 as the size.
     */
    @JavascriptInterface
    public void download(JSONObject obj, final LoadListener<Boolean> callback) {
        String id = obj.optString("o_id");//脚本身份ID
        final String url = obj.optString("url");//文件的网络地址
        final String name = obj.optString("name");//用于保存文件的名字
        boolean confirm = obj.optBoolean("confirm");
        String tag = obj.optString("tag");

        if (host == null) {
            Logger.log("WEB_DES", "download");
            return;
        }

        // Posted to the main handler because the dialog must be created on the UI thread.
        AppContext.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                DownloadDialogListener.showDownloadDialog(host.getContext(), name, -1L, url);
            }
        });
    }


    /**
     * 返回数据
     */
    @JavascriptInterface
    public String getItemSync(final JSONObject obj) {
        // Reads key from the script's config.json. It returns null when the directory is rejected,
        // when setItemSync has never created it, or when the key is absent.
        String id = obj.optString("o_id");//脚本身份ID
        String key = obj.optString("key");//需要隔离存储的数据ID

        File root = ScriptStore.getScriptDir();
        File itemRoot = resolveScriptDir(root, id);
        if (itemRoot == null || !itemRoot.exists()) {
            return null;
        }

        return ConfigManager.getConfig(new File(itemRoot, "config.json")).getString(key, null);
    }

    /**
     * Reads the orientation from the host activity's current configuration. A missing host, or any
     * value other than portrait or landscape, gives "unkown". The host context is cast to
     * Activity, so a non-Activity context throws ClassCastException.
     */
    @JavascriptInterface
    public String getOrientationSync(final JSONObject obj) {
        if (host == null) {
            return "unkown";
        }

        Activity activity = (Activity) host.getContext();
        int orientation = activity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return "portrait";
        }

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return "landscape";
        }

        return "unkown";
    }

    /**
     * 获取指定资源的文本内容
     */
    @JavascriptInterface
    public String getResourceTextSync(final JSONObject obj) {
        // Finds the script by id, takes the URL stored under name in its "resource" extra, and
        // reads the cached copy from the file named HashUtil.hash(url) in the script directory. An
        // unknown script, a missing entry, a URL not starting with "http", or a rejected directory
        // all return "".
        String id = obj.optString("o_id");//脚本身份ID
        String key = obj.optString("name");

        FeedItem item = ScriptStore.findByOId(id);
        if (item != null) {
            JSONObject res = item.getExtraObject("resource");
            if (res != null) {
                String url = res.optString(key, null);
                if (url != null && url.startsWith("http")) {
                    File root = ScriptStore.getScriptDir();
                    File dir = resolveScriptDir(root, id);
                    if (dir == null) {
                        return "";
                    }
                    // The directory is created even on this read-only path. The cast on the next
                    // readText call selects the overload whose second argument is a String.
                    if (!dir.exists()) {
                        dir.mkdir();
                    }

                    File file = new File(dir, HashUtil.hash(url));
                    return FileUtils.readText(file, (String) null);
                }
            }
        }

        return "";
    }

    /**
     * Returns the raw entry stored under name in the script's resource map. Unlike
     * getResourceTextSync, it does not check for "http". A missing name yields "", since optString
     * without a fallback returns an empty string.
     */
    @JavascriptInterface
    public String getResourceURLSync(final JSONObject obj) {
        String id = obj.optString("o_id");//脚本身份ID
        String key = obj.optString("name");

        FeedItem item = ScriptStore.findByOId(id);
        if (item != null) {
            JSONObject res = item.getExtraObject("resource");
            if (res != null) {
                String url = res.optString(key);
                return url;
            }
        }

        return "";
    }


    /**
     * 返回脚本信息
     */
    @JavascriptInterface
    public String infoSync(final JSONObject obj) {
        // Builds a JSON description of the stored script: fixed handler fields at the top level
        // and a nested "script" object of metadata. Both an unknown id and any exception while
        // building return "{}".
        String id = obj.optString("o_id");//脚本身份ID

        FeedItem item = ScriptStore.findByOId(id);
        if (item != null) {
            try {
                // scriptMetaStr is the item's extracted header block, or "" when none is found.
                // The handler name and version are fixed strings, not read from the item.
                String meta = ScriptStore.extractHeaderBlock(item);
                JSONObject json = new JSONObject();
                json.put("scriptUpdateURL", item.url);
                json.put("scriptWillUpdate", false);
                json.put("scriptHandler", "Tampermonkey");
                json.put("scriptMetaStr", meta == null ? "" : meta);
                json.put("isIncognito", false);
                json.put("isFirstPartyIsolation", false);
                json.put("version", "4.0.25");

                JSONObject script = new JSONObject();
                script.put("author", item.getExtraStringOrNull("author"));
                script.put("version", item.getExtraStringOrNull("version"));
                script.put("description", item.desc);
                script.put("icon", item.cover);
                script.put("name", item.title);
                script.put("namespace", item.getExtraStringOrNull("namespace"));
                // Maps item.status to run-at. For example, 3 gives "document-start", 2 gives
                // "context-menu", and any other value keeps "document-idle".
                String runAt = "document-idle";
                if (item.status == 3) {//document-start
                    runAt = "document-start";
                } else if (item.status == 2) {
                    runAt = "context-menu";
                }
                script.put("position", item.id);
                script.put("run-at", runAt);
                script.put("unwrap", false);
                script.put("system", false);

                // Each of includes, excludes and matches is added only when the item has that
                // extra array. An absent array leaves the key out instead of setting it to null.
                JSONArray jsonArray;
                jsonArray = item.getExtraArray("include");
                if (jsonArray != null) {
                    script.put("includes", jsonArray);
                }

                jsonArray = item.getExtraArray("exclude");
                if (jsonArray != null) {
                    script.put("excludes", jsonArray);
                }

                jsonArray = item.getExtraArray("match");
                if (jsonArray != null) {
                    script.put("matches", jsonArray);
                }

                json.put("script", script);
                return json.toString();
            } catch (Throwable e) {

            }
        }

        return "{}";
    }


    /**
     * 返回已保存数据的键列表
     */
    @JavascriptInterface
    public String listItemsSync(final JSONObject obj) {
        // Returns the keys of the script's config.json as a JSON array string, in the key set's
        // iteration order. It returns "[]" when the directory is rejected or not yet created.
        String id = obj.optString("o_id");//脚本身份ID

        File root = ScriptStore.getScriptDir();
        File itemRoot = resolveScriptDir(root, id);
        if (itemRoot == null || !itemRoot.exists()) {
            return "[]";
        }

        Set<String> keys = ConfigManager.getConfig(new File(itemRoot, "config.json")).keySet();

        JSONArray jsonArray = new JSONArray();
        for (String key : keys) {
            jsonArray.put(key);
        }

        return jsonArray.toString();
    }

    @JavascriptInterface
    public void onDOMContentLoaded(JSONObject obj, final LoadListener<Boolean> callback) {
        final String url = obj.optString("url");
    }

    /**
     * 脚本准备完成
     */
    @JavascriptInterface
    public void onReadyStateChange(JSONObject obj, final LoadListener<Boolean> callback) {
        // Rescans user scripts for the host at url, on the main thread.
        final String url = obj.optString("url");
        String state = obj.optString("state");

        if (host == null) {
            Logger.log("WEB_DES", "onReadyStateChange");
            return;
        }

        AppContext.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                UserScriptManager.getInstance().scanScripts(host, url);
            }
        });

    }


    /**
     * 打开新页面
     */
    @JavascriptInterface
    public void openInTab(JSONObject obj, LoadListener<Boolean> callback) {
        // Opens url through CellHelper from the host's context, with an empty parameter object, on
        // the main thread.
        final String url = obj.optString("url");
        final int active = obj.optInt("active");

        if (host == null) {
            Logger.log("WEB_DES", "openInTab");
            return;
        }

        final JSONObject params = new JSONObject();
        AppContext.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                CellHelper.openSchemeWithCell(host.getContext(), url, params, host);
            }
        });
    }


    /**
     * 注册菜单命令
     */
    @JavascriptInterface
    public String registerMenuCommandSync(JSONObject obj) {
        // Returns the menu id that host.addMenuItem assigns to this script's title. Without a
        // host, it returns the fixed string "menu_cmd" and registers nothing.
        String id = obj.optString("o_id");//脚本身份ID
        String text = obj.optString("menuTitle");

        if (host == null) {
            Logger.log("WEB_DES", "registerMenuCommand");
            return "menu_cmd";
        }


        return host.addMenuItem(id, text);
    }

    /**
     * 复制到剪贴板
     */
    @JavascriptInterface
    public void setClipboard(JSONObject obj, LoadListener<Boolean> callback) {
        // Copies data to the clipboard on the main thread, using the application context rather
        // than the host's.
        String id = obj.optString("o_id");//脚本身份ID
        final String data = obj.optString("data");

        if (host == null) {
            Logger.log("WEB_DES", "setClipboard");
            return;
        }

        AppContext.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                SystemApi.Clipboard.setClipboardText(AppContext.getContext(), data);
            }
        });
    }

    /**
     * 保存数据
     */
    @JavascriptInterface
    public void setItemSync(JSONObject obj) {
        // Stores value under key in the script's config.json and creates the script directory on
        // first write. A rejected id drops the write with no error, and a missing value is stored
        // as "".
        String id = obj.optString("o_id");//脚本身份ID
        String key = obj.optString("key");
        String value = obj.optString("value");

        File root = ScriptStore.getScriptDir();
        File itemRoot = resolveScriptDir(root, id);
        if (itemRoot == null) {
            return;
        }
        if (!itemRoot.exists()) {
            itemRoot.mkdir();
        }

        ConfigManager.getConfig(new File(itemRoot, "config.json")).putString(key, value);
    }

    /**
     * 设置屏幕方向
     */
    @JavascriptInterface
    public void setOrientation(JSONObject obj, LoadListener<Boolean> callback) {
        // Requests a portrait or landscape lock on the host activity. Any other string does
        // nothing. Failures inside the posted task, such as a non-Activity context, are swallowed.
        final String orientation = obj.optString("orientation");

        if (host == null || orientation == null) {
            return;
        }

        AppContext.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (orientation.equals("portrait")) {
                        Activity activity = (Activity) host.getContext();
                        activity.setRequestedOrientation(SCREEN_ORIENTATION_PORTRAIT);
                    } else if (orientation.equals("landscape")) {
                        Activity activity = (Activity) host.getContext();
                        activity.setRequestedOrientation(SCREEN_ORIENTATION_LANDSCAPE);
                    }
                } catch (Throwable e) {

                }
            }
        });
    }

    /**
     * 注销菜单命令
     */
    @JavascriptInterface
    public void unregisterMenuCommandSync(JSONObject obj) {
        // Asks the host to remove the menu item menuId registered for this script. Without a host,
        // it only logs.
        String id = obj.optString("o_id");//脚本身份ID
        String menuId = obj.optString("menuId");

        if (host == null) {
            Logger.log("WEB_DES", "unregisterMenuCommand");
            return;
        }


        host.removeMenuItem(id, menuId);
    }
}
